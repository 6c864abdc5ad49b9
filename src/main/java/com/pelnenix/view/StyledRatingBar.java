/*
 * Colours a rating bar's stars by whether the user has rated: the highlight colour for the user's
 * own rating, grey otherwise.
 */
package com.pelnenix.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatRatingBar;
import android.util.AttributeSet;

import com.pelnenix.appTNsKg3FqhT.R;

/**
 * A rating bar that shows the user's own rating in the highlight colour and an average in grey.
 */
public class StyledRatingBar extends AppCompatRatingBar {

    public StyledRatingBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Only the progress tint changes; this never sets the rating value.
     */
    public void setHasRated(boolean hasRated) {
        setProgressTintList(ColorStateList.valueOf(getResources().getColor(hasRated ? R.color.button_highlight : R.color.cc_medium_grey)));
    }
}
