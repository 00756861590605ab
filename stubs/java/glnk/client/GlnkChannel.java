// Stand-in for the device-link SDK's channel: a link to a stand-in door-bell device
// (StandInDevice) that answers later on its own thread, like a network peer.
package glnk.client;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class GlnkChannel {

    /** Time the device takes to answer the login, like a network round trip. */
    private static final long LOGIN_LATENCY_MS = 20;

    private final DataSourceListener2 listener;
    private final ExecutorService deviceThread;
    private volatile boolean closed;
    private volatile boolean authorized;
    private volatile StandInDevice device;
    private String gid;
    private String username;
    private String password;

    public GlnkChannel(DataSourceListener2 listener) {
        this.listener = listener;
        this.deviceThread = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "stand-in-device");
            t.setDaemon(true);
            return t;
        });
    }

    public void setMetaData(byte[] gid, byte[] username, byte[] password, int channel, int streamType,
            int dataType) {
        this.gid = gid == null ? null : new String(gid, StandardCharsets.US_ASCII);
        this.username = username == null ? "" : new String(username, StandardCharsets.US_ASCII);
        this.password = password == null ? "" : new String(password, StandardCharsets.US_ASCII);
    }

    public void setModeChangeable(boolean changeable) {
    }

    public int start() {
        if (closed || gid == null || gid.isEmpty()) {
            return -1;
        }
        final String loginGid = gid;
        final String loginUser = username;
        final String loginPass = password;
        return post(() -> login(loginGid, loginUser, loginPass));
    }

    private void login(String loginGid, String loginUser, String loginPass) {
        try {
            Thread.sleep(LOGIN_LATENCY_MS);
        } catch (InterruptedException e) {
            return;
        }
        StandInDevice target = StandInDevice.get(loginGid);
        if (target == null) {
            if (!closed) {
                listener.onDisconnected(-2);
            }
            return;
        }
        if (target.sleeping) {
            return;
        }
        if (!closed) {
            listener.onConnected(0, "", 0);
        }
        if (!closed) {
            listener.onPermision(target.permission);
        }
        if (target.login(loginUser, loginPass)) {
            device = target;
            authorized = true;
            if (!closed) {
                listener.onAuthorized(1);
            }
        } else if (!closed) {
            listener.onAuthorized(2);
        }
    }

    public int sendManuData(byte[] data) {
        final boolean accepted = authorized;
        final byte[] copy = data == null ? null : data.clone();
        return post(() -> {
            if (!accepted || copy == null) {
                return;
            }
            byte[] reply = device.manu(copy);
            if (reply != null && !closed) {
                listener.onIOCtrlByManu(reply);
            }
        });
    }

    public int sendData(int ioType, byte[] data) {
        final boolean accepted = authorized;
        final byte[] copy = data == null ? null : data.clone();
        return post(() -> {
            if (!accepted || copy == null) {
                return;
            }
            byte[] reply = device.ioCtrl(ioType, copy);
            if (reply != null && !closed) {
                listener.onIOCtrl(ioType + 1, reply);
            }
        });
    }

    private int post(Runnable task) {
        if (closed) {
            return -1;
        }
        try {
            deviceThread.execute(task);
            return 0;
        } catch (RejectedExecutionException e) {
            return -1;
        }
    }

    public void stop() {
        closed = true;
        deviceThread.shutdownNow();
    }

    public void release() {
        stop();
    }
}
