/*
 * Keeps one process-wide, synchronized list of open activities, which each activity fills and
 * empties itself, so killAllActivity can finish every one at once.
 */
package com.android.packagelib.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities (each one adds itself when created and removes itself when
 * destroyed), so the app can close them all at once, e.g. on sign-out.
 */
public class AppManager {

    private static AppManager instance;
    private final List<Activity> activities = new ArrayList<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        // Null, and an activity already in the list, are ignored, so each activity is held once.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every open activity. */
    public synchronized void killAllActivity() {
        // Works on a copy after clearing the list, so removeActivity calls made while the
        // activities close find nothing left and never change the list being looped over.
        List<Activity> open = new ArrayList<Activity>(activities);
        activities.clear();
        for (Activity activity : open) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
