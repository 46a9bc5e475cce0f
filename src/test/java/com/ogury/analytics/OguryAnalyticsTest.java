/*
 * Checks OguryAnalytics and AnalyticsStorage only through what they leave behind: files moved or
 * written under the app's directories, bodies and API keys seen by IngestServer, callbacks, log
 * lines under the SDK tag and executors shut down. Each test gets fresh singletons and a server
 * from Fixtures. Background work is waited on with await, which also drains the main looper.
 */
package com.ogury.analytics;

import static com.ogury.analytics.Fixtures.await;
import static com.ogury.analytics.Fixtures.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.ogury.analytics.internal.SdkType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OguryAnalyticsTest extends Fixtures {
    /**
     * The tag whose ShadowLog entries the crash-handler and logging tests count.
     */
    private static final String TAG = "Ogury.Analytics";


    @Test
    public void getInstanceMovesTheConfigFileOutOfFiles() throws Exception {
        File old = new File(app.getFilesDir(), AnalyticsStorage.configFileName);
        CacheStore.writeFile(old, "{}".getBytes());

        OguryAnalytics analytics = OguryAnalytics.getInstance(app);

        // A later getInstance returns the first instance even when given null, so the context is
        // only needed on the first call.
        assertSame(analytics, OguryAnalytics.getInstance(null));
        File moved = analytics.storage.getConfigFile();
        // The move is awaited because it completes in the background, not within getInstance.
        await(() -> moved.exists() && !old.exists());
        assertEquals("{}", read(moved));
        // A directly constructed instance with a null context gets no storage.
        assertNull(new OguryAnalytics(null).storage);
    }

    @Test
    public void crashHandlerLogsSdkRootCausesAndForwardsEveryError() {
        Thread main = Looper.getMainLooper().getThread();
        // The previous handler is restored in finally, so the wrapper installed by getInstance
        // does not leak into other tests.
        Thread.UncaughtExceptionHandler previous = main.getUncaughtExceptionHandler();
        List<Throwable> forwarded = new ArrayList<>();
        // The recording handler is installed before getInstance, so the SDK's handler wraps it and
        // forwarded shows exactly what is passed on.
        main.setUncaughtExceptionHandler((thread, error) -> forwarded.add(error));
        try {
            OguryAnalytics.getInstance(app);
            Thread.UncaughtExceptionHandler handler = main.getUncaughtExceptionHandler();
            IllegalStateException appRoot = new IllegalStateException();
            // appError's root cause has a single frame in com.example.App. sdkError's root cause
            // is created in this test class, inside the SDK's package. noTrace has no frames at
            // all.
            appRoot.setStackTrace(new StackTraceElement[]{new StackTraceElement("com.example.App", "run", "App.java", 1)});
            RuntimeException appError = new RuntimeException(appRoot);
            RuntimeException sdkError = new RuntimeException(new IllegalStateException());
            IllegalStateException noTrace = new IllegalStateException();
            noTrace.setStackTrace(new StackTraceElement[0]);
            ShadowLog.clear();

            // An error whose root cause comes from outside the SDK is expected to log nothing.
            handler.uncaughtException(main, appError);
            assertTrue(ShadowLog.getLogsForTag(TAG).isEmpty());
            // An error whose root cause was raised inside the SDK package is expected to log
            // exactly one line.
            handler.uncaughtException(main, sdkError);
            assertEquals(1, ShadowLog.getLogsForTag(TAG).size());
            handler.uncaughtException(main, noTrace);
            // All three errors are forwarded in the order they were raised, including the one with
            // an empty stack trace.
            assertEquals(List.of(appError, sdkError, noTrace), forwarded);
        } finally {
            main.setUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void startLoadsTheSavedConfigOnceAndGivesNullWithoutOne() throws Exception {
        OguryAnalytics analytics = OguryAnalytics.getInstance(app);
        List<RemoteConfig> results = new ArrayList<>();

        // With no config file, start delivers null. A file that is not valid JSON also gives null
        // rather than an error.
        analytics.start(results::add);
        await(() -> results.size() == 1);
        CacheStore.writeFile(analytics.storage.getConfigFile(), "{broken".getBytes());
        analytics.start(results::add);
        await(() -> results.size() == 2);
        // Once a valid config is saved, start delivers it and also keeps it in
        // storage.remoteConfig.
        Fixtures.saveConfig(analytics.storage, Fixtures.config(server.url()));
        analytics.start(results::add);
        await(() -> results.size() == 3);
        // This call is not awaited, yet the size check below expects four results, so a config
        // that is already loaded is handed back on the calling thread as the same object.
        analytics.start(results::add);

        assertNull(results.get(0));
        assertNull(results.get(1));
        assertEquals(server.url(), results.get(2).endpointUrl);
        assertSame(analytics.storage.remoteConfig, results.get(2));
        assertEquals(4, results.size());
        assertSame(results.get(2), results.get(3));
    }

    @Test
    public void uploadEventsMovesThenSendsTheCachedEvents() throws Exception {
        OguryAnalytics analytics = OguryAnalytics.getInstance(app);
        Fixtures.saveConfig(analytics.storage, Fixtures.config(server.url()));
        File old = new File(app.getFilesDir(), AnalyticsStorage.eventsFileName);
        CacheStore.writeFile(old, "events".getBytes());
        EventUploader uploader = EventUploader.getInstance(app);

        // The events file in the old location under getFilesDir is expected to be moved, then
        // posted with the config's API key, and then deleted from both places.
        analytics.uploadEvents(50, false);
        await(() -> server.bodies.size() == 1 && !uploader.isActive());

        assertEquals("events", new String(server.bodies.get(0)));
        assertEquals("key-1", server.apiKeys.get(0));
        assertFalse(old.exists());
        assertFalse(analytics.storage.getEventsFile().exists());

        CacheStore.writeFile(analytics.storage.getEventsFile(), "more".getBytes());
        // A limit of -1 is expected to start nothing: the uploader stays idle and, after a wait
        // and a looper drain, the server still has one body.
        analytics.uploadEvents(-1, false);
        assertFalse(uploader.isActive());
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.bodies.size());

        analytics.storage.getEventsFile().delete();
        // The new events path is turned into a directory so the move cannot succeed; the old file
        // must then keep its contents.
        analytics.storage.getEventsFile().mkdirs();
        CacheStore.writeFile(old, "kept".getBytes());
        analytics.uploadEvents(50, false);
        await(() -> !uploader.isActive());
        assertEquals("kept", read(old));
    }

    @Test
    public void flushSendsWhileActiveAndShutsDownOtherwise() throws Exception {
        OguryAnalytics analytics = OguryAnalytics.getInstance(app);
        Fixtures.saveConfig(analytics.storage, Fixtures.config(server.url()));
        CacheStore.writeFile(analytics.storage.getEventsFile(), "events".getBytes());
        EventUploader uploader = EventUploader.getInstance(app);
        analytics.uploadEvents(50, false);
        // The second flush below happens while the upload started here is still active.
        await(uploader::isActive);

        // A flush while active is expected to post again, which brings the server to two bodies.
        analytics.flush(50);
        await(() -> server.bodies.size() == 2 && !uploader.isActive());

        boolean[] down = new boolean[1];
        analytics.lifecycleListener = () -> down[0] = true;
        // With the uploader idle, flush shuts down instead. The listener only fires once the main
        // looper is idled, so it runs from a posted task rather than inside flush.
        analytics.flush(50);
        assertFalse(down[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(down[0]);
        ServiceLocator locator = ServiceLocator.getInstance();
        // All three pools held by ServiceLocator are expected to be shut down by that flush.
        assertTrue(locator.primaryPool.service.isShutdown());
        assertTrue(locator.secondaryPool.service.isShutdown());
        assertTrue(locator.tertiaryPool.service.isShutdown());
    }

    @Test
    public void logWritesTheStringAtItsLevel() throws Exception {
        OguryAnalytics analytics = OguryAnalytics.getInstance(app);
        ShadowLog.clear();

        // Logging is asynchronous, hence the await. The boolean form logs at INFO and logWarning
        // logs at WARN, each with the resolved string resource as its text.
        analytics.logMessage(true, android.R.string.ok);
        analytics.logWarning(android.R.string.cancel);
        await(() -> ShadowLog.getLogsForTag(TAG).size() == 2);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(TAG);
        assertEquals(Log.INFO, logs.get(0).type);
        assertEquals(app.getString(android.R.string.ok), logs.get(0).msg);
        assertEquals(Log.WARN, logs.get(1).type);
        assertEquals(app.getString(android.R.string.cancel), logs.get(1).msg);
    }

    @Test
    public void storageReadsPreferencesAndHostTypeAndFallsBackWhenReadCannotStart() throws Exception {
        AnalyticsStorage storage = new AnalyticsStorage(app);
        // Defaults before anything is stored: a null user id, an empty custom id, opt-in false and
        // SDK type 0.
        assertNull(storage.getUserId());
        assertEquals("", storage.getCustomId());
        assertFalse(storage.isOptIn());
        assertEquals(0, storage.getSdkType());

        storage.getEditor().putString(AnalyticsStorage.keyUserId, "user")
                .putString(AnalyticsStorage.keyCustomId, "custom")
                .putBoolean(AnalyticsStorage.keyOptIn, true).commit();
        Bundle metaData = new Bundle();
        metaData.putInt(SdkType.META_DATA_KEY, 2);
        // The SDK type is read from the application meta-data under SdkType.META_DATA_KEY.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        // The SDK type is cached after the first read, so it is cleared here to force a re-read of
        // the new meta-data.
        storage.sdkType = null;

        assertEquals("user", storage.getUserId());
        assertEquals("custom", storage.getCustomId());
        assertTrue(storage.isOptIn());
        assertEquals(2, storage.getSdkType());

        storage.remoteConfig = Fixtures.config(server.url());
        TaskExecutor stopped = new TaskExecutor();
        // The executor is shut down before use, so the read cannot be scheduled.
        stopped.service.shutdown();
        boolean[] failed = new boolean[1];
        // When the read cannot start, the cached config is expected to be cleared and the fallback
        // handler called.
        storage.execute(stopped, false, (FallbackHandler) () -> failed[0] = true);
        assertNull(storage.remoteConfig);
        assertTrue(failed[0]);
    }
}
