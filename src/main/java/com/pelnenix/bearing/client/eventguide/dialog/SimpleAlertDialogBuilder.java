/*
 * Collects display options through setters; show then builds a title-less Dialog whose content is
 * a horizontal LinearLayout of an optional icon and the message, sized in dp from the display
 * density. Placement chooses the window gravity, the game flag swaps the background and text
 * colours, and a periodic alert posts its own dismissal on the main looper. A separate static
 * helper shows a standard connectivity alert.
 */
package com.pelnenix.bearing.client.eventguide.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnenix.bearing.R;

/**
 * Builds a small alert: an optional icon beside a message, at the top or the centre of the screen.
 * A periodic alert closes itself after a few seconds; a game alert has the highlight colour.
 */
public class SimpleAlertDialogBuilder {

    public enum SimpleAlertDialogPlacement {
        TOP,
        CENTER
    }

    /**
     * In milliseconds; used as the postDelayed delay.
     */
    private static final long PERIODIC_DISPLAY_TIME = 3000;

    private final Activity activity;
    private final SimpleAlertDialogPlacement placement;
    private boolean periodic;
    private boolean gameAlert;
    private String message;
    /**
     * 0 means no icon, which is also the default.
     */
    private int iconResId;
    private String iconContentDescription;
    private boolean smallIcon;

    public SimpleAlertDialogBuilder(Activity activity, SimpleAlertDialogPlacement placement) {
        this.activity = activity;
        this.placement = placement;
    }

    public void setAsPeriodicAlert(boolean periodic) {
        this.periodic = periodic;
    }

    public void setAsGameAlert(boolean gameAlert) {
        this.gameAlert = gameAlert;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setIconContentDescription(String description) {
        this.iconContentDescription = description;
    }

    public void setSmallIcon(boolean smallIcon) {
        this.smallIcon = smallIcon;
    }

    /**
     * Setters must be called before show. Each call builds and shows a new Dialog and returns it,
     * so the caller can dismiss it early.
     */
    public Dialog show() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // dp scales by density; for example, 12 at density 2.0 gives 24 px of padding on every
        // side.
        int padding = dp(12);
        layout.setPadding(padding, padding, padding, padding);
        // Game alerts use button_highlight behind white text; others use cc_white behind
        // cc_dark_grey text.
        layout.setBackgroundColor(activity.getResources().getColor(gameAlert ? R.color.button_highlight : R.color.cc_white));
        if (iconResId != 0) {
            ImageView icon = new ImageView(activity);
            icon.setImageResource(iconResId);
            icon.setContentDescription(iconContentDescription);
            // The icon is a square of 24dp or 48dp; for example, 48dp at density 3.0 gives 144 px.
            int size = dp(smallIcon ? 24 : 48);
            layout.addView(icon, new LinearLayout.LayoutParams(size, size));
        }
        TextView text = new TextView(activity);
        text.setText(message);
        // Left padding only, to set the text off from the icon; the gap stays even when there is
        // no icon.
        text.setPadding(padding, 0, 0, 0);
        text.setTextColor(gameAlert ? Color.WHITE : activity.getResources().getColor(R.color.cc_dark_grey));
        layout.addView(text);

        final Dialog dialog = new Dialog(activity);
        // requestWindowFeature must run before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // Window gravity places the dialog: TOP pins it to the top of the screen, and anything
        // else centres it.
        dialog.getWindow().setGravity(placement == SimpleAlertDialogPlacement.TOP ? Gravity.TOP : Gravity.CENTER);
        dialog.show();
        // The main-looper Handler runs the dismissal on the UI thread; the isShowing check skips a
        // dialog the user or caller already closed.
        if (periodic) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }, PERIODIC_DISPLAY_TIME);
        }
        return dialog;
    }

    private int dp(int value) {
        // Math.round gives the nearest pixel; for example, 24 at density 1.5 gives 36, and 12 at
        // 1.33 gives 15.96, rounded to 16.
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    /** Tells the user that the app can't reach the network. */
    public static void showCheckConnectivityDialog(Activity activity) {
        // The null listener means OK only closes the alert.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.check_connectivity_title)
                .setMessage(R.string.check_connectivity_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
