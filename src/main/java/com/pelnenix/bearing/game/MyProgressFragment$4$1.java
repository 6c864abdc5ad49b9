package com.pelnenix.bearing.game;

import android.view.View;

import com.pelnenix.bearing.widget.MenuItemSelectionHandler;

/**
 * Click handler that starts a log-in through the hosting activity.
 */
class MyProgressFragment$4$1 implements View.OnClickListener {
    final MyProgressFragment$4 this$1;

    MyProgressFragment$4$1(MyProgressFragment$4 outer) {
        this.this$1 = outer;
    }

    @Override
    public void onClick(View v) {
        // Does nothing when the fragment is detached (null activity) or the activity lacks
        // MenuItemSelectionActions.
        if(this.this$1.this$0.getActivity() instanceof MenuItemSelectionHandler.MenuItemSelectionActions) {
            ((MenuItemSelectionHandler.MenuItemSelectionActions)this.this$1.this$0.getActivity()).logIn();
        }

    }
}
