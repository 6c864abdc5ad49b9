/*
 * A Button whose selected state and top compound drawable tint are changed together by
 * setCheckedState.
 */
package com.pelnenix.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.pelnenix.appTNsKg3FqhT.R;

public class CustomToggleButton extends Button
{
    public CustomToggleButton(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }
    
    /**
     * Sets toggle button state and updates image color to reflect state
     * @param isChecked whether the button is checked
     */
    public void setCheckedState(boolean isChecked)
    {
        setSelected(isChecked);

        // Index 1 of getCompoundDrawables is the top drawable; it must be set, because a missing
        // one is null here.
        Drawable[] drawable = getCompoundDrawables();
        if (isChecked)
        {
            // SRC_ATOP paints the color over the drawable's opaque pixels, so the icon keeps its
            // shape.
            drawable[1]
                    .setColorFilter(getResources().getColor(R.color.list_section_header_base), PorterDuff.Mode.SRC_ATOP);
        }
        else
        {
            drawable[1].setColorFilter(getResources().getColor(R.color.cc_dark_grey), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
