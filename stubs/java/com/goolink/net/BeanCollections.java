// Stand-in for the push service SDK's bean holder.
package com.goolink.net;

public class BeanCollections {

    public static class DeviceBean implements java.io.Serializable {
        public String comid;
        public String devname;
        public String devno;
        public String alarmtype;
    }
}
