/*
 * Defines the download jobs a sync runs, which can report completion through a Messenger and be
 * interrupted.
 */
package com.pelnenix.bearing.client.eventguide.sync.downsync;

import android.os.Messenger;

/**
 * A download job of the sync: sync(Messenger) also tells the messenger when the job is done;
 * interrupt() asks a running job to stop.
 */
public interface ISyncTask {

    /**
     * Runs the job without reporting back; it may end with InterruptedException.
     */
    void sync() throws InterruptedException;

    void sync(Messenger callback) throws InterruptedException;

    void interrupt();
}
