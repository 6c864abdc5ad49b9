/*
 * Headless fragment that sends the user to the login page through AuthenticationHelper, with its
 * host activity as the context.
 */
package com.pelnenix.bearing.client.navigator.access;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelnenix.bearing.client.account.AuthenticationHelper;

/**
 * Headless fragment of the guide activity ("access_handler") that sends a user who lacks access
 * to the login page.
 */
public class AccessHandler extends Fragment {

    /**
     * Opens the login page; the return URL, when given, is where the login page sends the user back.
     */
    public void redirectToLoginPage(boolean finishActivity, String returnUrl, String tableName, Bundle extras) {
        // The fragment must be attached, since getActivity supplies the activity; when asked, that
        // activity is finished after the redirect has been started.
        AuthenticationHelper.redirectToLoginPage(getActivity());
        if (finishActivity) {
            getActivity().finish();
        }
    }
}
