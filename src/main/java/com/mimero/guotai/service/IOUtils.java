package com.mimero.guotai.service;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class IOUtils {

    /**
     * Deletes fileName from the app's external Downloads dir, where APKDownloadService saves the
     * APK.
     */
    public static void clearApk(Context context, String fileName) {
        new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName).delete();
    }
}
