package com.pelnenix.bearing.client.eventguide.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Stand-in for the Pubnub messaging service (Pubnub is not rebuilt): a bound service that keeps
 * whether Pubnub would be running or suspended for the app.
 */
public class MessagingService extends Service {

    public class LocalBinder extends Binder {
        public MessagingService getService() {
            return MessagingService.this;
        }
    }

    private boolean pubnubRunning;
    private boolean pubnubSuspended;

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public void startPubnub() {
        pubnubRunning = true;
        pubnubSuspended = false;
    }

    public void stopPubnub() {
        pubnubRunning = false;
    }

    public void suspendPubnub() {
        pubnubSuspended = pubnubRunning;
    }

    public boolean isPubnubRunning() {
        return pubnubRunning && !pubnubSuspended;
    }
}
