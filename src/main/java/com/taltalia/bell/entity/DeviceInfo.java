package com.taltalia.bell.entity;

/**
 * A device as a door-password command names it.
 */
public class DeviceInfo {
}
