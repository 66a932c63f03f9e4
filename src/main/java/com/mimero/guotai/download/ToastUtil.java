/*
 * Six helpers show a short or long message at the bottom, centre or top of the screen. Each first
 * asks AppManagerUtil for a top activity and drops the message when there is none. It then creates
 * the toast on first use or rewrites its text and duration, sets its position and shows it.
 */
package com.mimero.guotai.download;

import android.view.Gravity;
import android.widget.Toast;

import org.xutils.x;

/**
 * All methods share one Toast, so a new message replaces the showing text instead of queueing.
 * Gravity and duration are reset on every call.
 */
public class ToastUtil {
    /**
     * Null until the first call that passes the top-activity check; after that every helper reuses
     * it.
     */
    private static Toast toast;

    /**
     * Toast短时显示
     *
     * @param text 文本
     */
    public static void showShortToast(String text) {
        // With no tracked activity the text is discarded, not deferred.
        if (AppManagerUtil.getInstance().getTopActivity()!=null){
            if (toast == null) {
                // The shared toast lives as long as the app, so it takes the app's context.
                toast = Toast.makeText(x.app().getApplicationContext(), text, Toast.LENGTH_SHORT);
            } else {
                toast.setText(text);
                // Duration is set again because the shared toast keeps whatever the previous
                // helper chose, such as LENGTH_LONG after showLongToast.
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            // Lifts the toast 64 dp above the bottom edge; at density 2.0 that is 128 px.
            toast.setGravity(Gravity.BOTTOM, 0, DpPxUtils.dp2Px(x.app().getApplicationContext(),64));
            toast.show();
        }
    }
    /**
     * Toast短时显示
     *
     * @param text 文本
     */
    public static void showShortToastCenter(String text) {
        if (AppManagerUtil.getInstance().getTopActivity()!=null){
            if (toast == null) {
                // First use creates the toast with this helper's duration; later calls overwrite
                // it in the else branch.
                toast = Toast.makeText(x.app().getApplicationContext(), text, Toast.LENGTH_SHORT);
            } else {
                toast.setText(text);
                toast.setDuration(Toast.LENGTH_SHORT);
            }

            // Zero offsets put it exactly in the centre. Gravity is set on every call because a
            // previous bottom or top call left its own.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Toast短时显示
     *
     * @param text 文本
     */
    public static void showShortToastTop(String text) {
        if (AppManagerUtil.getInstance().getTopActivity()!=null){
            if (toast == null) {
                toast = Toast.makeText(x.app().getApplicationContext(), text, Toast.LENGTH_SHORT);
            } else {
                toast.setText(text);
                toast.setDuration(Toast.LENGTH_SHORT);
            }

            // Sits at the top edge with no offset.
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
        }
    }

    /**
     * Toast长时显示
     *
     * @param text 文本
     */
    public static void showLongToast(String text) {
        if (AppManagerUtil.getInstance().getTopActivity()!=null){
            if (toast == null) {
                // On first use the toast is created with LENGTH_LONG; a later short helper
                // switches it back.
                toast = Toast.makeText(x.app().getApplicationContext(), text, Toast.LENGTH_LONG);
            } else {
                toast.setText(text);
                toast.setDuration(Toast.LENGTH_LONG);
            }
            // Uses the same 64 dp offset as showShortToast, so short and long bottom messages
            // appear in the same place.
            toast.setGravity(Gravity.BOTTOM, 0, DpPxUtils.dp2Px(x.app().getApplicationContext(),64));
            toast.show();
        }
    }
    /**
     * Toast长时显示
     *
     * @param text 文本
     */
    public static void showLongToastCenter(String text) {
        if (AppManagerUtil.getInstance().getTopActivity()!=null){
            if (toast == null) {
                toast = Toast.makeText(x.app().getApplicationContext(), text, Toast.LENGTH_LONG);
            } else {
                toast.setText(text);
                toast.setDuration(Toast.LENGTH_LONG);
            }

            // Centred with zero offsets, like showShortToastCenter but with the long duration.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Toast长时显示
     *
     * @param text 文本
     */
    public static void showLongToastTop(String text) {
        if (AppManagerUtil.getInstance().getTopActivity()!=null){
            if (toast == null) {
                toast = Toast.makeText(x.app().getApplicationContext(), text, Toast.LENGTH_LONG);
            } else {
                toast.setText(text);
                toast.setDuration(Toast.LENGTH_LONG);
            }
            // Placed at the top edge, like showShortToastTop but shown for the long duration.
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
        }
    }
}
