/*
 * Alert dialog that inflates the layout given to setView and presets its rating bar from the
 * Bundle's "rating" before building.
 */
package com.pelnenix.bearing.client.eventguide.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import com.pelnenix.bearing.R;

/**
 * An alert dialog showing a rating bar (view_session_detail_main_ratingbar_dialog of its view),
 * preset to the "rating" argument.
 */
public class RatingBarAlertDialogFragment extends AlertDialogFragment {

    private int layoutId;

    /**
     * Must be set before showing, and the layout must contain the rating bar id read in
     * onCreateDialog.
     */
    public void setView(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A Bundle must be set through setArguments(Bundle); a missing "rating" key reads as 0.
        View view = View.inflate(getActivity(), layoutId, null);
        ((RatingBar) view.findViewById(R.id.view_session_detail_main_ratingbar_dialog)).setRating(getArguments().getInt("rating"));
        return builder().setView(view).create();
    }
}
