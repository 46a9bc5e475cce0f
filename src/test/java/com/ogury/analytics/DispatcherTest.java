/*
 * Robolectric tests of the Dispatcher and its uploader against the Fixtures test server. They
 * cover routing per partner, stop draining stored events, retrying failed entries after a restart,
 * the uploader's failure paths and the upload notification. Every Dispatcher here has partner 1 of
 * type 1, which uploads at once, and partner 2 of type 0, which stores on the device.
 */
package com.ogury.analytics;

import static com.ogury.analytics.Fixtures.await;
import static com.ogury.analytics.Fixtures.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DispatcherTest extends Fixtures {
    private File directory;
    private DispatcherSettings settings;
    private StorageConfig storageConfig;
    private UploadConfig uploadConfig;
    /**
     * A one-element array so the listener lambda can set it; tests wait on it for a stop to finish
     * draining.
     */
    private final boolean[] done = new boolean[1];

    @Before
    public void setUp() throws Exception {
        directory = new File(app.getFilesDir(), "events");
        // Any partner id other than 1 and 2 matches neither partner.
        settings = new DispatcherSettings(new TaskExecutor(), List.of(new Partner(1, 1), new Partner(2, 0)));
        // autoFlush true saves the entries on every new one, so storage.load sees stored events.
        storageConfig = new StorageConfig("store", directory, "ev_", ".dat", true);
        uploadConfig = new UploadConfig(server.url(), "key-1");
    }

    private void init() {
        Dispatcher.init(app, settings, storageConfig, uploadConfig);
        // Set after init, so done[0] flips only when this instance calls its listener.
        Dispatcher.instance.listener = () -> done[0] = true;
    }

    /**
     * Parses an uploaded body as JSON and returns its name field.
     */
    private static String name(byte[] payload) throws Exception {
        return new JSONObject(new String(payload)).getString("name");
    }

    @Test
    public void trackUploadsStoresOrDropsPerPartnerAndReplaysEarlyEvents() throws Exception {
        // Tracked before init, this event is expected to be kept and then uploaded first once init
        // runs.
        Dispatcher.track(new TrackEvent("early", 1));
        init();
        Dispatcher.track(new TrackEvent("late", 1));
        Dispatcher.track(new TrackEvent("kept", 2));
        // Partner 9 is in neither list, so this event is neither uploaded nor stored.
        Dispatcher.track(new TrackEvent("unknown", 9));
        EventStore store = Dispatcher.instance.queue;
        // Waiting for activeCount to return to 0 as well makes sure every slot has been released.
        await(() -> server.bodies.size() == 2 && Dispatcher.instance.activeCount == 0);

        assertEquals("early", name(server.bodies.get(0)));
        assertEquals("late", name(server.bodies.get(1)));
        assertEquals("key-1", server.apiKeys.get(0));
        assertEquals(1, store.entries.size());
        PendingEntry entry = store.entries.keySet().iterator().next();
        assertTrue(entry.file.getName().startsWith("ev_"));
        assertEquals("kept", new JSONObject(read(entry.file)).getString("name"));
        // autoFlush already saved the stored entry, so a fresh load finds it.
        assertEquals(1, Dispatcher.instance.storage.load().size());

        // Clearing the instance lets init run again; a missing endpoint, partner list or API key
        // each makes it throw InitException.
        Dispatcher.instance = null;
        assertThrows(InitException.class, () -> Dispatcher.init(app, new DispatcherSettings(null, settings.partners), storageConfig, uploadConfig));
        assertThrows(InitException.class, () -> Dispatcher.init(app, new DispatcherSettings(settings.endpoint, null), storageConfig, uploadConfig));
        assertThrows(InitException.class, () -> Dispatcher.init(app, settings, storageConfig, new UploadConfig(server.url(), null)));
    }

    @Test
    public void stopWaitsForEventsInFlightThenUploadsTheStore() throws Exception {
        init();
        Dispatcher.track(new TrackEvent("a", 2));
        Dispatcher.track(new TrackEvent("b", 2));
        EventStore store = Dispatcher.instance.queue;

        // stop is called while both stored events may still be in flight; isReady stays false
        // until the drain ends.
        Dispatcher.instance.stop();
        assertFalse(Dispatcher.isReady());
        await(() -> done[0]);

        assertTrue(Dispatcher.isReady());
        assertEquals(2, server.bodies.size());
        // After the drain, uploaded entries are gone from memory, from the directory and from the
        // saved entries.
        assertTrue(store.entries.isEmpty());
        assertEquals(0, directory.listFiles().length);
        assertEquals(0, Dispatcher.instance.storage.load().size());
    }

    @Test
    public void restartLoadsFailedEntriesAndRetriesThemAtTheNextEvent() throws Exception {
        // Every upload fails with 500 until the status is reset further down.
        server.status = 500;
        init();
        Dispatcher.track(new TrackEvent("a", 2));
        // one at a time: two files made in the same millisecond share a name
        await(() -> Dispatcher.instance.queue.entries.size() == 1);
        Dispatcher.track(new TrackEvent("b", 2));
        Dispatcher.instance.stop();
        await(() -> done[0]);
        // With status 500, both entries end in state 3, failed.
        for (StoreEntry entry : Dispatcher.instance.queue.entries.values()) {
            assertEquals(3, entry.state);
        }

        done[0] = false;
        server.status = 200;
        // A fresh init loads the two failed entries from the saved file.
        init();
        EventStore store = Dispatcher.instance.queue;
        assertEquals(2, store.entries.size());
        List<PendingEntry> loaded = new ArrayList<>(store.entries.keySet());
        // Deleting b's file leaves an entry whose event is gone; b is not expected to reach the
        // server again.
        CacheStore.deleteFile(loaded.get(1).file);
        Dispatcher.track(new TrackEvent("c", 2));
        // Tracking c makes the store retry failed entries: the count reaches 3 and entry a is back
        // in state 1.
        await(() -> store.entries.size() == 3);
        assertEquals(1, store.entries.get(loaded.get(0)).state);
        Dispatcher.instance.stop();
        await(() -> done[0]);

        assertTrue(store.entries.isEmpty());
        // Four bodies: the two failed first tries, then a retried and c.
        assertEquals(4, server.bodies.size());
        assertEquals("a", name(server.bodies.get(2)));
        assertEquals("c", name(server.bodies.get(3)));
    }

    @Test
    public void uploaderFailsAtOnceWithoutEndpointOrNetworkAndReportsBadStatus() throws Exception {
        List<Exception> errors = new ArrayList<>();
        List<Integer> codes = new ArrayList<>();
        AbstractUploader uploader = new UploadQueueFactory(app, uploadConfig);
        // Every call in this test fails, and pendingCount is already 0 when the callback runs.
        AbstractUploader.Callback callback = (data, success, error, errorCode) -> {
            assertFalse(success);
            assertEquals(0, uploader.pendingCount.get());
            errors.add(error);
            codes.add(errorCode);
        };

        server.status = 503;
        uploader.upload("x".getBytes(), callback);
        await(() -> errors.size() == 1);
        // The non-2xx status becomes the error's message.
        assertEquals("503", errors.get(0).getMessage());

        // A null endpoint and a missing active network both fail synchronously, since errors is
        // checked below without waiting.
        new UploadQueueFactory(app, new UploadConfig(null, "key-1")).upload("x".getBytes(), callback);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        uploader.upload("x".getBytes(), callback);

        assertEquals(3, errors.size());
        assertTrue(errors.get(1) instanceof UploadError);
        assertTrue(errors.get(2) instanceof UploadError);
        assertEquals(List.of(0, 0, 0), codes);
        // Only the first upload reached the server.
        assertEquals(1, server.bodies.size());
        assertThrows(ConfigException.class, () -> new UploadQueueFactory(app, new UploadConfig(server.url(), null)));
    }

    @Test
    public void notificationShowsWhileUploadsAreInFlight() throws Exception {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Slot state 1 shows the notification, and its icon request runs on the transport pool.
        UploadState state = new UploadState(app, new UploadState.Slot(1, android.R.drawable.sym_def_app_icon,
                ServiceLocator.getInstance().getTransport()));
        AbstractUploader uploader = new UploadQueueFactory(app, uploadConfig, state);
        List<Integer> shown = new ArrayList<>();
        AbstractUploader.Callback callback = (data, success, error, errorCode) ->
                shown.add(shadowOf(notifications).size());

        uploader.upload("a".getBytes(), callback);
        uploader.upload("b".getBytes(), callback);
        await(() -> shown.size() == 2);

        // Expected [1, 0]: the notification stays while b is pending, and the last answer's
        // release cancels it before its callback runs.
        assertEquals(List.of(1, 0), shown);
        assertEquals(0, state.count);
    }
}
