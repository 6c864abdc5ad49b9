/*
 * Profile-photo flow: promptEditProfilePhoto returns a chooser intent for any image, and the
 * caller passes the picked result to uploadPhotoForResult. That method base64-encodes the file
 * into a JSON body and posts it to the hub's photo endpoint. On success the user row's icon_url is
 * saved and a local broadcast announces the change. Either way the progress dialog is dismissed,
 * but only while an activity is registered, so register and unregister must bracket the host's
 * lifetime.
 */
package com.pelnenix.bearing.client.user;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.file.FilesystemUtil;
import com.pelnenix.bearing.net.httpclient.NetworkQueue;
import com.pelnenix.util.CCLogger;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks a new profile photo and uploads it to the hub; the user's icon becomes the uploaded photo.
 * An upload is tied to the activity registered at the time.
 */
public class ProfilePhotoUploader {

    private static final String TAG = ProfilePhotoUploader.class.getSimpleName();

    /**
     * The registered host, or null; the callbacks check it before they dismiss the dialog.
     */
    private Activity activity;

    /** The progress shown while a photo uploads. */
    public static class UploadProgressDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setMessage(getString(R.string.profile_photo_uploading));
            return dialog;
        }
    }

    public void register(Activity activity) {
        this.activity = activity;
    }

    public void unregister(Activity activity) {
        // The field is cleared only when the same activity is passed, so an older activity's
        // unregister does not undo a newer registration.
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    public Intent promptEditProfilePhoto(Activity activity) {
        return Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), null);
    }

    /**
     * Uploads the photo picked in the result; returns the progress dialog to show, which the upload
     * dismisses when done.
     */
    public DialogFragment uploadPhotoForResult(Intent data, Activity activity) {
        // Created up front so the same instance can be returned to the caller and dismissed from
        // the callbacks.
        final DialogFragment progress = new UploadProgressDialogFragment();
        JSONObject body = new JSONObject();
        // try-with-resources closes the stream; a null data intent throws inside the resource
        // header and lands in the catch below.
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
            body.put("photo", Base64.encodeToString(FilesystemUtil.readAll(in), Base64.NO_WRAP));
        } catch (IOException | JSONException | NullPointerException e) {
            CCLogger.error(TAG, "uploadPhotoForResult", "Unable to read the photo.", e);
        }
        NetworkQueue.CCJsonObjectRequest request = new NetworkQueue.CCJsonObjectRequest(Request.Method.POST,
                "https://" + CompassUriBuilder.getHubBaseUrl() + "/api/v3/users/me/photo", body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The stored user is reloaded and saved whole with the new icon_url; with
                        // no user row, a new row holding only icon_url is inserted.
                        User user = User.getInstance();
                        user.getValues().put("icon_url", response.optString("icon_url"));
                        user.save();
                        finish(progress);
                        // Sent through LocalBroadcastManager, so only in-process receivers
                        // registered for "com.pelnenix.userUpdated" receive it.
                        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext())
                                .sendBroadcast(new Intent("com.pelnenix.userUpdated"));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CCLogger.warn(TAG, "uploadPhotoForResult", "Upload failed: " + error);
                        finish(progress);
                    }
                });
        // The request is tagged with the activity, so the queue can pick out that activity's
        // requests by tag.
        request.setTag(activity);
        NetworkQueue.getInstance().addToRequestQueue(request);
        return progress;
    }

    private void finish(DialogFragment progress) {
        // The dialog is dismissed only while an activity is registered and the dialog has a
        // fragment manager; dismissAllowingStateLoss avoids an exception when the response arrives
        // after the activity saved its state.
        if (activity != null && progress.getFragmentManager() != null) {
            progress.dismissAllowingStateLoss();
        }
    }
}
