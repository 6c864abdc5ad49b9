package com.pelnenix.bearing.game;

import android.view.View;

import com.pelnenix.bearing.client.account.AuthenticationHelper;

/**
 * Shows the log-in button to an anonymous user only.
 */
class MyProgressFragment$4 implements Runnable {
    final MyProgressFragment this$0;

    MyProgressFragment$4(MyProgressFragment outer) {
        this.this$0 = outer;
    }

    @Override
    public void run() {
        if (AuthenticationHelper.isAuthenticated()) {
            this$0.logInButton.setVisibility(View.GONE);
        } else {
            this$0.logInButton.setVisibility(View.VISIBLE);
            this$0.logInButton.setOnClickListener(new MyProgressFragment$4$1(this));
        }
    }
}
