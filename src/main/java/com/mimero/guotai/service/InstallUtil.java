package com.mimero.guotai.service;

import android.content.Context;

import com.mimero.guotai.download.AppUtils;

public class InstallUtil {

    /**
     * With root the APK is installed silently by "pm install -r"; otherwise the system installer
     * is started.
     */
    public static void install(Context context, String apkPath, boolean isRoot) {
        if (isRoot) {
            SystemManager.RootCommand("pm install -r " + apkPath);
        } else {
            AppUtils.installApk(context, apkPath);
        }
    }
}
