/*
 * Shows download progress as a circular gauge in a dialog that cannot be cancelled. The view is
 * looked up in onCreate, which Android runs on the first show(), so setProgress may only be called
 * after the dialog has been shown. An animation-state listener switches the label between
 * "Loading..." while spinning and a percentage with its unit otherwise.
 */
package com.mimero.guotai.download;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import at.grabner.circleprogress.AnimationState;
import at.grabner.circleprogress.AnimationStateChangedListener;
import at.grabner.circleprogress.CircleProgressView;
import at.grabner.circleprogress.TextMode;

import com.mimero.guotai.R;

public class DownloadCircleDialog extends Dialog {

    public DownloadCircleDialog(Context context) {
        super(context, R.style.Theme_Ios_Dialog);
    }

    CircleProgressView mCircleView;
    /**
     * Never changed here, so the unit is shown whenever the gauge is not spinning.
     */
    Boolean mShowUnit = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_circle_dialog_layout);
        // Back and outside taps cannot close it; the owner must call dismiss, as SplashActivity
        // does on success or failure.
        setCancelable(false);
        mCircleView = findViewById(R.id.circle_view);
        mCircleView.setShowTextWhileSpinning(true); // Show/hide text in spinning mode
        mCircleView.setText("Loading..."); // must be in TextMode.TEXT to show something
        mCircleView.setOnAnimationStateChangedListener(
                new AnimationStateChangedListener() {
                    @Override
                    public void onAnimationStateChanged(AnimationState animationState) {
                        switch (animationState) {
                            case IDLE:
                            case ANIMATING:
                            case START_ANIMATING_AFTER_SPINNING:
                                mCircleView.setTextMode(TextMode.PERCENT); // show percent when not spinning
                                mCircleView.setUnitVisible(mShowUnit);
                                break;
                            case SPINNING:
                                mCircleView.setTextMode(TextMode.TEXT); // show text while spinning
                                mCircleView.setUnitVisible(false);
                                break;
                            default:
                                break;
                        }
                    }
                }
        );
    }
    public void setProgress(int progress){
        // An animation length of 0 moves the gauge to the value at once; setProgress(40) shows 40
        // immediately.
        mCircleView.setValueAnimated(progress,0L);
    }
}
