/*
 * Handles DownloadManager completion broadcasts for a single download id. When that download
 * finishes, the receiver unregisters itself, checks that the status is successful, sets the file's
 * mode and passes the path to InstallUtil. Broadcasts for other ids are ignored.
 */
package com.mimero.guotai.service;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

public class DownloadApkFinishReceiver extends BroadcastReceiver {

    private String absolutePath;
    /**
     * This value is never changed here, so install always receives false from this class.
     */
    private boolean mIsRoot = false;

    private long downloadId;

    public DownloadApkFinishReceiver(String absolutePath, long downloadId) {
        this.absolutePath = absolutePath;
        this.downloadId = downloadId;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // only this receiver's download counts; once it ends, well or not, the receiver goes
        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
            return;
        }
        // Unregistering happens before the status check, so a failed download also stops the
        // receiver.
        context.unregisterReceiver(this);
        Cursor c = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query().setFilterById(downloadId));
        // A null cursor, an empty result or any status other than successful all count as failure.
        boolean successful = c != null && c.moveToFirst() && c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        if (c != null) {
            c.close();
        }
        if (!successful) {
            return; // APKDownloadService's polling shows the failure
        }
        // An empty path is logged instead of installed.
        if (!absolutePath.isEmpty()) {
            SystemManager.setPermission(absolutePath);
            InstallUtil.install(context, absolutePath, mIsRoot);
        } else {
            Log.e("DownloadFinishReceiver", "apkPath is null");
        }
    }
}
