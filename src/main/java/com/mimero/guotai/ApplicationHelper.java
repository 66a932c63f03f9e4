/*
 * Starts crash reporting with the Bugly app ID from BuildConfig, then initialises xUtils with
 * debug mode off, once when the process starts.
 */
package com.mimero.guotai;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

import org.xutils.x;

public class ApplicationHelper extends Application
{
    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.initCrashReport(getApplicationContext(), BuildConfig.BUGLY, true);
        x.Ext.init(this);
        x.Ext.setDebug(false);
    }
}
