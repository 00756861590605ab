// Stand-in for the push service SDK; the push server it talks to is a plain in-memory map.
package com.goolink;

import com.goolink.net.BeanCollections;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LTPushSevices {

    private static final LTPushSevices INSTANCE = new LTPushSevices();

    /** A test sets this false to stand for a push server that can't be reached. */
    public volatile boolean reachable = true;

    private final Map<String, String> alarmTypes = Collections.synchronizedMap(new HashMap<String, String>());

    public static LTPushSevices getSingleton() {
        return INSTANCE;
    }

    public boolean setAlarmType(BeanCollections.DeviceBean bean) {
        // A network round trip to the push server.
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        if (!reachable || bean == null || bean.devno == null || bean.alarmtype == null) {
            return false;
        }
        alarmTypes.put(bean.devno, bean.alarmtype);
        return true;
    }

    public String getAlarmType(String devno) {
        return alarmTypes.get(devno);
    }
}
