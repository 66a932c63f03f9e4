/*
 * Drives one app start from end to end and prints what a user would see. A release is published on
 * a local UpdateServer and storage is granted. The splash screen then runs until it either
 * finishes or shows a dialog, and if it started another screen, the main screen is built from that
 * intent. The printed lines name the server and app versions, the open activity, any dialog still
 * showing and the latest toast.
 */
package com.mimero.guotai;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.mimero.guotai.stubs.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, not part of the test run: the real ApplicationHelper and SplashActivity in
 * Robolectric, with the update server stand-in holding one release (-DserverVersion, by default
 * the app's own). Storage is granted, as a user would when asked. Prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        String version = System.getProperty("serverVersion", BuildConfig.VERSION_NAME);
        try (UpdateServer server = new UpdateServer()) {
            // The version code is the part after the last dot: for "1.0.11", lastIndexOf('.') is
            // 3, which gives "11". The APK body is only the text "guotai " plus the version.
            server.addRelease(version, version.substring(version.lastIndexOf('.') + 1), ("guotai " + version).getBytes());
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Either end is accepted: finishing means the splash moved on, and a dialog means it
            // stopped to ask the user.
            Screen.waitFor(() -> splash.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
            Intent next = shadowOf(app).getNextStartedActivity();
            // With no started intent the splash is still the open screen; otherwise MainActivity
            // is created from the very intent the splash sent.
            Activity open = next == null ? splash : Robolectric.buildActivity(MainActivity.class, next).setup().get();

            System.out.println("== server version " + version + ", app version " + BuildConfig.VERSION_NAME);
            System.out.println("== open activity: " + open.getClass().getSimpleName());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Only a dialog that is still showing is printed, so one the flow already dismissed is
            // left out.
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
            }
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
    }
}
