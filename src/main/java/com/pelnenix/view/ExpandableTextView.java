package com.pelnenix.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnenix.bearing.R;

/**
 * The child TextViews are found in onFinishInflate, so this view only works when inflated from
 * XML. Built in code, both fields stay null.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener
{
    // Number of lines to cap the textview to when collapsed
    private static final int unexpandedNumOfLines = 5;

    // The main TextView in this layout
    protected TextView mainTextContent;
    
    // The TextView toggle to make this view expand/collapse
    protected TextView showMoreIndicator;
    
    // State fields
    private boolean isCollapsed = true;
    private boolean isAnimating;
    
    // Field to save the measured height of the mainTextView while it is collapsed,
    // before it expands.
    private int measuredCollapsedHeight;
    
    
    public ExpandableTextView(Context context)
    {
        super(context);
    }
    
    public ExpandableTextView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }
    
    public ExpandableTextView(Context context, AttributeSet attributeSet, int defStyle)
    {
        super(context, attributeSet, defStyle);
    }
    
    @Override
    public void onClick(View v)
    {
        // Clicks do nothing until collapseIfNeeded has shown the indicator.
        if (showMoreIndicator.getVisibility() != View.VISIBLE)
        {
            return;
        }
        
        // The label shows the state after the toggle: collapsing shows "show more", expanding
        // shows "show less".
        showMoreIndicator.setText(!isCollapsed ? R.string.expandable_text_show_more : R.string.expandable_text_show_less);
        fireExpandCollapseAnimation();
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // Returning true while animating takes every touch away from the children, so the toggle
        // cannot fire again mid-animation.
        return isAnimating;
    }
    
    /**
     * Auto-find references to relevant views
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Find relevant subviews
        findViews();
    }

    /**
     * A method to expose the main TextView so it can be modified externally (i.e. trimming the length of the text, etc)
     * @return mainTextContent
     */
    public TextView getTextView()
    {
        return mainTextContent;
    }

    /**
     * A method to collapse the text at unexpandedNumOfLines if mainTextContent has more than that many lines. This method should be called
     * AFTER the text is initially set.
     */
    public void collapseIfNeeded()
    {
        // getLineCount() is 0 until the text has been laid out, so calling this earlier collapses
        // nothing.
        if(mainTextContent != null
                && mainTextContent.getLineCount() > unexpandedNumOfLines)
        {
            mainTextContent.setMaxLines(unexpandedNumOfLines);
            mainTextContent.setEllipsize(TextUtils.TruncateAt.END);

            if(showMoreIndicator != null)
            {
                showMoreIndicator.setVisibility(VISIBLE);
                showMoreIndicator.setOnClickListener(this);
            }
        }
    }
    
    
    private void fireExpandCollapseAnimation()
    {
        ObjectAnimator oa;
        if (isCollapsed)
        {
            // Taken while collapsed, so this is the height of the five-line view. The collapse
            // animation later returns to it.
            measuredCollapsedHeight = mainTextContent.getHeight();
            // Animating maxLines up to 800 removes the cap, accelerating over 1000 ms.
            oa = ObjectAnimator.ofInt(mainTextContent, "maxLines", 800);
            oa.setDuration(1000);
            oa.setInterpolator(new AccelerateInterpolator(1.5f));
        }
        else
        {
            oa = ObjectAnimator.ofInt(mainTextContent, "height", measuredCollapsedHeight);
            oa.setDuration(500);
        }
        
        oa.addListener(new Animator.AnimatorListener()
        {
            public void onAnimationStart(Animator animator)
            {
                isAnimating = true;
            }
            
            public void onAnimationEnd(Animator animator)
            {
                // isCollapsed still holds the state before the toggle here. If the view was
                // expanded, the five-line cap is restored.
                if (!isCollapsed)
                {
                    mainTextContent.setMaxLines(unexpandedNumOfLines);
                }
                // The flag flips only when the animation ends, so it always matches the state on
                // screen.
                isCollapsed = !isCollapsed;
                isAnimating = false;
            }
            
            public void onAnimationRepeat(Animator animator)
            {
            }
            
            public void onAnimationCancel(Animator animator)
            {
            }
        });
        
        oa.start();
    }
    
    /*
     * Internal Methods
     */
    
    private void findViews()
    {
        mainTextContent = (TextView)findViewById(com.pelnenix.appTNsKg3FqhT.R.id.view_session_detail_description);
        showMoreIndicator = (TextView)findViewById(com.pelnenix.appTNsKg3FqhT.R.id.view_session_detail_show_more);
    }
}
