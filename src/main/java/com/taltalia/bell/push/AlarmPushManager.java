/*
 * Sends a device's alarm type to the push service. setPushState copies the name and gid from the
 * tb_device row into a request on the calling thread. A shared executor then makes the service
 * call and reports the outcome.
 */
package com.taltalia.bell.push;

import com.goolink.LTPushSevices;
import com.goolink.net.BeanCollections;
import com.taltalia.bell.utils.Logger;
import com.taltalia.bell.utils.ThreadManager;

import java.util.HashMap;

/**
 * Sets a device's alarm push type at the push service.
 */
public class AlarmPushManager {
    private static final AlarmPushManager instance = new AlarmPushManager();

    public interface PushCallback {
        void onResult(boolean success);
    }

    public static AlarmPushManager getInstance() {
        return instance;
    }

    /**
     * Runs off the main thread; the callback is called there with the service's answer.
     */
    public void setPushState(HashMap<String, Object> devInfo, String alarmType, PushCallback callback) {
        BeanCollections.DeviceBean bean = new BeanCollections.DeviceBean();
        bean.comid = "YOUR_PUSH_COM_ID";
        // Both casts rely on DbHelper storing every column as a String; a missing column gives
        // null.
        bean.devname = (String) devInfo.get("_name");
        bean.devno = (String) devInfo.get("_gid");
        bean.alarmtype = alarmType;
        ThreadManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                boolean success = LTPushSevices.getSingleton().setAlarmType(bean);
                Logger.d("set push " + bean.devno + " alarm type " + alarmType + ": " + success);
                // callback must be non-null and, since it runs on the executor thread, must post
                // to the main thread before it touches views.
                callback.onResult(success);
            }
        });
    }
}
