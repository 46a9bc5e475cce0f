package com.ogury.analytics;

/**
 * A task that makes payload bytes.
 */
public interface PayloadTask {
}
