/*
 * Builds the byte payloads sent to a device. Every payload is a fixed-size little-endian buffer
 * from buffer, filled field by field in declaration order, so each toBytes result has a fixed
 * length: 4 bytes for manufacturer packets and 20, 38 or 40 for the others. Responses reuses
 * buffer to read replies in the same byte order.
 */
package com.taltalia.bell.connect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Requests sent to a device, and the one byte layout that requests and {@link Responses} share:
 * little-endian structs whose fields follow in the order they are declared, with no padding.
 * <p>
 * Commands sent with sendData (477 credentials, 1007 time, 469 versions, 425 door password) are
 * answered on command + 1. Manufacturer packets (sendManuData) carry no command of their own, so
 * each begins with a 2-byte command field and a 2-byte value:
 * <pre>
 * [0-1] command   [2-3] value
 * </pre>
 * and their replies begin with the same command: [0-1] command, [2] result or type, [3] the
 * current bit stream (0 or 1) or the upgrade state, [4..] data. A reply of four zero bytes is no
 * reply.
 */
public class Requests {
    public static final int MANU_CUSTOM_CODE = 1;
    public static final int MANU_BIT_STREAM_QUERY = 2;
    /** value: the bit-stream type, 0 for the main stream, 2 for the second one. */
    public static final int MANU_BIT_STREAM_SET = 3;
    /** value: the query type, 1 for an upgrade running, 2 for the upgrade state. */
    public static final int MANU_UPGRADE_QUERY = 4;

    static ByteBuffer buffer(int size) {
        // allocate zero-fills, so any field left short ends as zero bytes up to the buffer's size.
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    public static byte[] manuPacket(int command, int value) {
        // Both values are cast to short, which keeps their low 16 bits; command 3 with value 2
        // gives the bytes 03 00 02 00.
        return buffer(4).putShort((short) command).putShort((short) value).array();
    }

    public static class CustomCodeRequest {
        public byte[] toBytes() {
            return manuPacket(MANU_CUSTOM_CODE, 0);
        }
    }

    public static class UpgradeQueryRequest {
        public int type;

        public byte[] toBytes() {
            return manuPacket(MANU_UPGRADE_QUERY, type);
        }
    }

    /** 477: username[16], password[16], reserved[8]. */
    public static class AuthRequest {
        public byte[] username;
        public byte[] password;
        public byte[] reserved;

        public byte[] toBytes() {
            // Arrays of 16, 16 and 8 bytes fill the 40 exactly. Shorter arrays leave zero bytes at
            // the end, longer ones throw BufferOverflowException, and a null array throws
            // NullPointerException.
            return buffer(40).put(username).put(password).put(reserved).array();
        }
    }

    /** 425: channel, enable, index, authType (a byte each), password[32], reserved[2]. */
    public static class PasswordRequest {
        public byte channel;
        public byte enable;
        public byte index;
        public byte authType;
        public byte[] password;
        public byte[] reserved;

        public byte[] toBytes() {
            // Four single bytes plus 32 and 2 make 38, so the two arrays may total at most 34
            // bytes; less leaves trailing zeros.
            return buffer(38).put(channel).put(enable).put(index).put(authType).put(password)
                    .put(reserved).array();
        }
    }

    /**
     * 1007: timeFormat (0 24-hour, 1 12-hour), timeZone and dstOffset in seconds, seconds since
     * the epoch and the milliseconds left over; an int each.
     */
    public static class TimeSyncRequest {
        public int timeFormat;
        public int timeZone;
        public int dstOffset;
        public int seconds;
        public int millis;

        public byte[] toBytes() {
            // Five four-byte ints fill the 20 bytes exactly, in the order listed above.
            return buffer(20).putInt(timeFormat).putInt(timeZone).putInt(dstOffset).putInt(seconds)
                    .putInt(millis).array();
        }
    }
}
