/*
 * Turns the asynchronous bind callback into a blocking call. onServiceConnected puts the binder
 * into a one-slot queue, and takeBinder waits on another thread until it arrives.
 */
package com.ogury.analytics;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

public final class BlockingServiceConnection implements ServiceConnection {
    /**
     * Capacity 1 means a second connection arriving before the first binder is taken blocks put on
     * the callback thread.
     */
    public LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);
    public boolean consumed = false;

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            this.binderQueue.put(iBinder);
        } catch (InterruptedException e) {
        }
    }

    public final void onServiceDisconnected(ComponentName componentName) {
    }

    // Blocks until the service is connected; may only be called once.
    public final IBinder takeBinder() throws InterruptedException {
        if (this.consumed) {
            throw new IllegalStateException();
        }
        // The flag is set before waiting, so a call interrupted while waiting still counts as the
        // single allowed use.
        this.consumed = true;
        return this.binderQueue.take();
    }
}
