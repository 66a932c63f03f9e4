/*
 * Lazily created singleton that asks the user, through a one-button dialog, to turn NFC on, and
 * then opens the matching system settings screen. NfcUtils calls it when the adapter exists but is
 * disabled.
 */
package com.mimero.guotai.guotai.nfccontroller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * @ClassName: NfcSetting
 * @Description: NFC跳转设置
 */
public class NfcSetting {

    private static NfcSetting nfcSetting;

    private NfcSetting() {
    }

    /**
     * Creation is not synchronized, so there is only one instance when every call comes from a
     * single thread.
     */
    public static NfcSetting getInstance() {
        if (nfcSetting == null) {
            nfcSetting = new NfcSetting();
        }

        return nfcSetting;
    }

    /**
     * 弹出询问是否去进行NFC权限打开对话框
     *
     * @param activity
     */
    public void IsToSet(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("检测到您尚未开启NFC功能，请点击下方确定按钮跳转到设置页面打开NFC功能");
        builder.setTitle("权限提示");
        // Only a positive button is set; if the user cancels the dialog instead, no settings
        // screen is opened.
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goToSet(activity);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 跳转到NFC权限打开的页面
     *
     * @param activity
     */
    private void goToSet(Activity activity) {
        // The dedicated NFC settings action is used from API 21 on; older devices get the general
        // settings screen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        } else {
            activity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
        }
    }

}
