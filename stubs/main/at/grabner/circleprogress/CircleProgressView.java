/*
 * Stand-in for Circle-Progress-View's CircleProgressView (the library is served by no registry
 * here): a View that draws its value (0 to 100) as an arc over a grey ring, with the text or the
 * percent in its middle, and tells its listener when an animation of the value starts and ends.
 */
package at.grabner.circleprogress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mValue;
    private String mText = "";
    private TextMode mTextMode = TextMode.PERCENT;
    private boolean mUnitVisible = true;
    private boolean mShowTextWhileSpinning = true;
    private AnimationState mAnimationState = AnimationState.IDLE;
    private AnimationStateChangedListener mListener;

    /**
     * The attrs are only handed to View, so colours, sizes and text settings written in a layout
     * are ignored, unlike the library, which reads its own styled attributes from them.
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowTextWhileSpinning(boolean showTextWhileSpinning) {
        mShowTextWhileSpinning = showTextWhileSpinning;
        invalidate();
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        invalidate();
    }

    public void setOnAnimationStateChangedListener(AnimationStateChangedListener listener) {
        mListener = listener;
    }

    public void setTextMode(TextMode textMode) {
        mTextMode = textMode;
        invalidate();
    }

    public void setUnitVisible(boolean unitVisible) {
        mUnitVisible = unitVisible;
        invalidate();
    }

    /** Moves the value to {@code value} over {@code duration} ms, reporting ANIMATING then IDLE. */
    public void setValueAnimated(float value, long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(mValue, value).setDuration(duration);
        animator.addUpdateListener(a -> {
            mValue = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator a) {
                setAnimationState(AnimationState.ANIMATING);
            }

            @Override
            public void onAnimationEnd(Animator a) {
                mValue = value;
                setAnimationState(AnimationState.IDLE);
            }
        });
        animator.start();
    }

    /** What the middle of the circle shows. */
    private String displayedText() {
        // No method of this stub ever sets SPINNING, so this branch never blanks the text; the
        // library reaches that state through spin().
        if (mAnimationState == AnimationState.SPINNING && !mShowTextWhileSpinning) {
            return "";
        }
        if (mTextMode == TextMode.TEXT) {
            return mText;
        }
        return Math.round(mValue) + (mUnitVisible ? "%" : "");
    }

    private void setAnimationState(AnimationState state) {
        mAnimationState = state;
        if (mListener != null) {
            mListener.onAnimationStateChanged(state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        RectF bounds = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawArc(bounds, 0, 360, false, mPaint);
        mPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        // The sweep takes 100 as the fixed maximum and the bar colour is fixed, where the library
        // lets both be set.
        canvas.drawArc(bounds, -90, 360 * mValue / 100f, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(stroke * 2);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(displayedText(), getWidth() / 2f, (getHeight() + stroke) / 2f, mPaint);
    }
}
