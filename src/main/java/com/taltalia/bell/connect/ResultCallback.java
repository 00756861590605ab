package com.taltalia.bell.connect;

/**
 * Used by DeviceController. Error codes come from DeviceConnection or from the device's result
 * field.
 */
public interface ResultCallback {
    /**
     * 结果回调
     *
     * @param object 结果实体
     */
    void onResult(Object object);

    /**
     * 异常回调
     *
     * @param error 异常类型
     */
    void onError(int error);
}
