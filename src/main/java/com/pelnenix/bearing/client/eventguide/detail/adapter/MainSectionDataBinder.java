/*
 * Binds the single header row of a session detail list. It inflates one layout and fills it from a
 * SessionDetailMainSection: image, location, title, parent link, time, track, code, rating bar,
 * check-in button, and a bar of note, reminder, add, bookmark and photo buttons. Each bind draws
 * from local data first, with a check-in count of zero, and then starts a network fetch of extras.
 * That fetch calls back into finishedFetchingExtras, which redraws the average rating, the
 * check-in count and the button bar. The holder and mainLayout fields are shared by the
 * synchronous setup, the fetch callback, and the animation and dialog listeners, so callbacks act
 * on the last bound holder and the last inflated layout.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelnenix.appTNsKg3FqhT.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.detail.SessionDetailFragment;
import com.pelnenix.bearing.client.eventguide.detail.SessionDetailMainCallback;
import com.pelnenix.bearing.client.eventguide.detail.net.ActivityExtrasFetcher;
import com.pelnenix.bearing.client.eventguide.detail.net.IUpdatesActivityExtras;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.eventguide.dialog.RatingBarAlertDialogFragment;
import com.pelnenix.bearing.client.eventguide.helper.RatingManager;
import com.pelnenix.bearing.client.eventguide.myschedule.AvailableAction;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleHandler;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.SessionDetailMainSection;
import com.pelnenix.bearing.client.navigator.Navigator;
import com.pelnenix.bearing.client.navigator.NavigatorUrl;
import com.pelnenix.bearing.client.navigator.access.AccessHandler;
import com.pelnenix.bearing.client.socialsharing.SharedItem;
import com.pelnenix.bearing.client.socialsharing.SocialSharingHandler;
import com.pelnenix.bearing.client.util.resource.BucketUtil;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.NumberFormatter;
import com.pelnenix.util.RGBColor;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.view.Circle;
import com.pelnenix.view.CustomToggleButton;
import com.pelnenix.view.StyledMaterialButton;
import com.pelnenix.view.StyledRatingBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts both as the data binder for one row and as the listener for extras fetches;
 * fragmentReference, data and holder are package-visible, and NoteClickListener reads
 * fragmentReference.
 */
public class MainSectionDataBinder extends RecyclerViewDataBinder<MainSectionDataBinder.ViewHolder> implements IUpdatesActivityExtras {

    private static final String TAG = MainSectionDataBinder.class.getSimpleName();
    /**
     * Held weakly so a pending fetch, animation or dialog listener does not keep a left fragment
     * reachable; bindViewHolder and finishedFetchingExtras check that it still holds a fragment
     * before doing any work.
     */
    WeakReference<Fragment> fragmentReference;
    SessionDetailMainSection data;
    /**
     * The last created or bound holder; fetch callbacks, Glide listeners, dialog listeners and the
     * button bar setup use this field rather than a parameter.
     */
    ViewHolder holder;
    /**
     * Set only when a view holder is created, and used for later lookups of the separator, the
     * average rating text, the rating container and the button bar.
     */
    private LinearLayout mainLayout;
    private RatingManager ratingManager;
    private MyScheduleHandler scheduleHandler;
    /**
     * Set after the user saves a rating, and cleared by setupRatings once a fetch returns the same
     * average as before, so that case triggers one more fetch.
     */
    private boolean hasRated = false;
    /**
     * The last average applied to the rating bar; -1 means no fetched average has been applied
     * yet.
     */
    private float averageRating = -1;
    /**
     * The count shown on the check-in button, kept so checkinUser can add one without a new fetch.
     */
    private int totalCheckins = 0;
    private View.OnClickListener onCameraClickListener;

    /**
     * Only stores the section and the camera listener; no views exist until newViewHolder is
     * called.
     */
    public MainSectionDataBinder(RecyclerViewDataBindAdapter recyclerViewDataBindAdapter, Fragment fragment, SessionDetailMainSection data, View.OnClickListener onCameraClickListener) {
        super(recyclerViewDataBindAdapter);
        this.fragmentReference = new WeakReference<>(fragment);
        this.data = data;
        this.onCameraClickListener = onCameraClickListener;
    }

    @Override
    public ViewHolder newViewHolder(ViewGroup parent) {
        // inflate the layout for the view
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false so the RecyclerView adds the row itself; the result is
        // kept in mainLayout for later lookups.
        mainLayout = (LinearLayout) layoutInflater.inflate(R.layout.view_session_detail_main_section, parent, false);

        holder = new ViewHolder(mainLayout);
        // The camera listener is attached here, once per created holder, and not again in
        // bindViewHolder.
        holder.photoButton.setOnClickListener(onCameraClickListener);

        return holder;
    }

    @Override
    public void bindViewHolder(final ViewHolder holder, int position) {
    	// Stored first so that async callbacks started by this bind act on this holder.
    	this.holder = holder;
    	// Check for a fragment that's still alive and the data object was instantiated before binding
    	if (this.data != null && this.fragmentReference.get() != null) {
    		
    		// Set detail image at top of MainSection
            if(!TextUtils.isEmpty(this.data.getImageUrl())) {
                holder.mainImage.setVisibility(View.VISIBLE);
                loadMainImageBanner(this.data.getImageUrl());
            } else {
                // With no URL the banner takes up no space at all.
                holder.mainImage.setVisibility(View.GONE);
            }

            // Add location data and text for location button
            if(!TextUtils.isEmpty(this.data.getLocationName())) {
                // A location name shows the button. A location oid also makes it a link to the map
                // detail. Without an oid, the button is disabled and restyled with a white
                // background and grey text on a dark-bordered parent. With no name at all, the
                // button's parent container is hidden.
                holder.locationButton.setStyledDrawableLeft(R.color.list_section_header_text);
                holder.locationButton.setText(this.data.getLocationName());
                if(!TextUtils.isEmpty(this.data.getLocationOid())){
			            	holder.locationButton.setOnClickListener(new View.OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                            // The oid is read from data at click time, so the link follows the
	                            // section the binder holds when tapped.
	                            Navigator.getInstance().openUrl(NavigatorUrl.detailMapUrlWithTableNameAndOid(null, MainSectionDataBinder.this.data.getLocationOid()),fragmentReference.get().getActivity());
	                        }
	                    });
	            }else{
	                holder.locationButton.setEnabled(false);
	                ((View)holder.locationButton.getParent()).setBackgroundResource(com.pelnenix.bearing.R.drawable.bordered_rectangle_dark);
	                holder.locationButton.setBackgroundColor(fragmentReference.get().getResources().getColor(R.color.cc_white));
	                holder.locationButton.setSupportBackgroundTintList(ColorStateList.valueOf(fragmentReference.get().getResources().getColor(R.color.cc_white)));
	                holder.locationButton.setTextColor(fragmentReference.get().getResources().getColor(R.color.cc_medium_grey));
	            }
            }else{
            		((View)holder.locationButton.getParent()).setVisibility(View.GONE);
            }
            
            // Add text value to title field
            if (!TextUtils.isEmpty(this.data.getSessionName())) {
            		holder.title.setVisibility(View.VISIBLE);
            	 	holder.title.setText(this.data.getSessionName());
            	 	// Also sets the host activity's title to the session name; an empty name
            	 	// leaves the previous title unchanged.
            	 	fragmentReference.get().getActivity().setTitle(this.data.getSessionName());
            } else {
            	 	holder.title.setVisibility(View.GONE);
            }
            
            // If this is a subsession, show the parent session name and link to it
            if (this.data.isSubsession() && !TextUtils.isEmpty(this.data.getParentName())) {
	            	((View) holder.parentSession.getParent()).setVisibility(View.VISIBLE);
	            	holder.parentSession.setText(this.data.getParentName());
	            	// Shown only for a subsession that has a parent name, otherwise the parent row
	            	// keeps its layout visibility. A tap opens the parent's detail page through
	            	// launchParentSession, using the parent oid read at click time.
	            	holder.parentSession.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchParentSession(MainSectionDataBinder.this.data.getParentOid());
                    }
                });
            }
            
            // Set time text to value if present
            String timeString = this.data.getTime();
            if (!TextUtils.isEmpty(timeString)) {
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(timeString);
            } else {
                holder.time.setVisibility(View.GONE);
            }
            
            // Set track text to value if present
            if (!TextUtils.isEmpty(this.data.getTrackName())) {
            		holder.track.setVisibility(View.VISIBLE);
	            	holder.track.setText(this.data.getTrackName());
            } else {
            		holder.track.setVisibility(View.GONE);
            }
            
            // Add color to circle if a track color is present
            if (!TextUtils.isEmpty(this.data.getTrackColor())) {
            		holder.circle.setVisibility(View.VISIBLE);
            		// The track color string is parsed by RGBColor.colorFromString into the
            		// circle's fill color.
            		holder.circle.setColor(RGBColor.colorFromString(this.data.getTrackColor()));
            } else {
            		holder.circle.setVisibility(View.GONE);
            }
            
            // Add session code value
            if (!TextUtils.isEmpty(this.data.getCodeName())) {
            		// A non-empty code is written without changing the view's visibility, while an
            		// empty one hides the view.
            		holder.code.setText(this.data.getCodeName());
            } else {
            		holder.code.setVisibility(View.GONE);
            }

            // Tags the button bar with the session oid; NoteClickListener reads this tag from the
            // parent of the clicked note button.
            mainLayout.findViewById(R.id.view_session_detail_main_buttonbar).setTag(this.data.getOid());
    		// The order matters: the rating bar and a zero check-in count are drawn from local
    		// data, then the button bar is wired, and only then does the extras fetch start. Its
    		// callback overwrites the rating and count with server values.
    		setupRatingBar();
    		setupCheckinButton(0);
			setupButtonBar(holder);
    		fetchExtras();
        }
    }

    @Override
    public int getItemCount() {
        // This binder always supplies exactly one row to the adapter.
        return 1;
    }
    
    // Fetch bitmap image and add it to main ImageView
    private void loadMainImageBanner(String url) {
    	// Loads the URL after BucketUtil.parseBucketFlag rewrites it, shows a progress spinner
    	// drawable until the image arrives, and applies no transformation, with a cross-fade.
    	Glide.with(holder.mainImage.getContext())
    			.load(BucketUtil.parseBucketFlag(url))
    			.placeholder((new ProgressBar(holder.mainImage.getContext()).getIndeterminateDrawable()))
    			.dontTransform()
    			.crossFade()
    			.listener(new RequestListener<String, GlideDrawable>() {
    				@Override
    				public boolean 	onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
    					// Only logs the failure; returning false leaves Glide to handle the error
    					// itself.
    					CCLogger.error(TAG, "loadMainImageBanner : AsyncTask : onPostExecute", "Unable to populate image banner - bad network response",e);
				    	return false;
    				}
    				@Override
    				public boolean 	onResourceReady(final GlideDrawable res, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
    					// When the image is ready, the view's background fades from light grey to
    					// white while its width and height grow from the current measured size to
    					// the image's intrinsic size. All three run together over 200 ms with
    					// deceleration.
    					ObjectAnimator animColor = ObjectAnimator.ofInt(holder.mainImage, "backgroundColor", holder.mainImage.getContext().getResources().getColor(R.color.cc_light_grey), holder.mainImage.getContext().getResources().getColor(R.color.cc_white));
                        // ArgbEvaluator interpolates each color channel separately; without it the
                        // two ints would be interpolated as plain numbers and pass through
                        // unrelated colors.
                        animColor.setEvaluator(new ArgbEvaluator());

                        // For example, a view measured at 0 by 0 showing a 640 by 360 image
                        // animates the layout width from 0 to 640 and the height from 0 to 360.
                        ValueAnimator animWidth = ValueAnimator.ofInt(holder.mainImage.getMeasuredWidth(), res.getIntrinsicWidth());
                        animWidth.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                                int val = (Integer) valueAnimator.getAnimatedValue();
                                ViewGroup.LayoutParams layoutParams = holder.mainImage.getLayoutParams();
                                layoutParams.width = val;
                                // The layout params are set again on each frame so the changed
                                // size triggers a new layout pass.
                                holder.mainImage.setLayoutParams(layoutParams);
                            }
                        });

                        // Animate the height of the holder's mainImage.
                        ValueAnimator animHeight = ValueAnimator.ofInt(holder.mainImage.getMeasuredHeight(), res.getIntrinsicHeight());
                        animHeight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                                int val = (Integer) valueAnimator.getAnimatedValue();
                                ViewGroup.LayoutParams layoutParams = holder.mainImage.getLayoutParams();
                                layoutParams.height = val;
                                holder.mainImage.setLayoutParams(layoutParams);
                            }
                        });

                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.setDuration(200);
                        animatorSet.setInterpolator(new DecelerateInterpolator());
                        animatorSet.playTogether(animWidth, animHeight, animColor);
                        animatorSet.start();
                        // Returning false lets Glide still put the drawable into the image view;
                        // the animation only changes size and background.
                        return false;
    				}
    			})
    			.into(holder.mainImage);
    }
    
    /* Private getter and setup methods */
    
    // Convenience getter method for RatingManager
    private RatingManager getRatingManager() {
        // Created on first use and then reused, keyed by the section's table name and oid, so data
        // must be non-null by this point.
        if(this.ratingManager == null) {
            this.ratingManager = new RatingManager(this.data.getTableName(), this.data.getOid());
        }
        return this.ratingManager;
    }
    
    // Sets up rating bar to allow user rating input
    private void setupRatingBar() {
        Event event = Event.getSelectedEvent();
        // With no selected event, or with ratings turned off, the rating bar, its average text and
        // the separator are hidden, and the container is centered so the check-in button stands
        // alone.
        if (event == null || !event.isRatingEnabled()) {
            View separator = mainLayout.findViewById(R.id.view_session_detail_separator);
            TextView averageRatingTextView = (TextView) mainLayout.findViewById(R.id.view_session_detail_main_average_rating_text);
            averageRatingTextView.setVisibility(View.GONE);
            holder.ratingBar.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);

            RelativeLayout container = (RelativeLayout) mainLayout.findViewById(R.id.view_session_detail_main_ratingbar_container);
            container.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            // When the user has rated this session before, the bar shows that rating in its rated
            // style instead of an average.
            if(getRatingManager().hasRating()) {
                holder.ratingBar.setHasRated(true);
                holder.ratingBar.setRating(getRatingManager().getRating());
            }

            ((View)holder.ratingBar.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the bar's parent opens the login option dialog only for a
                    // signed-out user whose loginToSyncRatings setting is not yet on. That dialog
                    // turns the setting on, so later clicks go straight to the rating dialog.
                    if (!AuthenticationHelper.isAuthenticated() && !AppSetting.settingEnabledForKey("loginToSyncRatings")) {
                        showRatingLoginOptionDialog(holder.ratingBar);
                    } else {
                        showRatingDialog(holder.ratingBar);
                    }
                }
            });

            // Shows an average of 0 until the extras fetch supplies the real value.
            holder.rating.setText(fragmentReference.get().getString(com.pelnenix.bearing.R.string.session_detail_rating_average, 0));
        }
    }

    private void showRatingLoginOptionDialog(final StyledRatingBar ratingIndicator) {
        // Saved before the dialog is shown, so later clicks skip this dialog even if the user
        // dismisses it without choosing.
        AppSetting.saveSettingValueForName(Boolean.TRUE.toString(), "loginToSyncRatings");

        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setArguments(
                fragmentReference.get().getString(com.pelnenix.bearing.R.string.optionally_login_dialog_title),
                fragmentReference.get().getString(com.pelnenix.bearing.R.string.optionally_login_dialog_message),
                fragmentReference.get().getString(com.pelnenix.bearing.R.string.optionally_login_dialog_positive_button),
                fragmentReference.get().getString(com.pelnenix.bearing.R.string.optionally_login_dialog_negative_button));

        // Accepting goes to the login page; declining still lets the user rate without signing in.
        dialog.setDelegate(new AlertDialogFragment.DialogOnClickListener() {
            @Override
            public void doPositiveClick(final AlertDialogFragment dialog) {
                // take the user to the login page
                AuthenticationHelper.redirectToLoginPage(fragmentReference.get().getActivity());
            }

            @Override
            public void doNegativeClick(AlertDialogFragment dialog) {
                showRatingDialog(ratingIndicator);
            }
        });

        // The dialog is hosted by the child fragment manager of the activity's fragment tagged
        // centerFragment.
        Fragment frag = fragmentReference.get().getActivity().getSupportFragmentManager().findFragmentByTag("centerFragment");
        dialog.show(frag.getChildFragmentManager(), "alertDialog");
    }

    private void showRatingDialog(StyledRatingBar ratingIndicator) {
        RatingBarAlertDialogFragment dialog = new RatingBarAlertDialogFragment();
        dialog.setView(R.layout.view_session_detail_rating_dialog);
        dialog.setArguments(
                null,
                null,
                fragmentReference.get().getString(com.pelnenix.bearing.R.string.session_detail_rating_dialog_save),
                fragmentReference.get().getString(com.pelnenix.bearing.R.string.session_detail_rating_dialog_cancel)
        );
        // The dialog also receives the user's stored rating under the key rating, next to the
        // button labels set above.
        Bundle bundle = new Bundle();
        bundle.putInt("rating", getRatingManager().getRating());
        dialog.setArguments(bundle);
        dialog.setDelegate(getRatingDialogOnClickListener(ratingIndicator));
        Fragment frag = fragmentReference.get().getActivity().getSupportFragmentManager().findFragmentByTag("centerFragment");
        dialog.show(frag.getChildFragmentManager(), "rating_alert_dialog");
    }

    private AlertDialogFragment.DialogOnClickListener getRatingDialogOnClickListener(final StyledRatingBar ratingIndicator) {
        return new AlertDialogFragment.DialogOnClickListener()  {
            @Override
            public void doPositiveClick(AlertDialogFragment dialog) {
                // The chosen value is read from the dialog's own rating bar and cast to int, so
                // 3.5 stars is saved as 3.
                StyledRatingBar ratingBar = (StyledRatingBar)dialog.getDialog().findViewById(R.id.view_session_detail_main_ratingbar_dialog);
                getRatingManager().saveRating((int) ratingBar.getRating());
                // Marks a pending save so setupRatings can recognise an unchanged average right
                // after it and fetch once more.
                hasRated = true;

                ratingIndicator.setHasRated(true);
                ratingIndicator.setRating(getRatingManager().getRating());
                // Refreshes the average and the check-in count from the server after the save.
                fetchExtras();
            }
        };
    }
    
    // Sets up the rating bar of sub session item
    private void setupRatings(float averageRating) {
        // If a save is pending and the server still returns the previous average, the flag is
        // cleared and one more fetch runs instead of a redraw. For example, the average is 4.0
        // before rating, the user saves, and the fetch returns 4.0 again. A second fetch then
        // runs, and its result is applied whatever it is.
        if(this.hasRated && this.averageRating == averageRating) {
            this.hasRated = false;
            fetchExtras();
        } else {
            this.averageRating = averageRating;

            // The average is set first, then replaced by the user's own rating when one exists;
            // without one, the bar shows the average in half-star steps.
            holder.ratingBar.setRating(averageRating);

            if(getRatingManager().hasRating()) {
                // we have a rating for this session
                holder.ratingBar.setHasRated(true);
                holder.ratingBar.setRating(getRatingManager().getRating());
            } else {
                // the user has not rated this session
                holder.ratingBar.setHasRated(false);
                holder.ratingBar.setStepSize(0.5f);
                holder.ratingBar.setRating(averageRating);
            }

            // The average text is written only while the fragment is still referenced, with
            // NumberFormatter formatting the float for the string.
            if (fragmentReference.get() != null)
                holder.rating.setText(fragmentReference.get().getString(com.pelnenix.bearing.R.string.session_detail_rating_average, NumberFormatter.formatFloat(averageRating)));
        }
    }
    
    private void setupCheckinButton(int checkins){
       // Without a table name or an oid there is nothing to check in to, so the button is left as
       // inflated.
       if(this.data.getTableName() == null || this.data.getOid() == null){ return; }
        Resources res = fragmentReference.get().getResources();

        // The schedule handler decides whether the user is already checked in, has no check-in
        // available, or can check in now.
        AvailableAction action = getScheduleHandler().getNextAvailableCheckinUserAction(this.data.getTableName(), this.data.getOid());

        // Counts above 99 show a fixed 99-plus label, as 150 does. Smaller counts use the plural
        // resource with the count as both quantity and format argument, so 5 picks the form for 5.
        if (checkins > 99) {
            holder.checkinButton.setText(fragmentReference.get().getString(com.pelnenix.bearing.R.string.session_detail_checkins_99_plus));
        } else {
            holder.checkinButton.setText(res.getQuantityString(R.plurals.session_detail_checkins, checkins, checkins));
        }
        // Stored even when above 99, so a later checkinUser continues from the true count: 150
        // becomes 151, and that number is shown.
        totalCheckins = checkins;

        switch (action){
	        // Already checked in: the button stays visible but is disabled, with the active icon
	        // and the checked-in colors.
	        case CHECKED_IN:
	            holder.checkinButton.setEnabled(false);
		        holder.checkinButton.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(com.pelnenix.bearing.R.drawable.icon_checkin_active), null, null, null);
	            holder.checkinButton.setStyledBackgroundColor(R.color.session_detail_checkin_disabled);
	            holder.checkinButton.setTextColor(res.getColor(R.color.session_detail_checked_in_text));
	            break;
	        // No check-in available: the button is hidden and, as when ratings are off, the
	        // separator is hidden and the rating container is centered.
	        case NO_AVAILABLE_ACTION:
	            holder.checkinButton.setVisibility(View.GONE);
              RelativeLayout container = (RelativeLayout) mainLayout.findViewById(R.id.view_session_detail_main_ratingbar_container);
              container.setGravity(Gravity.CENTER_HORIZONTAL);
	            View separator = mainLayout.findViewById(R.id.view_session_detail_separator);
	            separator.setVisibility(View.GONE);
	            break;
	        /* Default behavior is to show users an active check-in button and a listener. */
	        default :
	            holder.checkinButton.setStyledDrawableLeft(R.color.list_section_header_text);
	            holder.checkinButton.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                		// Signed-in users who have confirmed once for the selected event check
	                		// in directly; others see the confirmation dialog first. Signed-out
	                		// users are sent to login through the fragment tagged access_handler.
	                		if (AuthenticationHelper.isAuthenticated()) {
		                		if (PreferencesHelper.getBooleanUserOneTimePreferenceForEvent(Event.getSelectedEventOid(), PreferencesHelper.HAS_USER_CHECKED_IN_ONCE)) {
	                            checkinUser((StyledMaterialButton) v);
	                        } else {
                            showCheckinDialog((StyledMaterialButton) v);
	                        }
	                		} else {
	                			AccessHandler handler = (AccessHandler) fragmentReference.get().getActivity().getSupportFragmentManager().findFragmentByTag("access_handler");
	                			handler.redirectToLoginPage(false, null, null, null);
	                		}
	                }
	            });
	            break;
        }
    }
    
    // Check user into chosen session and update the check-in button for checked in users
    private void checkinUser(final StyledMaterialButton checkinButton) {
        if (this.data.getTableName() == null || this.data.getOid() == null) { return; }

        Resources res = fragmentReference.get().getResources();
        // The button is disabled and restyled first, so a second tap cannot start another check-in
        // while sharing and logging run.
        checkinButton.setEnabled(false);
        checkinButton.setStyledBackgroundColor(R.color.session_detail_checkin_disabled);
        checkinButton.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(com.pelnenix.bearing.R.drawable.icon_checkin_active), null, null, null);
        // Quantity 1 picks the singular form; any other count is passed as 0 to pick the plural form
        checkinButton.setText(res.getQuantityString(R.plurals.session_detail_checkins, (++totalCheckins == 1 ? 1 : 0), totalCheckins));
        checkinButton.setTextColor(res.getColor(R.color.session_detail_checked_in_text));

        // Share the check-in
        SharedItem sharedItem = new SharedItem();
        // The check-in is shared as a CHECKIN item for this session's table name and oid, then
        // logged to analytics. No fetch follows, so the incremented local count stays until the
        // next fetch.
        sharedItem.setEntityTableName(this.data.getTableName());
        sharedItem.setEntityOid(this.data.getOid());
        sharedItem.setShareType(CompassItem.ShareType.CHECKIN);
        SocialSharingHandler socialSharingHandler = new SocialSharingHandler();
        socialSharingHandler.share(sharedItem);
        AnalyticsEngine.logDetailPageMetrics(TrackedActionType.EVENT_CHECKED_IN, this.data.getTableName(), this.data.getOid());
    }
    
    // Setup all the function buttons in the buttonbar.
    private void setupButtonBar(ViewHolder holder) {
        // Called on every bind and again after every accepted extras result. Each step re-reads
        // its state from data and sets its listener again, so repeated calls replace rather than
        // add listeners.
        setupButtonbarNote();
        setupButtonbarReminder();
        setupButtonbarAdd(holder);
        setupButtonbarBookmark(holder);
        setupButtonbarPhoto();
    }
    
    // Set up the note button in a background task; its click opens the notes editor.
    private void setupButtonbarNote() {
    
        // The background step does nothing. The listener is attached in onPostExecute on the main
        // thread after the task has passed through the shared thread pool, and it uses whatever
        // holder the field refers to at that moment.
        AsyncTask<Void, Void, Void> noteSetupTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                holder.noteButton.setOnClickListener(new NoteClickListener(MainSectionDataBinder.this));
            }
        };
	    noteSetupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    // Show the reminder state; clicks are passed to the main callback
    private void setupButtonbarReminder() {
        // The checked state mirrors data.hasReminder(), and a click only forwards to the main
        // callback when the section provides one.
        holder.reminderButton.setCheckedState(data.hasReminder());
        holder.reminderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            		SessionDetailMainCallback cb = data.getSessionDetailMainCallback();
            		if (cb != null) {
            			cb.setRemindable();
            		}
            }
        });
    }
    
    // Show the add/added state for the available schedule action; clicks are passed to the main callback
    private void setupButtonbarAdd(ViewHolder holder) {
        // NO_AVAILABLE_ACTION hides the button, ADD_TO_SCHEDULE shows it unchecked with the add
        // label, and REMOVE_FROM_SCHEDULE shows it checked with the added label.
        AvailableAction action = this.data.getAvailableScheduleAction();
        switch (action){
    			case NO_AVAILABLE_ACTION:
    					holder.addButton.setVisibility(View.GONE);
    					break;
    			case ADD_TO_SCHEDULE:
            holder.addButton.setCheckedState(false);
            holder.addButton.setText(fragmentReference.get().getString(com.pelnenix.bearing.R.string.session_detail_buttonbar_add));
    					break;
			case REMOVE_FROM_SCHEDULE:
				holder.addButton.setCheckedState(true);
				holder.addButton.setText(fragmentReference.get().getString(com.pelnenix.bearing.R.string.session_detail_buttonbar_added));
	        default:
	            break;
        }
        
        // Forwards the clicked view with index 1 to the main callback when one is set; the
        // bookmark button uses index 2.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            		SessionDetailMainCallback callback = data.getSessionDetailMainCallback();
            		if (callback != null) callback.bottomButtonClicked(v, 1);
            }
        });
    }
    
    // Show the bookmark state and its label; clicks are passed to the main callback
    private void setupButtonbarBookmark(ViewHolder holder) {
    		holder.bookmarkButton.setCheckedState(data.isBookmarked());
    		Context context = holder.itemView.getContext();
    		// The label is chosen from isSelected() right after setCheckedState, so it depends on
    		// that call having updated the selected state.
    		if(holder.bookmarkButton.isSelected()) {
    			holder.bookmarkButton.setText(context.getString(com.pelnenix.bearing.R.string.session_detail_buttonbar_bookmarked));
	    } else {
	    		holder.bookmarkButton.setText(context.getString(com.pelnenix.bearing.R.string.session_detail_buttonbar_bookmark));
	    }
        
        holder.bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            		SessionDetailMainCallback callback = data.getSessionDetailMainCallback();
            		if (callback != null) callback.bottomButtonClicked(v, 2);
            }
        });
    }
    
    // If sharing is disabled or the user is blocked, make the photo button disappear
    private void setupButtonbarPhoto() {
        // Only hides the button; its click listener was set when the holder was created.
        if (SocialSharingHandler.isSharingDisabledOrUserBlocked()) {
            holder.photoButton.setVisibility(View.GONE);
        }
    }
    
    private MyScheduleHandler getScheduleHandler(){
        // Created once on first use and then reused for every check-in lookup.
        if (this.scheduleHandler == null){
            this.scheduleHandler = new MyScheduleHandler();
        }
        return this.scheduleHandler;
    }
    
    /* Dialog based methods */
    private void showCheckinDialog(StyledMaterialButton checkinButton) {
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setArguments(
                null,
                fragmentReference.get().getString(com.pelnenix.bearing.R.string.session_detail_checkin_dialog),
                fragmentReference.get().getString(com.pelnenix.bearing.R.string.cc_check_in),
                fragmentReference.get().getString(com.pelnenix.bearing.R.string.cancel));

        dialog.setDelegate(getCheckinDialogOnClickListener(checkinButton));

        // Hosted by the child fragment manager of this binder's own fragment, unlike the rating
        // dialogs, which use the one tagged centerFragment.
        dialog.show(fragmentReference.get().getChildFragmentManager(), "alertDialog");
    }
    
    private AlertDialogFragment.DialogOnClickListener getCheckinDialogOnClickListener(final StyledMaterialButton checkinButton){
        return new AlertDialogFragment.DialogOnClickListener() {
            @Override
            public void doPositiveClick(final AlertDialogFragment dialog) {
            		// user clicked the check in button...record it and check in
            		PreferencesHelper.setBooleanUserOneTimePreferenceForEvent(Event.getSelectedEventOid(), PreferencesHelper.HAS_USER_CHECKED_IN_ONCE, true);
	        		// The one-time flag has just been stored for the selected event, so later taps
	        		// on the button check in without this dialog.
	        		checkinUser(checkinButton);
            }
            
            @Override
            public void doNegativeClick(final AlertDialogFragment dialog) {
                // Cancelling only closes the dialog; the check-in button stays enabled.
                dialog.dismiss();
            }
        };
    }
    
    /* Interface methods and Async methods */
    
    // Fetch any extras data that the fragment needs
    private void fetchExtras() {
        // Skipped when no network is available; otherwise the fetcher reports back through
        // finishedFetchingExtras on this binder.
        if(this.data != null && NetworkAvailabilityCheck.isNetworkAvailable()){
            ActivityExtrasFetcher extrasFetcher = new ActivityExtrasFetcher(this);
            extrasFetcher.fetchExtrasForOid(this.data.getOid());

        }
    }
    
    /**
     * Updates UI once extras fetch has been completed
     */
    @Override
    public void finishedFetchingExtras(boolean error, ArrayList<JSONObject> results) {
    		// A null holder means nothing has been bound yet, and a collected or detached fragment
    		// means the page was left, so the results are dropped.
    		if (this.holder != null && fragmentReference.get() != null && fragmentReference.get().isAdded()) {
	        // Only the first result is used; a null or empty list is treated as an average of 0
	        // and no check-ins.
	        if(results != null && results.size() >= 1) {
	            JSONObject result = results.get(0);
	            // Compares the oid field of the first result with the bound session's oid; a
	            // mismatch returns before any redraw, the button bar included.
	            if (!this.data.getOid().equals(result.optString("oid"))) {
	            	// We've bailed from this detail page...ignore extras retrieved.
	            	return;
	            }
	            // Missing fields default to 0, and the average is narrowed from double to float.
	            setupRatings((float)result.optDouble("average_rating", 0.0));
	            setupCheckinButton(result.optInt("checkin_count", 0));
	        } else {
	            setupRatings(0.0f);
	            setupCheckinButton(0);
	        }
			// The button bar is rebuilt after every accepted result, including an empty one.
			setupButtonBar(holder);
		}
    }

    public void launchParentSession(String oid) {
        // Opens the parent in a new SessionDetailFragment that replaces the container content
        // under the centerFragment tag and is added to the back stack, so Back returns to this
        // session.
        FragmentManager fm = this.fragmentReference.get().getActivity().getSupportFragmentManager();
        Fragment frag = new SessionDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("oid", oid);
        frag.setArguments(bundle);

        fm.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .replace(R.id.container, frag, "centerFragment")
                .commit();
    }
    
    /**
     * Class representing the Main section as defined in view_session_detail_main_section.xml. Use this ViewHolder
     * to access various elements embedded in the view to provide visual data to the user.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * The views are looked up once here and cast to their widget types; each id must exist in
         * the layout with that type, or the cast throws.
         */
        ImageView mainImage;
        StyledMaterialButton locationButton;
        TextView time;
        TextView title;
        TextView parentSession;
        Circle circle;
        TextView track;
        TextView code;
        StyledRatingBar ratingBar;
        TextView rating;
        StyledMaterialButton checkinButton;
        CustomToggleButton noteButton;
        CustomToggleButton reminderButton;
        CustomToggleButton addButton;
        CustomToggleButton bookmarkButton;
        CustomToggleButton photoButton;

        public ViewHolder(View view) {
            super(view);

            mainImage = (ImageView) view.findViewById(R.id.view_session_detail_main_image);
            locationButton = (StyledMaterialButton) view.findViewById(R.id.view_session_detail_main_location_button);
            time = (TextView) view.findViewById(R.id.view_session_detail_main_time);
            title = (TextView) view.findViewById(R.id.view_session_detail_main_title);
            parentSession = (TextView) view.findViewById(R.id.view_session_detail_main_parent_session);
            circle = (Circle) view.findViewById(R.id.view_session_detail_main_track_circle);
            track = (TextView) view.findViewById(R.id.view_session_detail_main_track);
            code = (TextView) view.findViewById(R.id.view_session_detail_main_session_code);
            ratingBar = (StyledRatingBar) view.findViewById(R.id.view_session_detail_main_ratingbar);
            rating = (TextView) view.findViewById(R.id.view_session_detail_main_average_rating_text);
            checkinButton = (StyledMaterialButton) view.findViewById(R.id.view_session_detail_main_checkin_button);

            // These are the button bar toggles; the note button's parent must be the view tagged
            // with the session oid in bindViewHolder, because NoteClickListener reads the tag from
            // it.
            noteButton = (CustomToggleButton) view.findViewById(R.id.view_session_detail_buttonbar_note);
            reminderButton = (CustomToggleButton) view.findViewById(R.id.view_session_detail_buttonbar_reminder);
            addButton = (CustomToggleButton) view.findViewById(R.id.view_session_detail_buttonbar_add);
            bookmarkButton = (CustomToggleButton) view.findViewById(R.id.view_session_detail_buttonbar_bookmark);
            photoButton = (CustomToggleButton) view.findViewById(R.id.view_session_detail_buttonbar_photo);

        }
    }
}
