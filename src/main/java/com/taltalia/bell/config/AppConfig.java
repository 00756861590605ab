/*
 * Holds a constant build-time switch for the app's device filtering.
 */
package com.taltalia.bell.config;

public class AppConfig {
    /**
     * Customer isolation: the app talks only to devices whose custom code is G0019.
     */
    public static final boolean customerIsolation = true;
}
