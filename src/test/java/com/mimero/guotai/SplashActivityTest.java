/*
 * Runs SplashActivity against a local UpdateServer and checks each outcome of the version check.
 * The same version opens the main screen. A newer version is offered and, once accepted, is
 * downloaded, checked for its signer and installed. A server that cannot be reached leads to a
 * retry prompt, and an answer with no release leads to nothing. Each test gets a new server, and
 * the FileProvider roots are dropped first. acceptUpdate sets up the package manager so that the
 * downloaded archive's signer either matches or differs from the app's own.
 */
package com.mimero.guotai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.mimero.guotai.stubs.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The update check and self-update of the splash screen, against the update server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The bytes of the published APK; a test reads them back from the saved file to check that the
     * download wrote what the server sent.
     */
    private static final byte[] APK = "apk 1.0.11".getBytes();
    private UpdateServer server;
    private Application app;
    private String apkPath;

    @Before
    public void setUp() throws Exception {
        server = new UpdateServer();
        app = RuntimeEnvironment.getApplication();
        // The path the splash saves the update to; acceptUpdate registers the archive info under
        // this same path so the signer check finds it.
        apkPath = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/guotai.apk";
        Screen.forgetFileProviderRoots();
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void sameVersionOpensMainScreen() throws Exception {
        // 1.0.10 is the release these tests treat as the app's own version, so no update is
        // offered.
        server.addRelease("1.0.10", "10", new byte[]{1});
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash finishes once it has started the next screen, so the started intent is read
        // only after that.
        Screen.waitFor(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherVersionDownloadsAndInstalls() throws Exception {
        SplashActivity splash = acceptUpdate(APK, new Signature("0a0b"), true);
        // The installer is the first activity started after the download, so waiting for it also
        // waits for the download to end; peek leaves the intent queued for the read below.
        Screen.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The progress dialog must have been shown at some point, even though it is closed by now.
        assertTrue(ShadowDialog.getShownDialogs().contains(splash.dialogProgress));

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A content scheme shows that the APK went out through the FileProvider rather than as a
        // file URI.
        assertEquals("content", install.getData().getScheme());
        assertTrue(install.getData().getPath().endsWith("/guotai.apk"));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(APK, Files.readAllBytes(new File(apkPath).toPath()));
        assertFalse(splash.dialogProgress.isShowing());
    }

    @Test
    public void otherSignerIsNotInstalled() throws Exception {
        // Signer 0c0d differs from the app's own 0a0b set by acceptUpdate, so the download ends in
        // the failure toast and no installer starts.
        acceptUpdate(APK, new Signature("0c0d"), true);
        Screen.waitFor(() -> "下载失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void installNotAllowedLeadsToSettingsAndRetries() throws Exception {
        // With installs from this app not allowed, the splash first shows a help dialog whose
        // positive button opens the unknown-sources settings.
        SplashActivity splash = acceptUpdate(APK, new Signature("0a0b"), false);
        Screen.waitFor(() -> "帮助".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.waitFor(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals(10086, settings.requestCode);
        // The permission is granted before the result comes back, so the retry after RESULT_OK can
        // go straight to the installer.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void missingApkFailsTheDownload() throws Exception {
        // A null APK publishes the release with no file behind it, so the download fails and the
        // progress dialog must be closed again.
        SplashActivity splash = acceptUpdate(null, new Signature("0a0b"), true);
        Screen.waitFor(() -> "下载失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(splash.dialogProgress.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unreachableServerOffersRetry() throws Exception {
        // Closing the server before the splash starts makes the version check fail.
        server.close();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screen.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("温馨提示", shadowOf(prompt).getTitle());

        // A new server with the same version is started before the retry, so pressing the positive
        // button repeats the check, and this time the splash finishes.
        server = new UpdateServer();
        server.addRelease("1.0.10", "10", new byte[]{1});
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.waitFor(splash::isFinishing);
    }

    @Test
    public void answerWithoutReleaseDoesNothing() throws Exception {
        // The server in this test has no release added, so its answer names no version to compare.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The answer comes within a second or so; nothing is waited for, so give it three.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(splash.isFinishing());
    }

    /**
     * Publishes 1.0.11 with apk (none when null), signs the archive with signer, grants storage
     * and answers "确定" to the update prompt.
     */
    private SplashActivity acceptUpdate(byte[] apk, Signature signer, boolean installAllowed) throws Exception {
        // The version code passed is the part of the version after the last dot.
        server.addRelease("1.0.11", "11", apk);
        PackageManager pm = app.getPackageManager();
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{signer};
        // The archive info is tied to apkPath, the file the splash checks after downloading.
        shadowOf(pm).setPackageArchiveInfo(apkPath, archive);
        // The installed app's own signature is 0a0b, so an archive signed 0a0b passes and any
        // other signer fails.
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("0a0b")};
        shadowOf(pm).setCanRequestPackageInstalls(installAllowed);
        // Storage is granted up front so that no permission request interrupts the flow before the
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screen.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("软件更新", shadowOf(prompt).getTitle());
        assertEquals("发现新版本", shadowOf(prompt).getMessage());
        // Accepting the prompt starts the download; each caller waits for whatever outcome it
        // expects.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return splash;
    }
}
