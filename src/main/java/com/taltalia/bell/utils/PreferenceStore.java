/*
 * One private SharedPreferences file holds per-device alert flags and lock numbers. Every key is
 * the GID followed by a fixed suffix, so GID "A" stores its ring flag under "A_ring_alert_off".
 * Callers share a single store through getInstance.
 */
package com.taltalia.bell.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-device settings kept on the phone, keyed by the device's GID.
 */
public class PreferenceStore {
    /**
     * Created on the first getInstance call, and the context passed on later calls is ignored. The
     * test suite clears this field by reflection under this exact name.
     */
    private static PreferenceStore instance;
    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("device_settings", Context.MODE_PRIVATE);
    }

    /**
     * synchronized, so threads racing on the first call still end up with one store.
     */
    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    public boolean isRingAlertOff(String gid) {
        return preferences.getBoolean(gid + "_ring_alert_off", false);
    }

    public void setRingAlertOff(String gid, boolean off) {
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // read right after already sees the new value.
        preferences.edit().putBoolean(gid + "_ring_alert_off", off).apply();
    }

    /**
     * True when nothing was stored: ConfigActivity hides the motion row, so motion alerts are off
     * until set.
     */
    public boolean isMoveAlertOff(String gid) {
        return preferences.getBoolean(gid + "_move_alert_off", true);
    }

    public void setMoveAlertOff(String gid, boolean off) {
        preferences.edit().putBoolean(gid + "_move_alert_off", off).apply();
    }

    /**
     * -1 when no lock number was saved for the device.
     */
    public int getLockNumber(String gid) {
        return preferences.getInt(gid + "_lock_number", -1);
    }

    public void setLockNumber(String gid, int lockNumber) {
        preferences.edit().putInt(gid + "_lock_number", lockNumber).apply();
    }
}
