// Stand-in for a door-bell device at the far end of the device link. Devices are listed in a
// small text file (system property glnk.devices, default stubs/devices.txt); their state lives
// in one static registry keyed by gid, shared by every channel.
package glnk.client;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StandInDevice {

    /** Result int for a refused 477 or 1007 command (not 0: four zero bytes count as no reply). */
    static final int REFUSED = -1;

    private static Map<String, StandInDevice> registry;

    public final String gid;
    public volatile String username;
    public volatile String password;
    public volatile String customCode;
    public volatile int currentVersion;
    public volatile int latestVersion;
    public volatile int permission;
    public volatile boolean sleeping;
    public volatile int bitStream;
    public volatile String doorPassword;
    public volatile int seconds;
    public volatile int timeZone;
    public volatile int timeFormat;
    public volatile int logins;

    private StandInDevice(String[] f) {
        gid = f[0];
        username = f[1];
        password = f[2];
        customCode = "-".equals(f[3]) ? "" : f[3];
        currentVersion = Integer.parseInt(f[4]);
        latestVersion = Integer.parseInt(f[5]);
        permission = Integer.parseInt(f[6]);
        sleeping = "sleeping".equals(f[7]);
    }

    /** The device with this gid, or null when no such device is known. */
    public static synchronized StandInDevice get(String gid) {
        if (registry == null) {
            registry = load();
        }
        return registry.get(gid);
    }

    /** Re-reads the devices file, so every device starts again from its listed state. */
    public static synchronized void reset() {
        registry = load();
    }

    private static Map<String, StandInDevice> load() {
        String path = System.getProperty("glnk.devices", "stubs/devices.txt");
        Map<String, StandInDevice> devices = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split("\\s+");
                if (fields.length >= 8) {
                    devices.put(fields[0], new StandInDevice(fields));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read stand-in devices from " + path, e);
        }
        return devices;
    }

    private static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static ByteBuffer wrap(byte[] data) {
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Reads a fixed-size ASCII field and drops the zero padding. */
    private static String text(ByteBuffer in, int size) {
        byte[] raw = new byte[size];
        in.get(raw);
        int end = 0;
        while (end < size && raw[end] != 0) {
            end++;
        }
        return new String(raw, 0, end, StandardCharsets.US_ASCII);
    }

    private static byte[] result(int value) {
        return buffer(4).putInt(value).array();
    }

    synchronized boolean login(String user, String pass) {
        if (username.equals(user) && password.equals(pass)) {
            logins++;
            return true;
        }
        return false;
    }

    /** Answers a sendData command; null means the device sends no reply. */
    synchronized byte[] ioCtrl(int ioType, byte[] data) {
        try {
            ByteBuffer in = wrap(data);
            switch (ioType) {
                case 477: {
                    String newUser = text(in, 16);
                    String newPass = text(in, 16);
                    if (newUser.isEmpty()) {
                        return result(REFUSED);
                    }
                    username = newUser;
                    password = newPass;
                    return result(1);
                }
                case 1007: {
                    int format = in.getInt();
                    int zone = in.getInt();
                    in.getInt(); // dstOffset
                    int secs = in.getInt();
                    in.getInt(); // millis
                    if (zone % 900 != 0 || (format != 0 && format != 1)) {
                        return result(REFUSED);
                    }
                    seconds = secs;
                    timeZone = zone;
                    timeFormat = format;
                    return result(1);
                }
                case 469:
                    return buffer(8).putInt(currentVersion).putInt(latestVersion).array();
                case 425: {
                    in.get(); // channel
                    in.get(); // enable
                    in.get(); // index
                    in.get(); // authType
                    doorPassword = text(in, 32);
                    return result(1);
                }
                default:
                    return null;
            }
        } catch (RuntimeException e) {
            // A short or garbled request gets no reply.
            return null;
        }
    }

    /** Answers a manufacturer packet; null means the device sends no reply. */
    synchronized byte[] manu(byte[] data) {
        if (data == null || data.length < 4) {
            return null;
        }
        ByteBuffer in = wrap(data);
        short command = in.getShort();
        short value = in.getShort();
        switch (command) {
            case 1: {
                byte[] code = new byte[16];
                byte[] ascii = customCode.getBytes(StandardCharsets.US_ASCII);
                System.arraycopy(ascii, 0, code, 0, Math.min(ascii.length, 16));
                return buffer(20).putShort((short) 1).putShort((short) 0).put(code).array();
            }
            case 2:
                return buffer(4).putShort((short) 2).put((byte) 1).put((byte) bitStream).array();
            case 3:
                bitStream = value == 2 ? 1 : 0;
                return buffer(4).putShort((short) 3).put((byte) 1).put((byte) bitStream).array();
            case 4:
                if (value == 2) {
                    byte[] version = String.valueOf(currentVersion).getBytes(StandardCharsets.US_ASCII);
                    return buffer(4 + version.length).putShort((short) 4).put((byte) 2)
                            .put((byte) 5).put(version).array();
                }
                return buffer(4).putShort((short) 4).put((byte) value).put((byte) 0).array();
            default:
                return null;
        }
    }
}
