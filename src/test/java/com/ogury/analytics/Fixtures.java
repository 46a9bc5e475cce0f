/*
 * Shared base for the Robolectric tests. Before each test it clears the library's static
 * singletons, takes this test's Application and starts a fresh IngestServer on a free local port,
 * which is stopped afterwards. It also builds a RemoteConfig that passes the builder's rules and
 * saves one in the same JSON form the library reads. Tests wait for background work with await.
 */
package com.ogury.analytics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ogury.analytics.stubs.IngestServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the tests: singletons reset, the stand-in server, a valid config, waiting on
 * background work.
 */
public abstract class Fixtures {
    protected Application app;
    protected IngestServer server;

    @Before
    public void setUpFixtures() throws IOException {
        // reset runs first so the next getInstance builds objects bound to this test's Application
        // rather than a previous one.
        reset();
        app = RuntimeEnvironment.getApplication();
        server = new IngestServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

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
        // One hour ahead keeps the config inside the validity window; RemoteConfigTest shows that
        // 23 hours ahead counts as valid and 25 hours ahead counts as expired.
        builder.config.expiresAt = System.currentTimeMillis() + 3_600_000L;
        return builder.build();
    }

    static void saveConfig(AnalyticsStorage storage, RemoteConfig config) throws IOException {
        // Serialising through VersionedPayload writes the same JSON layout that the code loading
        // the config file expects.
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
        // The deadline is 10 s of wall time; after that the test fails rather than hanging.
        long end = System.currentTimeMillis() + 10_000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Robolectric only runs main-looper posts when it is idled, so without this step
            // callbacks posted by worker threads would never run and the condition could never
            // turn true.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
