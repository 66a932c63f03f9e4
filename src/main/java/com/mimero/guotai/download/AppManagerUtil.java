package com.mimero.guotai.download;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's activities in the order they were created; the last one is the top activity that
 * dialogs and toasts are shown on.
 */
public class AppManagerUtil {
    private static final AppManagerUtil instance = new AppManagerUtil();
    private final List<Activity> activities = new ArrayList<>();

    private AppManagerUtil() {
    }

    public static AppManagerUtil getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * The last added activity, or null when none was added.
     */
    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }
}
