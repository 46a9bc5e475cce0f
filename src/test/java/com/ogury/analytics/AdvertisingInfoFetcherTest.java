/*
 * Robolectric tests of AdvertisingInfoFetcher. Each fetch runs on a fresh Request, and a callback
 * records either the error code or the AdvertisingInfo. The tests cover the id derived from
 * installed system apps, the id read from secure settings on one manufacturer and model, and the
 * id answered over a bound binder service, each with its fallback.
 */
package com.ogury.analytics;

import static com.ogury.analytics.Fixtures.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;

import com.ogury.analytics.stubs.AdvertisingIdService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingInfoFetcherTest extends Fixtures {
    /**
     * Gets one item per fetch: an Integer error code or an AdvertisingInfo.
     */
    private final List<Object> results = new ArrayList<>();
    private final AdvertisingInfoFetcher.FetchCallback callback = new AdvertisingInfoFetcher.FetchCallback() {
        @Override
        public void onError(AdvertisingInfoFetcher fetcher, Exception exception, int code) {
            results.add(code);
        }

        @Override
        public void onSuccess(AdvertisingInfoFetcher fetcher, AdvertisingInfo info) {
            results.add(info);
        }
    };

    /**
     * If the single result is an error code instead of info, the cast fails with
     * ClassCastException.
     */
    private AdvertisingInfo fetch() throws Exception {
        results.clear();
        new AdvertisingInfoFetcher(app).execute(new Request(), false, callback);
        await(() -> results.size() == 1);
        return (AdvertisingInfo) results.get(0);
    }

    /**
     * Registers a package with the shadow PackageManager; system sets FLAG_SYSTEM, and installTime
     * becomes firstInstallTime.
     */
    private void install(String packageName, boolean system, long installTime) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.firstInstallTime = installTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Makes binding the fetcher's action-plus-package intent connect to the given binder.
     */
    private void bind(IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(AdvertisingInfoFetcher.SERVICE_ACTION).setPackage(AdvertisingInfoFetcher.SERVICE_PACKAGE),
                new ComponentName(AdvertisingInfoFetcher.SERVICE_PACKAGE, "AdvertisingIdService"), binder);
    }

    @Test
    public void derivedIdComesFromTheFirstSystemAppOrFallsBack() throws Exception {
        assertEquals(AdvertisingInfoFetcher.FALLBACK_ID, fetch().id);

        install("com.zeta.system", true, 999L);
        install("com.alpha.system", true, 1234L);
        install("com.aaa.user", false, 5L);
        // The expected id comes from com.alpha.system. The user app is skipped even though its
        // name sorts first, and of the two system apps, the one named earlier wins although it was
        // installed later.
        AdvertisingInfo info = fetch();

        // The derived id is the name-based UUID of the install time written as decimal text, here
        // the bytes of "1234".
        assertEquals(UUID.nameUUIDFromBytes("1234".getBytes()).toString(), info.id);
        assertTrue(info.derived);
        // A null callback is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new AdvertisingInfoFetcher(app).execute(new Request(), false, null));
        // A shut-down Request rejects the task, and error code 0 is reported before execute
        // returns.
        Request stopped = new Request();
        stopped.service.shutdown();
        results.clear();
        new AdvertisingInfoFetcher(app).execute(stopped, false, callback);
        assertEquals(List.of(0), results);
    }

    @Test
    public void amazonDevicesReadTheSecureSettings() throws Exception {
        // Sets the manufacturer and model that lead the fetcher to secure settings; without those
        // settings, it still falls back.
        ShadowBuild.setManufacturer("Amazon");
        ShadowBuild.setModel("KFTRWI");
        assertEquals(AdvertisingInfoFetcher.FALLBACK_ID, fetch().id);

        Settings.Secure.putString(app.getContentResolver(), AdvertisingInfoFetcher.AD_ID_SETTING_KEY, "amazon-id");
        Settings.Secure.putInt(app.getContentResolver(), AdvertisingInfoFetcher.LIMIT_TRACKING_SETTING_KEY, 1);
        AdvertisingInfo info = fetch();

        assertEquals("amazon-id", info.id);
        assertTrue(info.limitTracking);
        assertFalse(info.derived);
    }

    @Test
    public void playServicesAnswerOverTheBinderAndRemoteErrorsFallBack() throws Exception {
        // Installing GMS_PACKAGE routes the fetch through the bound service, which answers with a
        // fixed id and limit flag.
        install(AdvertisingInfoFetcher.GMS_PACKAGE, false, 1L);
        bind(new AdvertisingIdService("play-id", true));
        AdvertisingInfo info = fetch();
        assertEquals("play-id", info.id);
        assertTrue(info.limitTracking);
        assertFalse(info.derived);

        // Every transaction on this binder throws RemoteException; the fetcher is expected to fall
        // back rather than report an error.
        bind(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                throw new RemoteException();
            }
        });
        assertEquals(AdvertisingInfoFetcher.FALLBACK_ID, fetch().id);
        // Both the good fetch and the failing fetch unbound their connection.
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
    }
}
