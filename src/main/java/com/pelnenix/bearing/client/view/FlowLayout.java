/*
 * A ViewGroup that places children left to right and wraps to a new row when the next child would
 * pass the right padding. The same place pass runs for measuring and for layout, so both agree on
 * positions.
 */
package com.pelnenix.bearing.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, starting a new row where the next child doesn't fit.
 */
public class FlowLayout extends ViewGroup {

    /**
     * Constructor used when the layout is inflated from XML.
     */
    public FlowLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always takes the full width it is offered, whatever the mode of the width spec.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height of all rows is fitted to the height spec; for example, under EXACTLY the
        // spec's size wins.
        setMeasuredDimension(width, resolveSize(place(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the sizes from the last onMeasure; children are not measured again here.
        place(r - l, true);
    }

    /** Measures (or lays out) the children in rows; returns the height they take. */
    private int place(int width, boolean layout) {
        // x and y track where the next child starts, inside the padding.
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!layout) {
                // Each child may be as wide as the whole view, and as tall as it likes.
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
            // A child wider than a row still goes on a row of its own, because a row is never
            // broken when it is still empty.
            if (x + child.getMeasuredWidth() > width - getPaddingRight() && x > getPaddingLeft()) {
                x = getPaddingLeft();
                // For example, in a 300-wide view with no padding, children 120, 120 and 100 wide
                // fill x to 240, and the third wraps because 240 + 100 > 300.
                y += rowHeight;
                rowHeight = 0;
            }
            if (layout) {
                // Children are placed at the row top; a shorter child is not centred in a taller
                // row.
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            }
            x += child.getMeasuredWidth();
            // The row's height is that of its tallest child so far.
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // With the example's heights 40, 50 and 30, the first row takes 50, the second 30, and the
        // view needs 80 plus the bottom padding.
        return y + rowHeight + getPaddingBottom();
    }
}
