/*
 * Holds the bound MessagingService between onServiceConnected and onServiceDisconnected and
 * forwards Pubnub start, stop and suspend calls to it. While no service is bound those calls do
 * nothing; work that needs the service goes into the single pending runnable, which runs once on
 * the next connect.
 */
package com.pelnenix.bearing.client.eventguide.messaging;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The guide's connection to the MessagingService; Pubnub calls made before the service is bound
 * wait in doAfterConnect.
 */
public class MessagingServiceConnection implements ServiceConnection {

    private MessagingService service;
    /**
     * Only one pending runnable: setting another replaces the first, and one set while already
     * connected waits for the next connect.
     */
    private Runnable doAfterConnect;

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // A binder of another type leaves the connection unbound and the runnable pending.
        if (binder instanceof MessagingService.LocalBinder) {
            service = ((MessagingService.LocalBinder) binder).getService();
            if (doAfterConnect != null) {
                doAfterConnect.run();
                // Cleared after running so a later reconnect does not run it again.
                doAfterConnect = null;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    public boolean isConnected() {
        return service != null;
    }

    public void setDoAfterConnect(Runnable doAfterConnect) {
        this.doAfterConnect = doAfterConnect;
    }

    public void startPubnub() {
        if (service != null) {
            service.startPubnub();
        }
    }

    public void stopPubnub() {
        if (service != null) {
            service.stopPubnub();
        }
    }

    public void suspendPubnub() {
        if (service != null) {
            service.suspendPubnub();
        }
    }
}
