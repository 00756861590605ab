package com.taltalia.bell.common;

/**
 * The alarm push types a device can be set to.
 */
public class AlarmType {
    /**
     * [0] ring on, motion off; [1] ring off, motion on; [2] both on; [3] both off.
     */
    public static final String[] types = {"1", "2", "3", "0"};
}
