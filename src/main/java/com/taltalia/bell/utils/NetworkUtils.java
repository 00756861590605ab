/*
 * Reads and toggles Wi-Fi through the system WifiManager, fetched from the application context on
 * every call.
 */
package com.taltalia.bell.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public class NetworkUtils {
    private static WifiManager wifiManager(Context context) {
        // The lookup can give null, so both callers test for it before use.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager manager = wifiManager(context);
        // A missing WifiManager counts as Wi-Fi off.
        return manager != null && manager.isWifiEnabled();
    }

    /**
     * False when Wi-Fi can't be switched: no WifiManager, no permission, or the system refuses.
     */
    public static boolean setWifiEnabled(Context context, boolean enabled) {
        WifiManager manager = wifiManager(context);
        try {
            return manager != null && manager.setWifiEnabled(enabled);
        } catch (SecurityException e) {
            Logger.e("setWifiEnabled: " + e.getMessage());
            return false;
        }
    }
}
