package com.mimero.guotai.download;

import android.view.Gravity;
import android.widget.Toast;

import org.xutils.x;

/**
 * All methods share one Toast, so a new message replaces the showing text instead of queueing.
 * Gravity is reset on every call.
 */
public class ToastUtil {
    private static Toast toast;

    /**
     * Toast短时显示
     *
     * @param text 文本
     */
    public static void showShortToast(String text) {
        // Nothing is shown while AppManagerUtil has no top activity.
        if (AppManagerUtil.getInstance().getTopActivity()!=null){
            if (toast == null) {
                // The shared toast keeps the activity that was on top at creation as its context.
                toast = Toast.makeText(AppManagerUtil.getInstance().getTopActivity(), text, Toast.LENGTH_SHORT);
            } else {
                toast.setText(text);
            }
            // Offset is 64dp above the bottom, for example 176px at density 2.75.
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
                toast = Toast.makeText(AppManagerUtil.getInstance().getTopActivity(), text, Toast.LENGTH_SHORT);
            } else {
                toast.setText(text);
            }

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
                toast = Toast.makeText(AppManagerUtil.getInstance().getTopActivity(), text, Toast.LENGTH_SHORT);
            } else {
                toast.setText(text);
            }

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
                // LENGTH_LONG applies only if this call creates the toast. Once a short toast
                // exists, later calls reuse it and keep its original duration.
                toast = Toast.makeText(AppManagerUtil.getInstance().getTopActivity(), text, Toast.LENGTH_LONG);
            } else {
                toast.setText(text);
            }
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
                toast = Toast.makeText(AppManagerUtil.getInstance().getTopActivity(), text, Toast.LENGTH_LONG);
            } else {
                toast.setText(text);
            }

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
                toast = Toast.makeText(AppManagerUtil.getInstance().getTopActivity(), text, Toast.LENGTH_LONG);
            } else {
                toast.setText(text);
            }
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
        }
    }
}
