/*
 * Handler that drives the update dialogs from message codes. Code 0 sets up and shows a horizontal
 * ProgressDialog. Code 1 updates its progress from the "progress" bundle value. Code 2 dismisses
 * it. Code 3 dismisses it and shows a failure dialog whose retry button starts a fresh
 * APKDownloadService with the bundled version and vcode. APKDownloadService sends all four codes.
 */
package com.mimero.guotai.service;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.mimero.guotai.download.AppManagerUtil;

public class UpdateApk extends Handler {

    /**
     * There is one dialog, built at construction on the top activity of that moment, and every
     * later message uses it.
     */
    private ProgressDialog progressDialog;
    private Integer progress;

    /**
     * The no-argument Handler constructor binds to the creating thread's looper, so handleMessage
     * runs on that thread.
     */
    public UpdateApk() {
        progressDialog = new ProgressDialog(AppManagerUtil.getInstance()
                .getTopActivity(), AlertDialog.THEME_HOLO_LIGHT);

    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0: // show dialog
                progressDialog.setTitle("温馨提示");
                progressDialog.setMessage("正在下载应用程序更新");
                progressDialog.setIndeterminate(false);
                // A max of 100 matches the percentage scale that getProgress produces.
                progressDialog.setMax(100);
                // Together with the next line, this keeps the back key and outside touches from
                // closing the dialog while the download runs.
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog
                        .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.show();
                break;
            case 1: // update progress
                progress = msg.getData().getInt("progress");
                // Progress is ignored once the dialog has been dismissed by code 2 or 3.
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.setProgress(progress);
                }
                break;
            case 2: // dismiss dialog
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                break;
            case 3: // download failed
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // These keys are the ones that ProgressObserver.onError puts in the bundle.
                final String vcode = msg.getData().getString("vcode");
                final String version = msg.getData().getString("version");
                AlertDialog.Builder builder = new AlertDialog.Builder(AppManagerUtil.getInstance().getTopActivity());
                builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry creates a new service, and with it a new handler and
                                // dialog, instead of reusing this one.
                                APKDownloadService apkDownloadService = new APKDownloadService();
                                apkDownloadService.startDownload(version, vcode);
                            }
                        });
                builder.setMessage("由于您的网络状况较差导致下载新版本失败，请尝试切换您的网络，并点击重试");
                builder.setTitle("温馨提示");
                builder.show();
                break;
            // Unknown codes are ignored.
            default:
                break;
        }
    }
}
