/*
 * Mutable holder for one integer consent value, with no checks on it.
 */
package com.ogury.analytics;

public class ConsentStatus {
    public int value;

    public ConsentStatus(int value) {
        this.value = value;
    }
}
