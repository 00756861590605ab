// Stand-in for the device-link SDK's listener class (the real SDK cannot be had).
package glnk.client;

public class DataSourceListener2 {

    public void onPermision(int permission) {
    }

    public void onAuthorized(int result) {
    }

    public void onConnected(int code, String message, int value) {
    }

    public void onDisconnected(int result) {
    }

    public void onIOCtrlByManu(byte[] value) {
    }

    public void onIOCtrl(int ioType, byte[] ioBuffer) {
    }
}
