/*
 * Small byte helpers for talking to a device: password hashing and the bit-stream query packet.
 */
package com.taltalia.bell.utils;

import com.taltalia.bell.connect.Requests;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoUtils {
    /**
     * The password as a device takes it on an encrypted connection: its MD5 digest.
     */
    public static byte[] encrypt(String password) {
        try {
            // Hashes the password's UTF-8 bytes and always returns 16 bytes, whatever the password
            // length.
            return MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this only turns a checked exception that
            // should not occur into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The manufacturer packet that asks the device for its current bit stream.
     */
    public static byte[] buildBitStreamQuery() throws IOException {
        return Requests.manuPacket(Requests.MANU_BIT_STREAM_QUERY, 0);
    }
}
