/*
 * Tints a button's background and its left drawable with colours given as resource ids.
 */
package com.pelnenix.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A material button whose background and left drawable take colours given as resources.
 */
public class StyledMaterialButton extends AppCompatButton {

    public StyledMaterialButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /** Tints the left drawable (set in the layout). */
    public void setStyledDrawableLeft(int colorId) {
        // Needs a left drawable from the layout, or index 0 is null; mutate keeps the tint off
        // other views that share the same drawable.
        getCompoundDrawables()[0].mutate().setColorFilter(getResources().getColor(colorId), PorterDuff.Mode.SRC_ATOP);
    }

    public void setStyledBackgroundColor(int colorId) {
        // A tint list colours the existing background rather than replacing it.
        setSupportBackgroundTintList(ColorStateList.valueOf(getResources().getColor(colorId)));
    }
}
