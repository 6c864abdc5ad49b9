/*
 * Treats the presence of one stored access token as being signed in. Login is handed to Navigator,
 * which opens the accounts page. logOut clears the token, deletes the User instance, and then
 * calls its delegate on the same thread.
 */
package com.pelnenix.bearing.client.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigator.Navigator;

/**
 * The signed-in state: the user's access token, kept in the "authentication" preferences. Signing
 * in itself happens on the accounts server's login page.
 */
public class AuthenticationHelper {

    private static SharedPreferences preferences() {
        return ApplicationDelegate.getContext().getSharedPreferences("authentication", Context.MODE_PRIVATE);
    }

    public static String getLocalAccessToken() {
        return preferences().getString("access_token", null);
    }

    public static boolean isAuthenticated() {
        // Any stored string, even an empty one, counts as signed in; only a missing key gives
        // false.
        return getLocalAccessToken() != null;
    }

    /** Opens the accounts server's login page. */
    public static void redirectToLoginPage(Context context) {
        Navigator.getInstance().openUrl("https://" + CompassUriBuilder.getAccountAuthBaseUrl() + "/login", context);
    }

    /** Ends the session: forgets the token and the user, then tells the delegate. */
    public static void logOut(Context context, CleanupLogoutTaskDelegate delegate) {
        // commit writes synchronously, so isAuthenticated is already false before the user is
        // deleted and the delegate is told. The context parameter is not used.
        preferences().edit().remove("access_token").commit();
        User.getInstance().delete();
        delegate.cleanupFinished();
    }
}
