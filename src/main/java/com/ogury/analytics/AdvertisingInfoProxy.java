/*
 * A client-side binder proxy for the advertising id service. Each call fills a pooled Parcel with
 * INTERFACE_DESCRIPTOR and arguments, sends a transaction by code, rethrows any exception the
 * remote side recorded, and reads the result. Transaction 1 returns the id string. Transaction 2
 * sends an int hint and returns a flag.
 */
package com.ogury.analytics;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingInfoProxy implements IInterface {
    public static final String INTERFACE_DESCRIPTOR = AdvertisingIdInterface.DESCRIPTOR;
    public IBinder remote;

    public AdvertisingInfoProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    public final IBinder asBinder() {
        return this.remote;
    }

    public String getAdvertisingId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(INTERFACE_DESCRIPTOR);
            this.remote.transact(1, data, reply, 0);
            // Must run before reading the payload: it turns a failure recorded by the service into
            // a local exception.
            reply.readException();
            return reply.readString();
        } finally {
            // Both parcels go back to the pool on every path, including when transact or
            // readException throws.
            reply.recycle();
            data.recycle();
        }
    }

    public boolean isLimitTrackingEnabled(boolean defaultHint) throws RemoteException {
        // The boolean hint is sent as an int, 1 for true and 0 for false. A nonzero reply int is
        // read as true.
        int hint = 1;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(INTERFACE_DESCRIPTOR);
            if (!defaultHint) {
                hint = 0;
            }
            data.writeInt(hint);
            this.remote.transact(2, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
