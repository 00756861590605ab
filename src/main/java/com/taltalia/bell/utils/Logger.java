/*
 * Thin wrapper that writes every message to android.util.Log under one fixed tag.
 */
package com.taltalia.bell.utils;

import android.util.Log;

/**
 * The app's log, written to android.util.Log under one tag.
 */
public class Logger {
    private static final String TAG = "SmartVDP";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * info goes to the info level, while debug and log both go to the debug level, so three extra
     * names map onto two levels.
     */
    public static void info(String msg) {
        i(msg);
    }

    public static void debug(String msg) {
        d(msg);
    }

    public static void log(String msg) {
        d(msg);
    }
}
