/*
 * Adds a no-argument failure notice to AnalyticsStorage's Fallback contract.
 */
package com.ogury.analytics;

/**
 * Told when AnalyticsStorage.execute cannot start its read.
 */
public interface FallbackHandler extends AnalyticsStorage.Fallback {
    void onFailure();
}
