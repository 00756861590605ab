/*
 * Polls a condition up to 500 times with 10 ms sleeps, about five seconds in all, running pending
 * main-looper work before each sleep.
 */
package com.taltalia.bell;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Waits for replies that the stand-in device sends from its own thread, running the main
 * looper's messages meanwhile.
 */
public final class Await {
    public static void until(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the loop, so work queued during the last try still counts before the
        // final check.
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in 5 seconds");
        }
    }
}
