/*
 * Lays binders end to end and derives every position by walking the list and summing item counts,
 * so each lookup costs one pass over the binders.
 */
package com.pelnenix.bearing.client.global.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Binders shown one after another in the order they were added; a binder's index is its view
 * type.
 */
public class RecyclerViewListBindAdapter extends RecyclerViewDataBindAdapter {

    /**
     * A binder's index here is its view type, and binders are only ever appended, so existing view
     * types stay stable.
     */
    private final List<RecyclerViewDataBinder> binders = new ArrayList<RecyclerViewDataBinder>();

    public void addBinder(RecyclerViewDataBinder binder) {
        binders.add(binder);
        // Refreshes everything, since the row count and the rows' types change.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerViewDataBinder binder : binders) {
            count += binder.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // With binders of 3 and 2 rows, position 4 passes the running total 3 and stops at 5,
        // giving type 1; a position of 5 or more throws.
        int start = 0;
        for (int i = 0; i < binders.size(); i++) {
            start += binders.get(i).getItemCount();
            if (position < start) {
                return i;
            }
        }
        throw new IllegalArgumentException("No binder holds position " + position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends RecyclerViewDataBinder> T getDataBinder(int viewType) {
        return (T) binders.get(viewType);
    }

    @Override
    public int getPosition(RecyclerViewDataBinder binder, int binderPosition) {
        // Adds up the rows of earlier binders, matched by identity: binder 1 of the example above,
        // row 0, is adapter position 3.
        int position = binderPosition;
        for (RecyclerViewDataBinder each : binders) {
            if (each == binder) {
                return position;
            }
            position += each.getItemCount();
        }
        throw new IllegalArgumentException("The binder is not in this adapter");
    }

    @Override
    public int getBinderPosition(int position) {
        // Position 4 lies in binder 1, which starts at 3, so its binder position is 1.
        return position - getPosition(binders.get(getItemViewType(position)), 0);
    }
}
