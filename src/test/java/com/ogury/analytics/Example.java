/*
 * Drives the library end to end against a local IngestServer and prints what happens instead of
 * asserting it. Four events go through Dispatcher, which is then stopped. A config and an events
 * file are written where OguryAnalytics's storage reads them, and then uploadEvents runs. An
 * advertising-id Binder is registered with Robolectric before AdvertisingInfoFetcher runs. Each
 * step waits through Fixtures.await, which also drains the main looper, so background callbacks
 * land before the next print. The server's bodies are printed last, so they include uploads from
 * every step.
 */
package com.ogury.analytics;

import static com.ogury.analytics.Fixtures.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.ogury.analytics.stubs.AdvertisingIdService;
import com.ogury.analytics.stubs.IngestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * The host app's part, run under Robolectric: README's example command. It asserts nothing and
 * is left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IngestServer server = new IngestServer();
        System.out.println("stand-in server at " + server.url());

        OguryAnalytics analytics = OguryAnalytics.getInstance(app);
        System.out.println("OguryAnalytics context: " + analytics.context.getPackageName());

        Dispatcher.init(app,
                new DispatcherSettings(new TaskExecutor(), List.of(new Partner(1, 1), new Partner(2, 0))),
                new StorageConfig("store", new File(app.getFilesDir(), "events"), "ev_", ".dat", true),
                new UploadConfig(server.url(), "app-key"));
        boolean[] stopped = new boolean[1];
        // The listener is set before any event is tracked so the stop callback cannot be missed;
        // the one-element array lets the lambda write a flag the test thread can read.
        Dispatcher.instance.listener = () -> stopped[0] = true;
        Dispatcher.track(new TrackEvent("app_open", 1));
        Dispatcher.track(new TrackEvent("level_up", 2));
        Dispatcher.track(new TrackEvent("purchase", 2));
        Dispatcher.track(new TrackEvent("lost", 9));
        // The counts below are only read once no dispatch work is in flight, otherwise they would
        // depend on thread timing.
        await(() -> Dispatcher.instance.activeCount == 0);
        System.out.println("tracked 4 events; stored entries: " + Dispatcher.instance.queue.entries.size()
                + "; uploads received: " + server.bodies.size());
        Dispatcher.instance.stop();
        await(() -> stopped[0]);
        System.out.println("dispatcher stopped, ready: " + Dispatcher.isReady()
                + "; stored entries left: " + Dispatcher.instance.queue.entries.size());

        RemoteConfig.RemoteConfigBuilder builder = new RemoteConfig.RemoteConfigBuilder();
        builder.config.consentString = "consent";
        builder.config.endpointUrl = server.url();
        builder.config.apiKey = "app-key";
        // Unlike Fixtures.config, no expiresAt is set here, so the saved config keeps whatever
        // default the builder leaves.
        CacheStore.writeFile(analytics.storage.getConfigFile(),
                new VersionedPayload(app).toJson(builder.build()).toString().getBytes());
        CacheStore.writeFile(analytics.storage.getEventsFile(), "{\"cached\":true}".getBytes());
        analytics.uploadEvents(50, false);
        EventUploader uploader = EventUploader.getInstance(app);
        // Both conditions are needed: the config must have been loaded and the upload the load
        // started must have finished before the events file is checked.
        await(() -> analytics.storage.remoteConfig != null && !uploader.isActive());
        System.out.println("uploadEvents: config endpoint " + analytics.storage.remoteConfig.endpointUrl
                + ", events file left: " + analytics.storage.getEventsFile().exists());

        PackageInfo play = new PackageInfo();
        play.packageName = AdvertisingInfoFetcher.GMS_PACKAGE;
        // The package manager has to list the Play services package as installed before the
        // fetcher runs.
        shadowOf(app.getPackageManager()).installPackage(play);
        // The Intent must match the one the fetcher binds with, in both action and package, or
        // Robolectric has no Binder to hand back for it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(AdvertisingInfoFetcher.SERVICE_ACTION).setPackage(AdvertisingInfoFetcher.SERVICE_PACKAGE),
                new ComponentName(AdvertisingInfoFetcher.SERVICE_PACKAGE, "AdvertisingIdService"),
                new AdvertisingIdService("38400000-8cf0-11bd-b23e-10b96e40000d", false));
        AdvertisingInfo[] info = new AdvertisingInfo[1];
        new AdvertisingInfoFetcher(app).execute(new Request(), false, new AdvertisingInfoFetcher.FetchCallback() {
            @Override
            public void onError(AdvertisingInfoFetcher fetcher, Exception exception, int code) {
                System.out.println("advertising id error " + code);
            }

            @Override
            public void onSuccess(AdvertisingInfoFetcher fetcher, AdvertisingInfo result) {
                info[0] = result;
            }
        });
        await(() -> info[0] != null);
        System.out.println("advertising id: " + info[0].id + ", limit tracking: " + info[0].limitTracking);

        // The server handler appends to apiKeys and bodies together, so index i pairs a key with
        // its body.
        for (int i = 0; i < server.bodies.size(); i++) {
            System.out.println("server received [" + server.apiKeys.get(i) + "] " + new String(server.bodies.get(i)));
        }
        server.stop();
    }
}
