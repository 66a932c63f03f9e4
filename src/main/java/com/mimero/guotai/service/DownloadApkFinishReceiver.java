package com.mimero.guotai.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DownloadApkFinishReceiver extends BroadcastReceiver {

    private String absolutePath;
    private boolean mIsRoot = false;

    public DownloadApkFinishReceiver(String absolutePath) {
        this.absolutePath = absolutePath;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (!absolutePath.isEmpty()) {
            SystemManager.setPermission(absolutePath);
            InstallUtil.install(context, absolutePath, mIsRoot);
        } else {
            Log.e("DownloadFinishReceiver", "apkPath is null");
        }
    }
}
