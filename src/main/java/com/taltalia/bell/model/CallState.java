/*
 * Holds one process-wide value that screens share without passing it around.
 */
package com.taltalia.bell.model;

public class CallState {
    /**
     * The GID of the device the app works with now.
     */
    public static String gid;
}
