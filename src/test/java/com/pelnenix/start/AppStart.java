/*
 * Runs the guide once outside the test suite. The system properties features, event, eventName and
 * url choose the flags, the selected event and the start URL, each with a default. After idling
 * the main looper, it prints the visible texts of the window and of every dialog shown, then draws
 * the window into target/screen.png. Native graphics mode is what lets the drawing produce real
 * pixels.
 */
package com.pelnenix.start;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.widget.EventGuideActivity;
import com.pelnenix.testing.TestSupport;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start (README): selects the given event, as the event directory would, and opens the
 * launcher for the given nx:// URL with the stand-in server running; prints the screen's texts (and
 * those of the alerts it showed) and saves it as target/screen.png. Not one of the tests: run it
 * with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        // Features are given separated by commas; game alone is the default.
        TestSupport.enableFeatures(System.getProperty("features", "game").split(","));
        Event event = new Event();
        event.getValues().put("oid", System.getProperty("event", "demo-event"));
        event.getValues().put("name", System.getProperty("eventName", "Demo event"));
        event.save();
        // The event is selected as the event directory would select it, so the guide opens with it
        // as the active event.
        Event.setSelectedEvent(event.getOid());

        EventGuideActivity activity = Robolectric.buildActivity(EventGuideActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("url", "nx://game")))).setup().get();
        // Each idle sleeps 5 ms, so the 300 passes take at least 1.5 s, which leaves time for
        // server answers and posted work to reach the screen.
        for (int i = 0; i < 300; i++) {
            TestSupport.idleMain();
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            printTexts(dialog.getWindow().getDecorView());
        }
        // The bitmap matches the laid-out window; a window that was never laid out has zero width,
        // and createBitmap throws IllegalArgumentException for that.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved as target/screen.png");
    }

    /**
     * Skips a view that is not visible together with all its children, and prints only non-empty
     * texts, one per line, depth-first.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
