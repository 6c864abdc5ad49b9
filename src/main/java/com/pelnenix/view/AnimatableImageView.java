/*
 * Runs an Animatable drawable only while this view is visible, and stops it when the view is
 * hidden, made gone, or given a new drawable. Starting is deferred: the visibility and drawable
 * setters only raise shouldStartAnimationDrawable and request a redraw, and onDraw starts the
 * animation after the image has been drawn.
 */
package com.pelnenix.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * This imageview will automatically stop animating as soon as it is no longer visible. It will restart the animation when the view's
 * visibility changes.
 */
public class AnimatableImageView extends ImageView
{
    /**
     * Pending-start flag. It is raised for a new animatable drawable or when the view becomes
     * visible, and cleared by stopping or once onDraw has started the animation.
     */
    private boolean shouldStartAnimationDrawable;

    public AnimatableImageView(Context context)
    {
        super(context);
    }

    public AnimatableImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AnimatableImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AnimatableImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // In order to start/stop an animation, we have to post an invalidate event.
        // We need to do this b/c super.onDraw() needs to be called in order for
        // us to control the animation.

        if(shouldStartAnimationDrawable
                && getDrawable() instanceof Animatable)
        {
            // Cleared before starting, so each request starts the animation once rather than on
            // every later draw.
            shouldStartAnimationDrawable = false;
            ((Animatable)getDrawable()).start();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);

        // changedView may be an ancestor, not this view; startAnimation still checks this view's
        // own visibility before acting.
        if(visibility != View.GONE && visibility != View.INVISIBLE)
        {
            startAnimation();
        }
        else
        {
            stopAnimation();
        }
    }

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);

        if(visibility != View.GONE && visibility != View.INVISIBLE)
        {
            startAnimation();
        }
        else
        {
            stopAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        // The old animation is stopped before the swap, so it does not keep running after being
        // replaced.
        if(getDrawable() instanceof Animatable)
        {
            ((Animatable) getDrawable()).stop();
            shouldStartAnimationDrawable = false;
        }

        if(drawable instanceof Animatable)
        {
            // Set regardless of visibility, so the next onDraw starts the new animation; while the
            // view is not drawn, the start stays pending.
            shouldStartAnimationDrawable = true;
        }

        super.setImageDrawable(drawable);
    }

    private void startAnimation()
    {
        // Only a view that is itself VISIBLE raises the flag. postInvalidate, which may be called
        // from any thread, schedules the onDraw that consumes it.
        if(this.getVisibility() == View.VISIBLE)
        {
            shouldStartAnimationDrawable = true;
            postInvalidate();
        }
    }

    private void stopAnimation()
    {
        shouldStartAnimationDrawable = false;

        if(getDrawable() instanceof Animatable)
        {
            ((Animatable)getDrawable()).stop();
        }

        // Schedules a redraw after stopping so the view repaints with the stopped drawable.
        postInvalidate();
    }
}
