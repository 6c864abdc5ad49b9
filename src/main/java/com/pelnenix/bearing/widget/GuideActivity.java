/*
 * Base activity for the guide screens, tying the guide's lifecycle to the active event, surveys,
 * messaging, game progress and the drawer menu actions. onCreate resolves the active event, sets
 * up a headless access-handler fragment, binds the messaging service and starts or restores survey
 * polling. Each onStart registers a local broadcast receiver, an event-data observer and a
 * game-progress observer, and onStop releases all of them. onDestroy then stops surveys, closes
 * bitmap and resource handles and unbinds the service. The event field is shared state: filled by
 * ActiveEventHelper through this activity's accessors or by a background load, and read by
 * observers, navigation, logout and game triggers.
 */
package com.pelnenix.bearing.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnenix.appTNsKg3FqhT.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.account.CleanupLogoutTaskDelegate;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventguide.banner.BannerFragment;
import com.pelnenix.bearing.client.eventguide.dialog.SimpleAlertDialogBuilder;
import com.pelnenix.bearing.client.eventguide.eventextras.EventExtrasExpandableFragment;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.map.MapInflateManager;
import com.pelnenix.bearing.client.eventguide.messaging.MessagingService;
import com.pelnenix.bearing.client.eventguide.messaging.MessagingServiceConnection;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.AdHocPushNotificationServices;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.INavigable;
import com.pelnenix.bearing.client.model.LaunchItem;
import com.pelnenix.bearing.client.model.SurveyRespondentAccessToken;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigator.DrawerNavigationHelper;
import com.pelnenix.bearing.client.navigator.NavigationAccessController;
import com.pelnenix.bearing.client.navigator.Navigator;
import com.pelnenix.bearing.client.navigator.access.AccessHandler;
import com.pelnenix.bearing.client.user.ProfilePhotoUploader;
import com.pelnenix.bearing.client.util.db.AppContentProvider;
import com.pelnenix.bearing.client.util.db.CCContentObserver;
import com.pelnenix.bearing.client.util.resource.handler.BitmapHandler;
import com.pelnenix.bearing.client.util.resource.handler.BitmapHandlerFactory;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.game.model.Achievement;
import com.pelnenix.bearing.game.model.Player;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.pollingsdk.client.SurveyHelper;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.view.LoadableImageView;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

/**
 * Base class for the event guide activities.
 * <br>
 * This class handles the shared phone and tablet activity logic, including the menu actions.
 */
public abstract class GuideActivity extends BaseDrawerActivity implements View.OnClickListener,
        ActiveEventHelper.IActiveEventContext, DrawerNavigationHelper.NavigationDrawerCallbacks, MenuItemSelectionHandler.MenuItemSelectionActions {

    final static String TAG = GuideActivity.class.getSimpleName();
    /**
     * Read once per instance from the debug constant; it gates the lifecycle, receiver and
     * navigation logging in this class.
     */
    private final boolean DEBUG = DebugConstants.DEBUG_EVENT_GUIDE;
    /**
     * Observes changes to the active event's data.
     */
    ContentObserver contentObserver;
    /**
     * Rebuilt on every onStart by initBroadcastReceiver and unregistered in onStop; the field is
     * not cleared, so onStop always unregisters the instance built by the latest onStart.
     */
    BroadcastReceiver receiver;

    /**
     * Not assigned here; subclasses are expected to set it from their initBannerFragment override.
     */
    protected BannerFragment bannerFragment;

    /**
     * Headless fragment kept under the tag "access_handler" so it survives recreation; see
     * restoreAccessHandlerReference for how the reference is recovered.
     */
    private AccessHandler accessHandler;

    /**
     * Content observer, observing the player's progress.
     */
    private ContentObserver gameContentObserver;

    /**
     * ContentObserver, observing changes to specific event data.
     */
    private CCContentObserver observer;

    /**
     * Used to proxy access between the ContentObserver and this activity.
     */
    private CCContentObserver.ContentObserverWrapper observerWrapper;
    /**
     * May be null. It is written on a background thread in onCreate and read from the UI thread,
     * observer callbacks, logout and game tasks.
     */
    protected Event event;

    /**
     * Created in onCreate, registered with this activity in onStart and unregistered in onStop, so
     * onStart and onStop must stay paired.
     */
    private ProfilePhotoUploader profilePhotoUploader;

    /**
     * Factory that creates bitmap handlers for each context.
     */
    BitmapHandlerFactory bitmapHandlerFactory;

    /**
     * The messaging service connection for communicating with Pubnub messaging, chat, etc.
     */
    final MessagingServiceConnection messagingServiceConn = new MessagingServiceConnection();

    /**
     * The last trigger registered through registerPlayerAction.
     */
    PlayerAction.TriggerName lastTrigger;

    /**
     * Get an empty ID (instead of the layout id to specify the default).
     *
     * @return -1
     */
    @Override
    protected int specifyContentViewId() {
        return -1;//empty.
    }

    /**
     * Lazily creates the factory on the first call and reuses it afterwards. onDestroy also calls
     * this, so a factory is built then if none existed yet.
     */
    public BitmapHandler getBitmapHandler() {
        if (bitmapHandlerFactory == null) {
            bitmapHandlerFactory = new BitmapHandlerFactory(this);
        }
        return bitmapHandlerFactory.getBitmapHandler();
    }

    protected AccessHandler getAccessHandler() {
        return accessHandler;
    }

    /**
     * Hook for subclasses, called right after super.onCreate and before the active event is
     * resolved; the base version does nothing.
     */
    protected void initBannerFragment(Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initBannerFragment(savedInstanceState);

        // Must run before the next three calls, because restoreAccessHandlerReference and
        // bindMessagingService both put getActiveEvent() into their arguments; any event that is
        // still null here is passed on as null.
        ActiveEventHelper.initActiveEvent(savedInstanceState, getIntent(), this);

        profilePhotoUploader = new ProfilePhotoUploader();
        restoreAccessHandlerReference(savedInstanceState);
        bindMessagingService();
        // On recreation the survey service is rebuilt from the state that onSaveInstanceState
        // stored. On a fresh launch it starts only when the selected event already has a
        // respondent token.
        if (savedInstanceState != null) {
            SurveyHelper.restartSurveyService(savedInstanceState);
        } else if (SurveyRespondentAccessToken.getRespondentAccessTokenForEvent(Event.getSelectedEventOid()) != null) {
            //start access token polling if there is a valid access token.
            SurveyHelper.startSurveyService();
        }

        // Load the selected event if needed and request ad hoc push notification services for it.
        new AsyncTask<Void, Void, Void> () {
            @Override
            protected Void doInBackground(Void... voids) {
                // Only fills the field if ActiveEventHelper left it unset. AsyncTask.execute runs
                // this on the serial background executor.
                if (event == null) {
                    GuideActivity.this.event = Event.getSelectedEvent();
                }
                // Push notification services are requested only when there is an event and it has
                // none yet.
                if (event != null && !event.hasAdHocPushNotificationServices(GuideActivity.this)) {
                    AdHocPushNotificationServices.requestNewAdHocPushNotificationServices(event, true);
                }
                return null;
            }
        }.execute();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The tablet user panel is refreshed every time the activity becomes visible, since the
        // user may have changed while it was stopped.
        if (isTablet()) {
            displayUserInfo();
        }

        // These registrations are undone in onStop, so a stop followed by a start registers fresh
        // instances.
        profilePhotoUploader.register(this);
        initBroadcastReceiver();
        initContentObserver();

        //Dispatches a request for a new access token if the token associated with the active
        //event is expired, or if no token exists.
        if (getActiveEvent() != null && getActiveEvent().getOid() != null) {
            // The token request is skipped when there is no event or the event has no oid.
            SurveyRespondentAccessToken.asyncRequestNewRespondentAccessTokenForEvent(getActiveEvent().getOid(), true);
        }

        // Registered last; it is a no-op when the game feature is off.
        registerGameContentObserver();
    }

    private void unregisterGameContentObserver() {
        if (ApplicationSettings.isFeatureEnabled("game")) {
            if (gameContentObserver != null) {
                // Clearing the field lets the next registerGameContentObserver build and register
                // a new observer.
                getContentResolver().unregisterContentObserver(gameContentObserver);
                gameContentObserver = null;
            }
        }
    }

    private void registerGameContentObserver() {

        if (ApplicationSettings.isFeatureEnabled("game")) {
            // The null check keeps a second onStart without an intervening onStop from registering
            // the observer twice.
            if (gameContentObserver == null) {
                // With a null Handler, onChange is delivered on a binder thread rather than the UI
                // thread, so the achievement lookup and dialog are handed to an AsyncTask.
                gameContentObserver = new ContentObserver(null) {

                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        super.onChange(selfChange, uri);

                        // The player's progress changed. Check for updated achievements and
                        // display the first one.
                        new AsyncTask<Void, Void, Achievement>() {
                            @Override
                            protected Achievement doInBackground(Void... params) {
                                Player player = Player.getCurrentPlayer();
                                if (player != null) {
                                    List<Achievement> achievements = player.getUpdatedAchievements();
                                    // A null or empty list returns null, which onPostExecute
                                    // ignores, so no dialog appears.
                                    if (achievements != null && !achievements.isEmpty()) {
                                        return achievements.get(0);
                                    }
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Achievement achievement) {
                                // Runs on the UI thread, which the dialog builder needs because it
                                // is given this activity as its context.
                                if (achievement != null) {
                                    // Create a periodic-alert with a sole icon action
                                    final SimpleAlertDialogBuilder builder =
                                            new SimpleAlertDialogBuilder(GuideActivity.this, SimpleAlertDialogBuilder.SimpleAlertDialogPlacement.TOP);
                                    builder.setAsPeriodicAlert(true);
                                    builder.setMessage(achievement.getTitle());
                                    builder.setIconResId(R.drawable.ic_game_achievement);
                                    builder.setSmallIcon(true);
                                    builder.show();
                                }
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                };

                // With notifyForDescendants set to true, changes to any URI below the
                // player-progress URI also fire onChange.
                getContentResolver()
                        .registerContentObserver(GameContentProvider.getUri("player_progress"), true, gameContentObserver);
            }
        }
    }

    private void initContentObserver() {
        // The observer is only created once until onStop clears it.
        if (contentObserver == null) {
            // Built even when there is no event, so onActivityResult still has an observer to poke
            // directly.
            contentObserver = new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {

                    super.onChange(selfChange, uri);
                    new AsyncTask<Void,Void,Void>(){

                        @Override
                        protected Void doInBackground(Void... params) {
                            return null;
                        }
                    }.execute();
                }
            };

            // Observe changes to the active event's data.
            if (event != null) {

                // Gives the CCContentObserver access to the content observer and the context.
                observerWrapper = new CCContentObserver.ContentObserverWrapper() {
                    @Override
                    public ContentObserver getContentObserver() {
                        return contentObserver;
                    }

                    @Override
                    public Context getContext() {
                        return GuideActivity.this;
                    }
                };

                // Registration goes through the wrapper so CCContentObserver can reach both the
                // observer and this context; descendants of the event URI are observed too. With a
                // null event nothing is registered.
                observer = new CCContentObserver(observerWrapper);
                observer.registerSelf(AppContentProvider.getEventUri(event), true);
            }
        }
    }

    /**
     * 1.  Unregisters the broadcast receiver.<br/>
     * 2.  Cancels all ongoing HTTP requests.<br/>
     * 3.  Releases the observers and suspends Pubnub.
     */
    @Override
    protected void onStop() {
        // Cleanup follows super.onStop and mirrors the registrations made in onStart.
        if (DEBUG) {
            CCLogger.log(TAG, "onStop");
        }
        super.onStop();

        // The null check covers a stop that happens before any onStart has built a receiver.
        if (receiver != null) {
            // Uses the same application-context manager that initBroadcastReceiver registered
            // with.
            LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(ApplicationDelegate.getContext());
            bManager.unregisterReceiver(receiver);
        }

        // Cancel the HTTP requests made in this context.
        CompassHttpClient.cancelAllRequestsInContext(this);

        // Paired with the register call in onStart.
        profilePhotoUploader.unregister(this);

        // Unregister first, then drop the references so that initContentObserver's null check
        // creates and registers a new observer on the next onStart.
        if (observer != null) {
            observer.unregisterSelf();
            observer = null;
        }
        contentObserver = null;

        unregisterGameContentObserver();
        // Only suspends messaging; the service binding itself stays until onDestroy.
        messagingServiceConn.suspendPubnub();
    }

    @Override
    protected void onDestroy() {
        if (DEBUG) {
            CCLogger.log(
                    TAG,
                    "onDestroy",
                    String.format("exiting event : %s", Event.getSelectedEventOid())
            );
        }
        // Survey polling runs for the whole life of the activity, from onCreate to here, not just
        // while it is visible.
        SurveyHelper.stopSurveyService();
        try {
            // Release the cached bitmaps.

            BitmapHandler bitmapHandler = getBitmapHandler();
            // The close can throw IOException, which is logged rather than rethrown so the
            // remaining cleanup still runs.
            if (bitmapHandler != null) {
                bitmapHandler.close();
            }
        } catch (IOException e) {
            CCLogger.error(
                    TAG,
                    "onDestroy",
                    String.format("failed to close resources. error message = %s", e.getLocalizedMessage()),
                    e
            );
        }

        // Close the event resources if they can be closed.
        if (getResources() instanceof Closeable) {
            try {
                ((Closeable) getResources()).close();
            } catch (IOException ignored) {
            }
        }

        // The service is unbound only when the connection reports that it is connected.
        if(messagingServiceConn.isConnected()) {
            unbindService(messagingServiceConn);
        }

        // super.onDestroy is called last, after all of this activity's own cleanup.
        super.onDestroy();
    }

    /**
     * Saves the survey state and the active event.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The two entries written below are read back in onCreate, by
        // SurveyHelper.restartSurveyService and ActiveEventHelper.initActiveEvent.
        super.onSaveInstanceState(outState);

        SurveyHelper.onSaveInstanceState(outState);
        ActiveEventHelper.saveActiveEvent(outState, this);
    }

    /**
     * Override the method to intercept and return the resources based on the event database.
     *
     * @return the corresponding resource.
     */
    @Override
    public Resources getResources() {
        // Every resource lookup in this activity, including the string used in showMyBadge and the
        // Closeable check in onDestroy, goes through the event-database context.
        return getResources(DBContext.DBContextType.EVENT);
    }

    /**
     * Expects a result back from an external application, save the data and refresh the UI.
     *
     * @param requestCode The request.
     * @param resultCode  The int result.
     * @param data        The Intent result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 11 matches the code that editProfilePhoto starts the picker with.
        super.onActivityResult(requestCode, resultCode, data);

        // photo edit
        if (11 == requestCode && Activity.RESULT_OK == resultCode) {
            // The returned dialog is shown with the tag "progress_indicator" while the upload
            // runs.
            DialogFragment df = profilePhotoUploader.uploadPhotoForResult(data, GuideActivity.this);
            df.show(getSupportFragmentManager(), "progress_indicator");
        }

        // Propagate activity results to fragments
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("centerFragment");
        // The center fragment gets every result, including the photo result handled above.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        // After onStop the observer is null, so no refresh is triggered then.
        if (contentObserver != null) {
            // Notify the content observer so the UI can be refreshed.
            this.contentObserver.onChange(false, null);
        }
    }

    @Override
    public Event getActiveEvent() {
        return this.event;
    }

    @Override
    public void setActiveEvent(Event event) {
        this.event = event;
    }

    @Override
    public void onClick(View v) {

        // Views whose tag is not INavigable are ignored. For a LaunchItem tag, two analytics
        // events are logged before navigating; any other INavigable navigates with a null launch
        // item.
        Object tag = v.getTag();
        if (tag instanceof INavigable) {
            String url = ((INavigable) tag).getUrl();
            LaunchItem launchItem = null;

            if (tag instanceof LaunchItem) {
                launchItem = (LaunchItem) tag;
                // log the selection
                AnalyticsEngine.logExternalLinkViewed(TrackedParameterContext.ACTION_CONTEXT_EVENT_GUIDE, launchItem.getAppUrl(), url);
                AnalyticsEngine.logEventLaunchItemSelectedMetrics(launchItem);
            }
            navigateToLaunchItem(url, launchItem);
        }
    }

    @Override
    public void navigateToLaunchItem(String contextUrl, LaunchItem launchItem) {
        // Convenience overload with no readiness callback.
        navigateToLaunchItem(contextUrl, launchItem, null);
    }

    @Override
    public void navigateToLaunchItem(final String url, final LaunchItem launchItem, final DrawerNavigationHelper.OnNavigationReadyCallback callback) {

        if (DEBUG) {
            CCLogger.log(
                    TAG,
                    "navigateToUrl",
                    String.format("opening url = %s, launchItem = %s", url, launchItem)
            );
        }

        // url must be non-null because startsWith is called on it. The search shortcut is taken
        // only for an unlocked launch item; a locked item, or a search URL with a null item, falls
        // through to the normal openUrl path.
        if(url.startsWith("nx://fullTextSearch") && launchItem != null && !launchItem.isLocked()) {
            Navigator.getInstance().handleSearch(this, null);
        }else {

            // The two nanoTime readings give the navigation time in nanoseconds; for example a
            // start of 1,000,000 and an end of 251,000,000 logs 250000000, which is 250 ms.
            final long navigationStart = System.nanoTime();
            if (DebugConstants.DEBUG_SYNC) {
                CCLogger.verbose(TAG, "navigateToLaunchItem: ", "navigation started at " + navigationStart);
            }

            // openUrl is called on a thread-pool thread, so concurrent navigations are not
            // serialized behind other execute() tasks.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    Navigator.getInstance().openUrl(url, GuideActivity.this, launchItem, callback);

                    if (DebugConstants.DEBUG_SYNC) {
                        long navigationComplete = System.nanoTime();
                        CCLogger.verbose(TAG, "navigateToLaunchItem: ", "Navigation completely took " + (navigationComplete - navigationStart));
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * A new receiver is built on each call; onStop unregisters it.
     */
    private void initBroadcastReceiver() {
        // Listen for database migrations, survey updates and user changes.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (DEBUG) {
                    CCLogger.log(
                            TAG,
                            "initBroadcastReceiver",
                            String.format("BroadcastReceiver.onReceive: context = %s, intent = %s", context, intent)
                    );
                }

                // The filter built below admits only the five listed actions, so getAction is
                // non-null here.
                switch (intent.getAction()) {
                    case "com.pelnenix.didMigrateDb":
                        String oid = null;
                        if (intent.getExtras() != null) {
                            oid = intent.getExtras().getString("oid");
                        }
                        // Map unpacking starts only when the migrated database belongs to the
                        // currently selected event; missing extras or a different oid are ignored.
                        if (oid != null && oid.equals(Event.getSelectedEventOid())) {
                            MapInflateManager mapInflateManager = MapInflateManager.getInstance(GuideActivity.this);
                            mapInflateManager.startMapUnpack();
                        }
                        break;
                    case "com.pelnenix.eventSurveyUpdated":
                        // The service is restarted only when the set of allowed surveys changed,
                        // not on every survey update.
                        if (SurveyHelper.isAllowedSurveysChanged()) {
                            SurveyHelper.stopSurveyService();
                            SurveyHelper.startSurveyService();
                        }
                        break;
                    case "com.pelnenix.eventDataChanged":
                        break;
                    case "com.pelnenix.userUpdated":
                        // Refreshes the tablet user panel; displayUserInfo does nothing on phones.
                        displayUserInfo();

                        // setupPubnub only starts Pubnub for authenticated users on the attendee list.
                        setupPubnub();
                        break;
                    case "com.pelnenix.userAddedToAttendeeList":
                        if (DebugConstants.DEBUG_MESSAGING) {
                            CCLogger.log(TAG, "initBroadcastReceiver", "User added to attendee list.");
                        }
                        // Messaging may now be allowed, since attendee-list membership is one of
                        // setupPubnub's two conditions.
                        setupPubnub();
                        break;
                    default:
                        break;
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnenix.didMigrateDb");
        filter.addAction("com.pelnenix.eventSurveyUpdated");
        filter.addAction("com.pelnenix.eventDataChanged");
        filter.addAction("com.pelnenix.userUpdated");
        filter.addAction("com.pelnenix.userAddedToAttendeeList");

        // Registers with the application context, not this activity, which is why onStop also
        // unregisters through ApplicationDelegate.getContext().
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(ApplicationDelegate.getContext());
        if (bManager != null) {
            bManager.registerReceiver(receiver, filter);
        }
    }

    /**
     * Example: on a tablet with an event selected and side navigation enabled, the outer condition
     * fails and nothing changes; with no event selected, the panel is updated.
     */
    public void displayUserInfo() {
        // on tablets set up user display on the upper left hand corner. Only show the panel if a
        // user is not viewing an event. If a user is viewing an event only show this if side
        // navigation is not enabled.
        if (ApplicationDelegate.isTablet() && (Event.getSelectedEvent() == null || !ApplicationSettings.isFeatureEnabled("side_nav"))) {
            // don't attempt to display user or modify navigation if activity is in the middle of
            // shutting down.
            if (!isFinishing()) {
                // Each view lookup is null-checked because a layout may not contain the user
                // panel; a missing view leaves the panel unchanged.
                LinearLayout userInfoContainer = (LinearLayout) findViewById(R.id.cc_event_extras_user_info_container);
                if (!AuthenticationHelper.isAuthenticated()) {
                    if (userInfoContainer != null) {
                        userInfoContainer.setVisibility(View.GONE);
                    }
                } else {
                    if (userInfoContainer != null) {
                        userInfoContainer.setVisibility(View.VISIBLE);
                        TextView userName = (TextView) findViewById(R.id.cc_user_name);
                        LoadableImageView userIcon = (LoadableImageView) findViewById(R.id.cc_user_icon_async);

                        if (userName != null && userIcon != null) {
                            userName.setText(User.getInstance().displayName());
                            userName.setVisibility(View.VISIBLE);
                            // A user without an icon gets the name shown and the image view
                            // hidden.
                            ILoadable userIconLoader = User.getInstance().getUserIcon();
                            if (userIconLoader != null) {
                                userIcon.setBitmapHandler(getBitmapHandler());
                                userIcon.setLoadable(userIconLoader);
                                userIcon.setVisibility(View.VISIBLE);
                            } else {
                                userIcon.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Called on user updates and on being added to the attendee list, so messaging can start late
     * in the activity's life.
     */
    public void setupPubnub() {
        // Start pubnub if the user is authenticated and is on the attendee list.
        if (AuthenticationHelper.isAuthenticated() && NavigationAccessController.isUserOnAttendeeList()) {
            // If the service binding is not yet connected, the start is deferred through
            // setDoAfterConnect instead of being attempted now.
            if (messagingServiceConn.isConnected()) {
                messagingServiceConn.startPubnub();
            } else {
                messagingServiceConn.setDoAfterConnect(new Runnable() {
                    @Override
                    public void run() {
                        // Starts messaging once the connection that setDoAfterConnect was given
                        // reports it is connected.
                        messagingServiceConn.startPubnub();
                    }
                });
            }
        } else {
            if(DebugConstants.DEBUG_MESSAGING) {
                CCLogger.warn(TAG, "setupPubnub", "Not starting pubnub - user is not authenticated or is not on the attendee list.");
            }
        }
    }

    private void restoreAccessHandlerReference(Bundle savedInstanceState) {
        // explicity restore the reference.
        if (savedInstanceState != null) {
            // On recreation the fragment manager has already restored the fragment, so only the
            // reference is looked up; the cast result is null if no fragment with the tag exists.
            accessHandler = (AccessHandler) getSupportFragmentManager()
                            .findFragmentByTag("access_handler");
        }
        else {
            // First launch: the handler receives the active event as known at this point in
            // onCreate, and commit adds the fragment asynchronously.
            accessHandler = new AccessHandler();
            Bundle accessHandlerBundle = new Bundle();
            accessHandlerBundle.putParcelable("com.pelnenix.activeEvent", getActiveEvent());
            accessHandler.setArguments(accessHandlerBundle);
            getSupportFragmentManager().beginTransaction().add(accessHandler, "access_handler").commit();
        }
    }

    /**
     * Binds the MessagingService to the activity.
     */
    protected void bindMessagingService() {
        // The log labels say onStart, but this method is called from onCreate.
        if (DebugConstants.DEBUG_MESSAGING) {
            CCLogger.log(TAG, "onStart", "Binding to messaging service.");
        }
        Intent intent = new Intent(this, MessagingService.class);
        intent.putExtra("com.pelnenix.activeEvent", getActiveEvent());
        // BIND_AUTO_CREATE creates the service if it is not running; a failed bind is only logged.
        if (!bindService(intent, messagingServiceConn, Context.BIND_AUTO_CREATE)) {
            CCLogger.warn(TAG, "onStart", "Unable to bind to messaging service.");
        }
    }

    /**
     * Returns to the event directory.
     */
    public void returnToEventDirectory(View view) {
        // The view argument is ignored, which lets a layout click attribute call this directly.
        backToAllEvents();
    }

    @Override
    public void backToAllEvents() {
        Navigator.getInstance().returnToEventDirectory(this);
    }

    @Override
    public void logOut() {
        // After cleanup a preview event returns to the event directory and any other event reopens
        // its guide; with no event, nothing further happens.
        CleanupLogoutTaskDelegate cleanupDelegate = new CleanupLogoutTaskDelegate() {
            @Override
            public void cleanupFinished() {
                if (event != null) {
                    if (event.isPreview()) {
                        returnToEventDirectory(null);
                    } else {
                        // Just refresh guide.
                        openEventGuide(event.getOid());
                    }
                }
            }
        };

        // stop pubnub.
        messagingServiceConn.stopPubnub();
        // now log out.
        AuthenticationHelper.logOut(this, cleanupDelegate);
    }

    /**
     * Called after logout to reload the guide for the same event.
     */
    protected void openEventGuide(String selectedEventOid) {
        // The event is selected first so the home screen opened below loads it.
        Event.setSelectedEvent(selectedEventOid);
        // Only phones close the drawer here; on tablets it is left as is.
        if (!ApplicationDelegate.isTablet() && isDrawerOpen()) {
            closeDrawer();
        }
        // Clear the activity stack and restart the guide.
        if (ApplicationSettings.isFeatureEnabled("activity_based_navigation")) {
            // Navigate to event directory intent
            Intent eventDirIntent =
                    Navigator.getInstance().getIntentForUrl(
                            "nx://eventDirectory",
                            this,
                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                            null);
            // Add the event guide home screen
            Intent eventGuideIntent =
                    Navigator.getInstance().getIntentForUrl(
                            "nx://home",
                            GuideActivity.this,
                            -1,
                            null);

            // The directory intent carries NEW_TASK and CLEAR_TASK, which clears the existing
            // task; the home screen sits on top of it, so Back from home leads to the directory.
            startActivities(new Intent[]{ eventDirIntent, eventGuideIntent });
            // Replaces the default transition with a fade for the restart.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        } else {
            Navigator.getInstance().openUrl("nx://home", this);
        }
    }

    @Override
    public void showProfileSettings() {
        Navigator.getInstance().showProfileSettings(this);
    }

    @Override
    public void showAccountSettings() {
        Navigator.getInstance().showAccountSettings(this);
    }

    @Override
    public void showMyBadge() {
        // The resulting URL is the myBadge path with a listName query parameter holding the
        // localized label.
        CompassUriBuilder uriBuilder = new CompassUriBuilder();
        uriBuilder.encodedPath("nx://myBadge");
        // Label this list as "My Badge"
        uriBuilder.appendQueryParameter("listName",
            getResources().getString(com.pelnenix.bearing.R.string.cc_my_badge));
        DrawerNavigationHelper.open(uriBuilder.toString(), this, null);
    }

    @Override
    public void logIn() {
        // The network check comes first, so offline users see the connectivity dialog even if
        // already authenticated; an authenticated online user gets no action.
        if (!NetworkAvailabilityCheck.isNetworkAvailable()) {
            showConnectivityError();
        } else if (!AuthenticationHelper.isAuthenticated()) {
            AuthenticationHelper.redirectToLoginPage(this);
        }
    }

    /**
     * Prompts the user to edit the profile photo.
     */
    @Override
    public void editProfilePhoto() {
        Intent photoPickIntent = profilePhotoUploader.promptEditProfilePhoto(this);
        // 11 is the photo edit request code handled in onActivityResult
        startActivityForResult(photoPickIntent, 11);
    }

    @Override
    public void showDiagnosticTool() {
        // Opens the debug screen and then closes the drawer it was chosen from.
        CompassUriBuilder diagnosticUrl = new CompassUriBuilder();
        diagnosticUrl.encodedPath("nx://debug");
        DrawerNavigationHelper.open(diagnosticUrl.toString(), this, null);
        closeDrawer();
    }

    private void showConnectivityError() {
        SimpleAlertDialogBuilder.showCheckConnectivityDialog(this);
    }

    @Override
    protected void onDrawerOpen() {
        // The diagnostic entry is hidden on every drawer open, and only when the phone drawer
        // fragment is an EventExtrasExpandableFragment.
        AnalyticsEngine.logEventDrawerOpened();

        // Automatically hide the diagnostic option.
        if (getSupportFragmentManager() != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("drawerFragmentPhone");
            if (fragment instanceof EventExtrasExpandableFragment) {
                ((EventExtrasExpandableFragment) fragment).hideDiagnosticTool();
            }
        }
    }

    /**
     * Register an action on the progress of the player. This is just a Asynctask.
     *
     * @param triggerName a valid trigger name that is needed to be on the player.
     */
    public void registerPlayerAction(final PlayerAction.TriggerName triggerName) {
        // Does nothing when the game feature is off; otherwise the trigger is processed on the
        // thread pool.
        if (ApplicationSettings.isFeatureEnabled("game")) {

            new AsyncTask<Void, Void, Player>() {

                @Override
                protected Player doInBackground(Void... params) {
                    Player player = null;
                    // Example: entering the guide and then logging in records only the enter; the
                    // login is skipped, the player stays null and no alert is shown.
                    if (triggerName == PlayerAction.TriggerName.SIGNUP_LOGIN) {
                        // Skip a login directly after an enter trigger.
                        if (lastTrigger != PlayerAction.TriggerName.VIEW_EVENT_GUIDE) {
                            player = Player.getInstance(triggerName);

                            if (event != null) {
                                // Only a counted login saves the game user, and only when an event
                                // is set.
                                player.saveGameUser(event.getOid());
                            }
                        }
                    } else if (triggerName == PlayerAction.TriggerName.VIEW_EVENT_GUIDE) {
                        // Skip an enter directly after a login trigger.
                        if (lastTrigger != PlayerAction.TriggerName.SIGNUP_LOGIN) {
                            player = Player.getInstance(triggerName);
                        }
                    } else {
                        player = Player.getInstance(triggerName);
                    }

                    // Updated even when the trigger was skipped. For login, enter, enter: the
                    // login counts, the first enter is skipped, and the second enter counts
                    // because the last trigger was an enter.
                    lastTrigger = triggerName;  // Update to last trigger seen.
                    return player;
                }

                @Override
                protected void onPostExecute(Player player) {
                    // Show the view saying the points.
                    if (player != null) {
                        int points = player.getPoints();
                        // A zero score shows nothing; 25 points, for example, shows the message
                        // "25 POINTS".
                        if (points != 0) {
                            SimpleAlertDialogBuilder simpleAlertBuilder =
                                    new SimpleAlertDialogBuilder(GuideActivity.this, SimpleAlertDialogBuilder.SimpleAlertDialogPlacement.TOP);
                            simpleAlertBuilder.setAsPeriodicAlert(true);
                            simpleAlertBuilder.setAsGameAlert(true);
                            simpleAlertBuilder.setMessage(points + " POINTS");
                            simpleAlertBuilder.setIconResId(com.pelnenix.pollingsdk.R.drawable.ic_success);
                            simpleAlertBuilder.setIconContentDescription("Game signal displayed");
                            simpleAlertBuilder.setSmallIcon(true);
                            simpleAlertBuilder.show();
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
