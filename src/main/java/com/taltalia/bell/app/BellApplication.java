/*
 * Keeps a static reference to the running Application, set in onCreate and read by code that has
 * no Context, plus the list of add-device screens.
 */
package com.taltalia.bell.app;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class BellApplication extends Application {
    private static BellApplication instance;
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Null until onCreate has run.
     */
    public static BellApplication getInstance() {
        return instance;
    }

    /**
     * Keeps the screens of the add-device flow that the app opened.
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }
}
