/*
 * Starts the self-update of APKDownloadService with MainActivity open and follows it through the
 * shadowed system DownloadManager. It checks the request's URL and destination, a progress dialog
 * that tracks the bytes so far, and the install started on the completion broadcast. A failed
 * status or an error while polling shows a retry prompt, and retrying enqueues a new request for
 * the same URL. A last test checks both install paths of InstallUtil, reading the root command
 * back from the file named by SU_LOG.
 */
package com.mimero.guotai.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.mimero.guotai.MainActivity;
import com.mimero.guotai.Screen;
import com.mimero.guotai.stubs.ShadowDownloadManagerQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The update through the system DownloadManager, from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDownloadManagerQuery.class)
public class APKDownloadServiceTest {
    /**
     * The address the service builds for version 1.0.11 and code 11; both values appear in the
     * file name.
     */
    private static final String URL = "https://downloads.example/image/trace/prd/guotai_prdTrace_1.0.11_11.apk";
    private Application app;
    private File apk;

    @Before
    public void openMainScreen() throws Exception {
        Screen.forgetFileProviderRoots();
        app = RuntimeEnvironment.getApplication();
        apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "guotai.apk");
        // The service shows its dialogs on the top activity, so a main screen is opened first.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The shadow's failure field is static, so it is reset for each test.
        ShadowDownloadManagerQuery.providerFailure = null;
    }

    @Test
    public void downloadShowsProgressThenInstalls() throws Exception {
        // A leftover file is written first; the assert after startDownload shows the old APK is
        // removed before the new download.
        Files.write(apk.toPath(), new byte[]{1});
        new APKDownloadService().startDownload("1.0.11", "11");
        assertFalse(apk.exists());
        DownloadManager.Request request = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(0); // Robolectric numbers requests from 0
        assertEquals(Uri.parse(URL), shadowOf(request).getUri());
        assertEquals(Uri.fromFile(apk), shadowOf(request).getDestination());

        Screen.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With 100 of 200 bytes the dialog must show 50, the percentage.
        shadowOf(request).setTotalSize(200);
        shadowOf(request).setBytesSoFar(100);
        Screen.waitFor(() -> dialog.getProgress() == 50);
        shadowOf(request).setBytesSoFar(200);
        // Once the bytes so far reach the total, the dialog closes, before any completion
        // broadcast.
        Screen.waitFor(() -> !dialog.isShowing());

        app.sendBroadcast(finished(7)); // another download of the device
        shadowOf(Looper.getMainLooper()).idle();
        // No installer starts for a download id that is not the service's own.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The status is set to successful before the broadcast for id 0, which the service then
        // installs.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(finished(0));
        Screen.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertTrue(install.getData().getPath().endsWith("/guotai.apk"));
        app.sendBroadcast(finished(0)); // the receiver is gone once its download ended
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failedDownloadOffersRetryAndInstallsNothing() throws Exception {
        new APKDownloadService().startDownload("1.0.11", "11");
        DownloadManager.Request request = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(0);
        // A failed status plus the completion broadcast leads to the retry prompt, with the
        // progress dialog closed and no installer started.
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        app.sendBroadcast(finished(0));
        Screen.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Builds the broadcast the system sends when a download ends, carrying that download's id.
     */
    private static Intent finished(long id) {
        return new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
    }

    @Test
    public void pollingErrorOffersRetry() throws Exception {
        // The query shadow is made to throw this exception, so polling the progress fails.
        ShadowDownloadManagerQuery.providerFailure = new SQLiteException("downloads provider failed");
        new APKDownloadService().startDownload("1.0.11", "11");
        Screen.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("温馨提示", shadowOf(retry).getTitle());
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());

        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The retry enqueues a second request, numbered 1, for the same URL.
        Screen.waitFor(() -> shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount() == 2);
        assertEquals(Uri.parse(URL), shadowOf(shadowOf(app.getSystemService(DownloadManager.class)).getRequest(1)).getUri());
    }

    @Test
    public void rootInstallsWithPmOtherwiseTheInstaller() throws Exception {
        // The root command ends up in the file named by SU_LOG; the file is deleted first so that
        // only this call's line is read.
        File log = new File(System.getenv("SU_LOG"));
        log.delete();
        InstallUtil.install(app, apk.getPath(), true);
        assertEquals("pm install -r " + apk.getPath() + "\n", new String(Files.readAllBytes(log.toPath())));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Without root the system installer is started instead.
        InstallUtil.install(app, apk.getPath(), false);
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }
}
