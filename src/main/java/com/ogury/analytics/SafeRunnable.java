/*
 * Work run by SafeRunnableWrapper, which logs any Exception it throws with code 1.
 */
package com.ogury.analytics;

public interface SafeRunnable {
    void runSafely();
}
