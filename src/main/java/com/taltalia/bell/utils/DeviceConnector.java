/*
 * Looks up a device by gid in tb_device and, if the row exists, opens a connection whose results
 * are only logged; nothing is returned to the caller.
 */
package com.taltalia.bell.utils;

import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.connect.DeviceCallback;
import com.taltalia.bell.connect.DeviceConnection;
import com.taltalia.bell.db.CustomCodeStore;

import java.util.HashMap;

/**
 * Opens a connection to a stored device, with the credentials of its tb_device row.
 */
public class DeviceConnector {
    private static final DeviceConnector instance = new DeviceConnector();

    public static DeviceConnector getInstance() {
        return instance;
    }

    /**
     * Must run on a thread with a Looper, which gets the connection's results.
     */
    public void connect(String gid) {
        // Uses the Application as context, so no screen has to be alive for the lookup.
        HashMap<String, Object> devInfo = CustomCodeStore.getDevInfo(BellApplication.getInstance(), gid);
        if (devInfo == null) {
            Logger.e("connect: no device " + gid);
            return;
        }
        DeviceConnection connection = new DeviceConnection();
        // Error codes and message ids are only logged, so a caller learns nothing of the outcome.
        connection.connect(devInfo, false, new DeviceCallback() {
            @Override
            public void onError(int error) {
                Logger.e("connect " + gid + " failed: " + error);
            }

            @Override
            public void onSuccess(int msgId, Object value) {
                Logger.d("connect " + gid + ": " + msgId);
            }
        });
        connection.restartConnect();
    }
}
