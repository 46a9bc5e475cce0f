/*
 * Single source of wall-clock milliseconds since the epoch for the library.
 */
package com.ogury.analytics;

public class ClockSource {
    public static long now() {
        return System.currentTimeMillis();
    }
}
