/*
 * Moves a LogSendTask onto the main thread and skips it once its activity is finishing.
 */
package com.taltalia.bell.utils;

import android.app.Activity;

/**
 * Runs a send task on its activity's UI thread, while that activity is still open.
 */
public class LogSender {

    public static void start(Activity activity, final LogSendTask task) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check runs only when the runnable executes, so an activity closed between
                // start and its UI-thread turn gets no send. It tests the task's own activity, not
                // the one passed to start.
                if (!task.activity.isFinishing()) {
                    task.doSend();
                }
            }
        });
    }

    public abstract static class LogSendTask {
        protected final Activity activity;

        public LogSendTask(Activity activity) {
            this.activity = activity;
        }

        public abstract void doSend();
    }
}
