/*
 * Robolectric tests of three custom views, each built in an activity with attributes from
 * Robolectric's attribute-set builder. CustomToggleButton must tint its top drawable by its
 * checked state. AnimatableImageView must run its AnimationDrawable only after being drawn while
 * visible. ImageCardLayout must fit its image above its description. The card test drives measure
 * and layout by hand with exact sizes, so every expected edge is plain arithmetic on those sizes.
 */
package com.pelnenix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelnenix.appTNsKg3FqhT.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * JUnit makes a new test object for each test method, so each test gets its own created,
     * started and resumed activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void toggleButtonTintsItsTopDrawableByState() {
        // drawableTop becomes the button's top compound drawable, which is element 1 of
        // getCompoundDrawables (left, top, right, bottom).
        CustomToggleButton button = new CustomToggleButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.drawableTop, "@drawable/icon_checkin_active").build());
        // Checking true and then false shows that the tint and the selected state follow each
        // change, not only the first one.
        for (boolean checked : new boolean[]{true, false}) {
            button.setCheckedState(checked);
            assertEquals(checked, button.isSelected());
            int color = activity.getColor(checked ? R.color.list_section_header_base : R.color.cc_dark_grey);
            assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP), button.getCompoundDrawables()[1].getColorFilter());
        }
    }

    @Test
    public void animatableImageViewAnimatesOnlyWhileShown() {
        FrameLayout parent = new FrameLayout(activity);
        AnimatableImageView view = new AnimatableImageView(activity, Robolectric.buildAttributeSet().build());
        parent.addView(view);
        // The view sits under a parent in the activity's content, so the parent's visibility
        // changes reach it.
        activity.setContentView(parent);
        AnimationDrawable animation = new AnimationDrawable();
        animation.addFrame(new ColorDrawable(Color.RED), 100);
        animation.addFrame(new ColorDrawable(Color.BLUE), 100);
        view.setImageDrawable(animation);
        // Setting the drawable alone must not start it; the run begins at the first draw.
        assertFalse(animation.isRunning());
        Canvas canvas = new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        assertTrue(animation.isRunning());
        // Only the parent is hidden, so the view must react to a visibility change of an ancestor,
        // not just its own.
        parent.setVisibility(View.GONE);
        assertFalse(animation.isRunning());
        parent.setVisibility(View.VISIBLE);
        // The view is drawn again before the check, so the test does not say whether showing the
        // parent alone restarts the animation.
        view.draw(canvas);
        assertTrue(animation.isRunning());
    }

    @Test
    public void imageCardShrinksTheImageAndKeepsTheDescriptionInside() {
        ImageCardLayout card = new ImageCardLayout(activity, Robolectric.buildAttributeSet().build());
        card.onFinishInflate(); // as LayoutInflater does once the card's element is inflated
        ShapeDrawable image = new ShapeDrawable();
        // Worked sizes: the card is 200 by 350 and the description 100 high, so the image, 300
        // high at its own size, is shrunk to the 250 left above the description, which starts at
        // 250.
        image.setIntrinsicWidth(100);
        image.setIntrinsicHeight(300);
        card.imageView.setImageDrawable(image);
        card.cardDescription.addView(new View(activity), new LinearLayout.LayoutParams(200, 100));
        card.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(350, MeasureSpec.EXACTLY));
        card.layout(0, 0, 200, 350);
        assertEquals(250, card.imageView.getBottom());
        assertEquals(250, card.cardDescription.getTop());
        // laid out shorter than measured: the description is pinned to the bottom edge
        card.layout(0, 0, 200, 250);
        // With the card laid out 250 high, the description's top is 250 − 100 = 150, above the 250
        // it had when the layout matched the measure.
        assertEquals(150, card.cardDescription.getTop());
        // lower in its parent: the children keep the card's own coordinates
        card.layout(0, 100, 200, 450);
        assertEquals(0, card.imageView.getTop());
        assertEquals(250, card.cardDescription.getTop());
        // a description taller than the card leaves the image no height
        card.cardDescription.getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(200, 400));
        // New layout params take effect only at the next measure, so the card is measured again
        // before the check.
        card.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(350, MeasureSpec.EXACTLY));
        assertEquals(0, card.imageView.getMeasuredHeight());
    }
}
