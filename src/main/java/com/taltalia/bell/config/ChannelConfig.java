/*
 * Maps between a channel's picker position and its stored value through two parallel arrays of
 * equal length.
 */
package com.taltalia.bell.config;

/**
 * The channels a device can be set to: names as the picker lists them, and the value stored in
 * tb_device's _channels at the same position.
 */
public class ChannelConfig {
    public static final String[] channelNames = {"CH1", "CH2", "CH3", "CH4"};
    public static final int[] channelValues = {1, 2, 3, 4};

    /**
     * The position of a channel value, 0 for a value that is not listed.
     */
    public static int toIndex(int value) {
        for (int i = 0; i < channelValues.length; i++) {
            if (channelValues[i] == value) {
                return i;
            }
        }
        // A value that is not listed, say 7, falls back to position 0, the same as CH1; the listed
        // value 3 returns 2.
        return 0;
    }

    public static int toChannelValue(int index) {
        return channelValues[index];
    }
}
