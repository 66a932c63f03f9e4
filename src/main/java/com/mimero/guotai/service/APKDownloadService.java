/*
 * Downloads an update APK for a version and vcode pair through the system DownloadManager and
 * reports the download's progress to an UpdateApk handler by polling. startDownload must run
 * first, because it sets the downloadId, version and vcode that getProgress and ProgressObserver
 * read. startDownload sends message 0 to show the dialog, enqueues the request and registers a
 * DownloadApkFinishReceiver for the completion broadcast. It then starts polling. Progress goes to
 * the handler as message 1. The end of polling sends 2, and any error sends 3 with version and
 * vcode so that the user can retry.
 */
package com.mimero.guotai.service;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.widget.Toast;

import com.mimero.guotai.download.AppManagerUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class APKDownloadService {
    private DownloadManager mDownloadManager;
    private DownloadApkFinishReceiver mReceiver;
    /**
     * UpdateApk builds its ProgressDialog on the AppManagerUtil top activity, so a top activity
     * must exist when this service is constructed.
     */
    private UpdateApk updateApkHandler;

    /**
     * getProgress filters by this id, so a second startDownload on the same instance makes any
     * earlier polling query the new download.
     */
    private long downloadId;  // the only id of download Task
    private String version;
    private String vcode;

    public APKDownloadService() {
        this.mDownloadManager = (DownloadManager) x.app().getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        updateApkHandler = new UpdateApk();
    }

    public void startDownload(final String version, final String vcode) {
        this.vcode = vcode;
        this.version = version;

        // show the progress dialog
        updateApkHandler.sendEmptyMessage(0);

        // The file name ends with version, "_", vcode and ".apk", so version 1.2 and vcode 7
        // request a file ending in "_1.2_7.apk".
        String downloadUrl  = "https://downloads.example/image/trace/prd/guotai_prdTrace_" + version + "_" + vcode + ".apk";

        // This is called with the same file name the request writes to below, and it runs before
        // the enqueue.
        IOUtils.clearApk(x.app().getApplicationContext(),"guotai.apk");

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        // The file goes in the app's external downloads directory, and the same absolute path is
        // handed to the receiver for install.
        File apk = new File(x.app().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),"guotai.apk");
        request.setDestinationUri(Uri.fromFile(apk));

        // The returned id is what both getProgress and the receiver match against.
        downloadId = mDownloadManager.enqueue(request);

        // set DownloadFinishReceiver to start install intent
        mReceiver = new DownloadApkFinishReceiver(apk.getAbsolutePath(), downloadId);
        // The receiver unregisters itself when it gets the broadcast for this id.
        AppManagerUtil.getInstance().getTopActivity().registerReceiver(mReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // start progress监测
        startCheckProgress();
    }
    /**
     * Returns the percentage downloaded. If the download has failed or its row is gone, it throws
     * IllegalStateException, which the map step in startCheckProgress turns into onError.
     */
    public int getProgress() {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);

        // 查询进度
        Cursor c = null;
        int progress = 0;
        try {

            c = mDownloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                // a failed download never reaches 100: end the polling as an error
                if (c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                    throw new IllegalStateException("download " + downloadId + " failed");
                }
                // 已经下载的字节数
                int currentBytes = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                // 总需下载的字节数
                int totalBytes = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // The float division avoids integer division, which would stay 0 until the end.
                // For example, 512 of 2048 bytes gives 0.25 * 100 = 25.
                progress = (int) ((float) currentBytes / totalBytes * 100);
            } else {
                // nor does a removed one
                throw new IllegalStateException("download " + downloadId + " is gone");
            }
        } finally {
            // Because the cursor is closed in finally, it is also closed when either exception
            // above is thrown.
            if (c != null) {
                c.close();
            }
        }
        return progress;
    }

    private void startCheckProgress() {
        // Polls every 10 ms on the io scheduler, starting at once. takeUntil passes the first
        // value at or above 100 and then completes. distinct forwards each percentage only the
        // first time it appears, so the handler gets no repeats.
        Observable.interval(0,10, TimeUnit.MILLISECONDS, Schedulers.io())
                .map(aLong -> getProgress())
                .takeUntil(integer -> integer >= 100 )//进度达到100时结束轮询
                .distinct()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressObserver());
    }

    /**
     * Turns stream events into handler messages: 1 for progress, 3 for failure and 2 for
     * completion.
     */
    private class ProgressObserver implements  Observer<Integer> {

        /**
         * The Disposable is not kept, so polling ends only through takeUntil or an error.
         */
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Integer progress) {
            LogUtil.e("progress: " + progress);
            // Message 1 carries the value under "progress", the key that UpdateApk reads.
            Message message = new Message();
            // update progress
            message.what = 1;
            Bundle bundle = new Bundle();
            bundle.putInt("progress", progress);
            message.setData(bundle);
            updateApkHandler.sendMessage(message);

        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            // The toast is shown on the current top activity before the failure message is sent.
            Toast.makeText(AppManagerUtil.getInstance().getTopActivity(), "出错", Toast.LENGTH_SHORT).show();
            Message message = new Message();
            // download failed
            message.what = 3;
            Bundle bundle = new Bundle();
            // Version and vcode travel with message 3 so that UpdateApk's retry button can start a
            // new download with the same values.
            bundle.putString("version", version);
            bundle.putString("vcode", vcode);
            message.setData(bundle);
            updateApkHandler.sendMessage(message);
        }

        @Override
        public void onComplete() {
            // dismiss the progress dialog
            updateApkHandler.sendEmptyMessage(2);
        }
    }
}
