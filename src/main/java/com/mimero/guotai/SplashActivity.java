/*
 * Runs the launch screen, which checks the reported version before letting the user in. onCreate
 * starts a VersionService lookup, and the VersionInterface callbacks notifyVersion and
 * guideOpenNetwork handle the outcome. A matching version goes straight to MainActivity. A
 * different one asks for storage permission and offers an update, which downloads the APK into the
 * app's external Downloads folder while DownloadCircleDialog shows progress. installApkO then
 * compares the file's signer with the installed app's and hands it to AppUtils, first sending the
 * user to the unknown-sources settings screen on Android 8.0 and above if that permission is
 * missing.
 */
package com.mimero.guotai;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import com.mimero.guotai.download.AppManagerUtil;
import com.mimero.guotai.download.AppUtils;
import com.mimero.guotai.download.DownloadCircleDialog;
import com.mimero.guotai.download.DownloadUtils;
import com.mimero.guotai.download.ToastUtil;
import com.mimero.guotai.download.VersionDialog;
import com.mimero.guotai.notify.VersionInterface;
import com.mimero.guotai.service.VersionService;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import me.jessyan.progressmanager.body.ProgressInfo;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

import java.util.Arrays;
import java.util.HashSet;

public class SplashActivity extends Activity implements VersionInterface {
    /**
     * Created in notifyVersion just before the update prompt. downloadApk shows it and the
     * download callbacks update and dismiss it, so downloadApk must not run before notifyVersion
     * has set it.
     */
    DownloadCircleDialog dialogProgress;
    private VersionDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Registered with AppManagerUtil; ToastUtil shows nothing when AppManagerUtil reports no
        // top activity.
        AppManagerUtil.getInstance().addActivity(this);
        VersionService version = new VersionService(this);
        version.getVersion();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10086 is the request code installApkO uses to open the unknown-sources settings.
        // resultCode is not checked, so any return retries the install, and installApkO shows the
        // permission dialog again if access is still missing.
        if (requestCode == 10086) {
            LogUtil.i("设置了安装未知应用后的回调。。。");
            // Rebuilds the same path downloadApk wrote to: the app's external Downloads directory
            // plus "/guotai.apk".
            String filePath = x.app().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/guotai.apk";
            installApkO(this, filePath);
        }
    }

    @Override
    public void notifyVersion(String version, String vcode) {
        // Only string equality is tested, so any reported version that differs from VERSION_NAME,
        // higher or lower, leads to the update prompt. For example, "1.0.11" against "1.0.10"
        // prompts, while "1.0.10" goes to MainActivity.
        if (!version.equals(BuildConfig.VERSION_NAME)) {
            dialogProgress = new DownloadCircleDialog(this);
            showNewVersion(version, vcode);

        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            // finish() removes the splash screen so Back from MainActivity does not return to it.
            finish();
        }
    }

    private void showNewVersion(String version, String vcode) {
        // The update dialog appears only once storage permission is granted. On denial the result
        // is just logged, and the activity stays on the splash screen with no way forward.
        AndPermission.with(this).runtime().permission(Permission.Group.STORAGE).onGranted(permissions -> {
            LogUtil.e("以获得权限" + permissions.toString());
            // The negative button has no listener, so cancelling closes the dialog and leaves the
            // user on the splash screen.
            new AlertDialog.Builder(this).setTitle("软件更新")
                    .setMessage("发现新版本")
                    .setPositiveButton("确定", (dialog, which) -> {
                        // The URL is DOWNLOAD_TRACE, then the version, an underscore, vcode and
                        // ".apk"; version "1.0.11" with vcode "11" gives DOWNLOAD_TRACE +
                        // "1.0.11_11.apk".
                        downloadApk(this, BuildConfig.DOWNLOAD_TRACE + version+"_"+vcode+".apk");
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }).onDenied(permissions -> {
            LogUtil.e("未获得权限" + permissions.toString());
        }).start();
    }

    public void downloadApk(Activity activity, String apkUrl) {
        // Showing first also runs the dialog's onCreate, which sets up the progress view that
        // onDownloading later writes to.
        dialogProgress.show();

        // The target is guotai.apk in the app-specific external Downloads directory.
        // onActivityResult and onDownloadSuccess rebuild exactly this path, so all three must
        // change together.
        DownloadUtils.getInstance().download(apkUrl, x.app().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "guotai.apk", new DownloadUtils.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                dialogProgress.dismiss();

                LogUtil.i("恭喜你下载成功，开始安装！==" + x.app().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/guotai.apk");
                ToastUtil.showShortToast("恭喜你下载成功，开始安装！");
                String filePath = x.app().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/guotai.apk";
                installApkO(SplashActivity.this, filePath);
            }

            @Override
            public void onDownloading(ProgressInfo info) {
                // getPercent goes straight to the circle view, which jumps to that value.
                dialogProgress.setProgress (info.getPercent());
            }

            @Override
            public void onDownloadFailed() {
                // Failure closes the dialog and shows a toast but stays on the splash screen, with
                // no retry.
                dialogProgress.dismiss();
                ToastUtil.showShortToast("下载失败！");
            }
        });
    }

    /**
     * Returns true only when the archive at filePath can be parsed, carries signatures, has this
     * app's package name, and its signature set equals the installed app's non-empty set. Both
     * arrays become HashSets, so order and duplicates are ignored. Any parse failure, mismatch or
     * missing package returns false.
     */
    private boolean matchesInstalledSigner(Context context, String filePath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && installed.signatures.length > 0
                    && new HashSet<>(Arrays.asList(installed.signatures)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void installApkO(Context context, String filePath) {
        // A failed signer check reuses the download-failed toast and returns, so nothing is
        // installed.
        if (!matchesInstalledSigner(context, filePath)) {
            LogUtil.e("安装包签名不一致：" + filePath);
            ToastUtil.showShortToast("下载失败！");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0以上系统
            //先判断手机是否有安装未知来源应用的权限
            if (getPackageManager().canRequestPackageInstalls()) {
                LogUtil.i("8.0手机已经拥有安装未知来源应用的权限，直接安装！");
                AppUtils.installApk(context, filePath);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("帮助");
                builder.setMessage("当前应用缺少必要权限。请点击\"设置\"-打开所需权限。");
                builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Exiting closes the splash screen without starting MainActivity.
                        finish();
                    }
                });
                builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri packageURI = Uri.parse("package:" + x.app().getApplicationContext().getPackageName());
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                        // The result arrives in onActivityResult under the same request code,
                        // which retries installation.
                        startActivityForResult(intent, 10086);
                    }
                });
                // Not cancelable, so the user must choose Settings or exit.
                builder.setCancelable(false);
                builder.show();
            }
        } else {
            // Below API 26 there is no per-app install permission, so installation starts
            // directly.
            AppUtils.installApk(context, filePath);
        }
    }

    @Override
    public void guideOpenNetwork() {
        new AlertDialog.Builder(this).setTitle("温馨提示")
                .setMessage("请检查是否允许应用访问网络")
                .setPositiveButton("重试", (dialog, which) -> {
                    // Retry starts a new version lookup the same way onCreate does, with a fresh
                    // VersionService on each tap.
                    VersionService version = new VersionService(this);
                    version.getVersion();
                }).show();
    }

}
