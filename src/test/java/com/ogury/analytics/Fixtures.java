package com.ogury.analytics;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the tests: singletons reset, a valid config, waiting on background work.
 */
final class Fixtures {

    static void reset() {
        OguryAnalytics.sInstance = null;
        EventUploader.sInstance = null;
        ServiceLocator.sInstance = null;
        Dispatcher.instance = null;
        Dispatcher.pendingEvents = null;
    }

    static RemoteConfig config(String endpoint) throws InvalidConfigException {
        RemoteConfig.RemoteConfigBuilder builder = new RemoteConfig.RemoteConfigBuilder();
        builder.config.consentString = "consent";
        builder.config.endpointUrl = endpoint;
        builder.config.apiKey = "key-1";
        builder.config.expiresAt = System.currentTimeMillis() + 3_600_000L;
        return builder.build();
    }

    static void saveConfig(AnalyticsStorage storage, RemoteConfig config) throws IOException {
        CacheStore.writeFile(storage.getConfigFile(),
                new VersionedPayload(storage.context).toJson(config).toString().getBytes());
    }

    static String read(File file) throws IOException {
        return new String(CacheStore.readFile(file));
    }

    /**
     * Runs what background work posts to the main looper until the condition holds.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
