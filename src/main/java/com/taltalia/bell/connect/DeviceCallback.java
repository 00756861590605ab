/*
 * Delivers a device reply's message id and payload, or an error code.
 */
package com.taltalia.bell.connect;

public interface DeviceCallback {
    void onError(int error);

    void onSuccess(int msgId, Object value);
}
