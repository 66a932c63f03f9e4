/*
 * Wraps one xUtils GET that saves a file and maps its callbacks onto the three calls of
 * OnDownloadListener. Each loading step becomes a progress call, a saved file becomes success, and
 * an error or a cancel becomes failure. The single instance has no fields of its own, so two
 * downloads share nothing but what their callers pass in.
 */
package com.mimero.guotai.download;

import me.jessyan.progressmanager.body.ProgressInfo;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * Downloads a file with xUtils. The listener is called on the main thread.
 */
public class DownloadUtils {
    private static final DownloadUtils instance = new DownloadUtils();

    private DownloadUtils() {
    }

    public static DownloadUtils getInstance() {
        return instance;
    }

    /**
     * Saves url at dir/fileName, replacing a file of that name. An HTTP error fails the download.
     */
    public void download(String url, File dir, String fileName, OnDownloadListener listener) {
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(new File(dir, fileName).getAbsolutePath());
        // Auto-rename is off so the file keeps the exact path dir/fileName, and a later install
        // step can look it up by that path.
        params.setAutoRename(false);
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Each progress step reaches the listener as a new ProgressInfo built from the
                // current and total byte counts.
                listener.onDownloading(new ProgressInfo(current, total));
            }

            @Override
            public void onSuccess(File result) {
                listener.onDownloadSuccess();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The URL is logged with the exception so a failed download can be traced in the
                // log; the listener itself gets no detail.
                LogUtil.e("下载失败：" + url, ex);
                listener.onDownloadFailed();
            }

            // A cancelled request takes the same failure path as an error, so the listener only
            // has to handle one way of not finishing.
            @Override
            public void onCancelled(CancelledException cex) {
                listener.onDownloadFailed();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    public interface OnDownloadListener {
        void onDownloadSuccess();

        void onDownloading(ProgressInfo info);

        void onDownloadFailed();
    }
}
