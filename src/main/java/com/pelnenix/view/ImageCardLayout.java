package com.pelnenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnenix.appTNsKg3FqhT.R;

/**
 * Custom layout for Image Cards that places the card description below the image view and keeps the description
 * inside the bounds of the layout, shrinking the image view when both together are taller than the layout.
 */
public class ImageCardLayout extends LinearLayout
{
    /**
     * Assigned in onFinishInflate. onMeasure and onLayout dereference them, so they must be found
     * by then.
     */
    LinearLayout cardDescription;
    ImageView imageView;

    public ImageCardLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.custom_image_card_layout, this, true);
    }

    public ImageCardLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.custom_image_card_layout, this, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // super runs first so getMeasuredHeight() holds this layout's own height, which is used as
        // the bound below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Measures the children
        measureChildWithMargins(imageView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(cardDescription, widthMeasureSpec, 0, heightMeasureSpec, 0);

        final int cardDescriptionHeight = cardDescription.getMeasuredHeight();
        final int imageViewHeight = imageView.getMeasuredHeight();

        if(imageViewHeight + cardDescriptionHeight > getMeasuredHeight())
        {
            // The imageView + cardDescription are taller than this card's default measured height.

            // Re-measure the image view with its height capped at this card's height minus the description's height.
            int newHeight = Math.max(0, getMeasuredHeight() - cardDescriptionHeight);
            int heightMeasureSpecForImageView = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.AT_MOST);

            imageView.measure(widthMeasureSpec, heightMeasureSpecForImageView);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Self-calculate the top of the image layout
        int imageViewHeight = imageView.getMeasuredHeight();
        // Children are placed by hand, in this card's own coordinates: the image at the top across
        // the full width, followed by the description.
        imageView.layout(0, 0, r - l, imageViewHeight);

        final int cardDescriptionHeight = cardDescription.getMeasuredHeight();
        int paneTop = imageViewHeight;

        // Pins the description to the bottom edge if it would overflow. Example: t 0, b 350, image
        // 300, description 100 gives a paneTop of 250, overlapping the image by 50.
        if(paneTop > b - t - cardDescriptionHeight)
        {
            paneTop = b - t - cardDescriptionHeight;
        }

        int paneBottom = paneTop + cardDescriptionHeight;
        cardDescription.layout(0, paneTop, r - l, paneBottom);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        cardDescription = (LinearLayout)findViewById(R.id.card_description_container);
        imageView = (ImageView)findViewById(R.id.imageView);
    }
}
