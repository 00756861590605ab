/*
 * Decodes device replies: each constructor takes the raw payload and reads its fields. Fixed
 * structs are read through a little-endian buffer from Requests, and manufacturer replies are read
 * by byte offset.
 */
package com.taltalia.bell.connect;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Replies of a device, read in the layout that {@link Requests} describes.
 */
public class Responses {

    private static ByteBuffer wrap(byte[] data) {
        // Copies data into a new buffer and rewinds it, so reads start at byte 0 and the caller's
        // array is not changed.
        return Requests.buffer(data.length).put(data).rewind();
    }

    /** 478 and 1008: result, an int; 1 is success. */
    public static class AuthResponse {
        public int result;

        public AuthResponse(byte[] data) {
            // Reads only the first four bytes; longer data is ignored, and fewer than four bytes
            // throws BufferUnderflowException.
            result = wrap(data).getInt();
        }
    }

    public static class TimeSyncResponse extends AuthResponse {
        public TimeSyncResponse(byte[] data) {
            super(data);
        }
    }

    /** 470: the current and the latest version, an int each. */
    public static class VersionResponse {
        public String currentVersion;
        public String latestVersion;

        public VersionResponse(byte[] data) {
            ByteBuffer buffer = wrap(data);
            // The bytes 10 27 00 00 read as 10000 and become the string "10000".
            currentVersion = String.valueOf(buffer.getInt());
            latestVersion = String.valueOf(buffer.getInt());
        }

        @Override
        public String toString() {
            return "VersionResponse{current=" + currentVersion + ", latest=" + latestVersion + "}";
        }
    }

    /** Manufacturer reply: command, type, state, then data. */
    public static class UpgradeQueryResponse {
        public byte state;
        public byte[] data;

        public UpgradeQueryResponse(byte[] value) {
            // value must hold at least four bytes; byte 3 is the state, and a four-byte reply
            // gives an empty data array.
            state = value[3];
            data = Arrays.copyOfRange(value, 4, value.length);
        }

        @Override
        public String toString() {
            return "UpgradeQueryResponse{state=" + state + ", data=" + Arrays.toString(data) + "}";
        }
    }

    /** Manufacturer reply: command, 2 bytes, then the code in ASCII, zero-padded. */
    public static class CustomCodeResponse {
        private final String customCode;

        public CustomCodeResponse(byte[] value) {
            // Decodes with the platform charset; trim strips the zero padding because NUL sorts
            // below space, so "AB" followed by NULs becomes "AB".
            customCode = new String(value, 4, value.length - 4).trim();
        }

        public String getCustomCode() {
            return customCode;
        }
    }
}
