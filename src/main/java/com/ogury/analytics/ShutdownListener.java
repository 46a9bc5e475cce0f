/*
 * Callback with a single onShutdown method, taking no arguments and returning nothing.
 */
package com.ogury.analytics;

public interface ShutdownListener {
    void onShutdown();
}
