/*
 * Shows one photo-section row that switches between a spinner, an empty state and a grid of
 * thumbnails. bindViewHolder picks the state from isLoading and the model's photo count, and
 * setLoading and setPhotos change those inputs and then call notifyBinderDataSetChanged.
 * Thumbnails are laid out in a posted task, so the grid's measured width decides how many fit.
 * When there are more photos than slots, the last slot holds a "Show All" button that opens the
 * gallery. A tapped thumbnail is shown through a FullScreenImageLoader, which is refilled with the
 * displayed list on each layout pass.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelnenix.appTNsKg3FqhT.R;
import com.pelnenix.bearing.client.eventguide.gallery.FullScreenImageLoader;
import com.pelnenix.bearing.client.eventguide.gallery.GalleryMode;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.model.DetailPhotosModel;
import com.pelnenix.bearing.client.navigator.Navigator;
import com.pelnenix.bearing.client.util.GlideImageLoader;
import com.pelnenix.bearing.client.util.resource.BucketUtil;

import java.util.ArrayList;
import java.util.List;

public class PhotoDataBinder extends RecyclerViewDataBinder<PhotoDataBinder.ViewHolder> {

    /**
     * While true, the spinner wins over both the empty state and the photos, whatever the model
     * holds.
     */
    private boolean isLoading;
    private DetailPhotosModel photos;
    private FullScreenImageLoader fullScreenImageLoader;
    private View.OnClickListener onCameraClickListener;
    /**
     * Pixel width of one thumbnail slot, read once from resources at construction;
     * setupPhotoThumbs divides the grid width by it.
     */
    private int thumbSize;
    private String entityTableName;
    private String entityOid;
    private View.OnClickListener onPhotoClickListener;

    public PhotoDataBinder(RecyclerViewDataBindAdapter recyclerViewDataBinAdapter,
                           DetailPhotosModel photos,
                           View.OnClickListener onCameraClickListener,
                           String tableName, String oid, Context context) {
        super(recyclerViewDataBinAdapter);
        this.photos = photos;
        this.onCameraClickListener = onCameraClickListener;
        // The loader stays tied to this entity's table name and oid for the binder's life; only
        // its asset list is swapped later.
        fullScreenImageLoader = new FullScreenImageLoader(context, tableName, oid);
        this.entityTableName = tableName;
        this.entityOid = oid;

        thumbSize = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_size);
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_session_detail_row_photos, parent, false);
        final View uploadButton = itemView.findViewById(R.id.view_session_detail_capture_photo);
        // The camera listener is attached at inflation rather than at bind, so each holder gets it
        // exactly once.
        uploadButton.setOnClickListener(onCameraClickListener);
        return new ViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(final ViewHolder holder, int position) {
        if(isLoading) {
            showSpinner(holder);
        } else if (photos.getAllPhotosCount() <= 0) {
            showEmptyState(holder);
        } else {
            showPhotoContent(holder);
            populatePhotos(holder.gridLayout, photos.getAllSortedPhotos());
        }
    }

    private void showSpinner(ViewHolder holder) {
        // Each show method sets all three views, so a recycled holder left in another state never
        // keeps a stale spinner, grid or empty message visible.
        holder.emptyStateContainer.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.progressBar.setIndeterminate(true);
        holder.gridLayout.setVisibility(View.GONE);
    }

    private void showEmptyState(ViewHolder holder) {
        holder.emptyStateContainer.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.GONE);
        holder.gridLayout.setVisibility(View.GONE);
    }

    private void showPhotoContent(ViewHolder holder) {
        holder.emptyStateContainer.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        holder.gridLayout.setVisibility(View.VISIBLE);
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        // Rebinding through the adapter is what lets bindViewHolder re-read the flag; setting the
        // field alone would change nothing on screen.
        notifyBinderDataSetChanged();
    }


    private void populatePhotos(final GridLayout gridLayout, final List<Asset> photos) {
        // Posting lets getWidth be read after layout. If the grid still reports 0, the slot count
        // falls to one, so at most a single item is shown.
        gridLayout.post(new Runnable() {
            @Override
            public void run() {
                setupPhotoThumbs(gridLayout, gridLayout.getWidth(), photos);
            }
        });
    }

    private void setupPhotoThumbs(final GridLayout gridLayout, int gridWidth, final List<Asset> photos) {
        LayoutInflater inflater = LayoutInflater.from(gridLayout.getContext());

        // Clearing before adding keeps the full-screen loader's list equal to this photo list
        // instead of growing on every rebind.
        fullScreenImageLoader.clearAllAssets();
        fullScreenImageLoader.addAllAssets(photos);

        // Removes the thumbnails from the previous pass so that rebinding does not stack them.
        gridLayout.removeAllViews();

        //Display as many thumbnails as fit in the GridLayout's width,
        //reserving one slot for the "Show All" button if necessary.
        int itemsInWidth = 1;
        // For example, a 1000px grid with 200px thumbs gives 5 slots. If thumbSize is 0 or less,
        // or the grid is narrower than one thumb, one slot is assumed.
        if (thumbSize > 0) itemsInWidth = Math.max(1, gridWidth/thumbSize);

        // With 5 slots and 7 photos, displayShowAll is true and 4 thumbnails plus the button fill
        // the 5 slots. With 5 photos, all 5 load and no button is added. With one slot and 2
        // photos, 0 thumbnails load and only the button appears.
        boolean displayShowAll = photos.size() > itemsInWidth;
        int numThumbsToLoad = (displayShowAll ? (itemsInWidth - 1) : photos.size());

        for (Asset photo : photos) {
            // A count that starts at 0 exits on the first photo; later, the count reaches 0 only
            // after that many thumbnails have been added.
            if (numThumbsToLoad == 0) {
                break;
            }

            ImageView photoThumb = (ImageView) inflater.inflate(R.layout.photo_thumb_in_detail, gridLayout, false);
            // An empty thumbnail URL falls back to the asset URL passed through
            // BucketUtil.parseThumbBucketFlag.
            String thumbUrl = TextUtils.isEmpty(photo.getThumbnailUrl()) ?
                    BucketUtil.parseThumbBucketFlag(photo.getAssetUrl()) : photo.getThumbnailUrl();
            // Photos with no usable URL are skipped without using a slot, so fewer thumbnails than
            // slots can appear. The Show All decision still counts every photo.
            if (!TextUtils.isEmpty(thumbUrl)) {

                GlideImageLoader.loadImage(photoThumb,
                        thumbUrl,
                        com.pelnenix.bearing.R.drawable.photo_thumb_pending,
                        com.pelnenix.bearing.R.drawable.icon_photo_error);
                // The tag is what the shared photo listener reads to know which asset to open full
                // screen.
                photoThumb.setTag(photo);
                photoThumb.setOnClickListener(getOnPhotoClickListener());
                gridLayout.addView(photoThumb);
                numThumbsToLoad--;
            }
        }

        if (displayShowAll) {
            View showAll = inflater.inflate(R.layout.show_all_button_in_photo_thumb, gridLayout, false);
            showAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gallery opens in GRID mode for this entity's table name and oid.
                    final CompassUriBuilder uriBuilder = new CompassUriBuilder("nx://gallery");
                    uriBuilder.appendQueryParameter("galleryMode", String.valueOf(GalleryMode.GRID));
                    uriBuilder.appendQueryParameter("tableName", entityTableName);
                    uriBuilder.appendQueryParameter("oid", entityOid);

                    final Bundle extras = new Bundle();
                    // putParcelableArrayList takes an ArrayList, so the photo list is copied into
                    // one; the copy includes photos that had no thumbnail.
                    final ArrayList<Asset> list = new ArrayList<Asset>();
                    list.addAll(photos);
                    extras.putParcelableArrayList("allPhotos", list);
                    Navigator.getInstance().openUrl(uriBuilder.toString(), v.getContext(), -1, extras);
                }
            });
            gridLayout.addView(showAll);
        }
    }

    public void setPhotos(DetailPhotosModel photos) {
        this.photos = photos;
        // Same rebind path as setLoading; the new model is read on the next bind.
        notifyBinderDataSetChanged();
    }

    private View.OnClickListener getOnPhotoClickListener() {
        if (onPhotoClickListener == null) {
            onPhotoClickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The instanceof test also rejects a null tag, so a view without an asset does
                    // nothing.
                    if (v.getTag() instanceof Asset) {
                        fullScreenImageLoader.show((Asset) v.getTag());
                    }
                }
            };
        }
        return onPhotoClickListener;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    /**
     * Holds the three state views that the show methods toggle.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View emptyStateContainer;
        ProgressBar progressBar;
        GridLayout gridLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            emptyStateContainer = itemView.findViewById(R.id.photo_section_empty_state_container);
            progressBar = (ProgressBar) itemView.findViewById(R.id.photo_section_progress_bar);
            gridLayout = (GridLayout) itemView.findViewById(R.id.photos_grid_layout);
        }
    }
}
