/*
 * Callback that AuthenticationHelper.logOut calls once the token and user are removed.
 */
package com.pelnenix.bearing.client.account;

/**
 * Told when the log-out cleanup has finished.
 */
public interface CleanupLogoutTaskDelegate {
    void cleanupFinished();
}
