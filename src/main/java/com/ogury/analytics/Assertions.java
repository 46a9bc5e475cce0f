/*
 * Throws IllegalStateException, with no message, when a condition is false.
 */
package com.ogury.analytics;

public class Assertions {
    public static void check(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }
}
