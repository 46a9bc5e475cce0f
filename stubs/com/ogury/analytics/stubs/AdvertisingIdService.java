package com.ogury.analytics.stubs;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the Play services advertising-id service: a Binder that answers transaction 1
 * with its id and transaction 2 with its limit-tracking flag. Register it with Robolectric for
 * the service intent.
 */
public class AdvertisingIdService extends Binder {
    public static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public final String id;
    public final boolean limitTracking;

    public AdvertisingIdService(String id, boolean limitTracking) {
        this.id = id;
        this.limitTracking = limitTracking;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        data.enforceInterface(DESCRIPTOR);
        // The real advertising-id service reads a boolean argument in transaction 2. This stub
        // never reads anything after the interface token.
        switch (code) {
            case 1:
                reply.writeNoException();
                reply.writeString(id);
                return true;
            case 2:
                reply.writeNoException();
                reply.writeInt(limitTracking ? 1 : 0);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
