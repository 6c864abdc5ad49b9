/*
 * Sends a sync task's completion message back to whoever passed a Messenger.
 */
package com.pelnenix.bearing.client.eventguide.sync.downsync;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.pelnenix.util.CCLogger;

/**
 * What the sync tasks share.
 */
public class SyncTaskHelper {

    private static final String TAG = SyncTaskHelper.class.getSimpleName();

    /**
     * Tells the caller's messenger, if any, that the task is done: a message whose obj is the task.
     */
    public static void sendDoneMessage(ISyncTask task, Messenger replyTo) {
        if (replyTo != null) {
            // Message.obtain takes a pooled message; the task itself rides in obj so the handler
            // can tell which job finished.
            Message message = Message.obtain();
            message.obj = task;
            try {
                replyTo.send(message);
            } catch (RemoteException e) {
                // A RemoteException, as when the receiving side is gone, is logged and not
                // rethrown, so the task still ends normally.
                CCLogger.error(TAG, "sendDoneMessage", "Unable to send the done message.", e);
            }
        }
    }
}
