package com.pelnenix.bearing.client.eventguide.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleHandler;
import com.pelnenix.bearing.client.model.Activity;
import com.pelnenix.bearing.client.model.Bookmark;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.SyncObject;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.util.List;

/**
 * Class that helps in subsessions operations. I.E - bookmarking, scheduling and/or
 * removing a bookmark/schedule.
 */
public abstract class SubsessionHelper {

    private static final String TAG = SubsessionHelper.class.getSimpleName();

    /**
     * Determines whether or not a group of activities belongs to a 'master' activity.
     * @param syncObject the sync object to be checked.
     * @return true if this is a group, false if not.
     */
    public static boolean hasSubsessions(SyncObject syncObject) {
        // Non-activities are never groups. getSubsessions() must not return null here.
        return syncObject instanceof Activity && !((Activity) syncObject).getSubsessions().isEmpty();
    }

    /**
     * Determines whether or not an activity is a subsession of a 'master' activity.
     * @param syncObject the sync object to be checked.
     * @return true if this is a subsession, false if not.
     */
    public static boolean isSubsession(SyncObject syncObject) {
        // A null or empty parent oid means the activity is not a subsession.
        return syncObject instanceof Activity && !TextUtils.isEmpty(((Activity) syncObject).getParentActivityOid());
    }

    /**
     * Shows the dialog for the user to select whether they want to force the desired
     * type of action on just a single subsession or the whole subsessions group.
     * @param dialogType the type of action, used to pick the title (0 to 3).
     * @param context the context to work with.
     * @param allListener the action to perform if 'all' is selected.
     * @param singleListener the action to perform if 'single' is selected.
     * @return true if dialog has been shown, false if not.
     */
    public static boolean showSubsessionDialog(final int dialogType,
                                               final Context context,
                                               final Runnable allListener,
                                               final Runnable singleListener) {

        // Returns false only when context is null; the listeners are not checked, so both must be
        // non-null.
        boolean isShown = false;

        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            final CharSequence[] items = getItems();

            if (items != null) {

                // An unknown dialogType gives a null title.
                builder.setTitle(getTitle(dialogType));
                builder.setItems(items,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                // The indexes follow the order of getItems(): 0 is the full
                                // session and 1 is the subsession only. Other values do nothing.
                                switch (which) {

                                    case 0:
                                        allListener.run();
                                        break;
                                    case 1:
                                        singleListener.run();
                                        break;
                                }

                            }
                });

                // show() does not wait. The chosen listener runs later on the main thread, after
                // this method has returned true.
                builder.show();

                isShown = true;
            }

        }

        return isShown;
    }

    /**
     * Determines which items to be shown on the dialog when performing actions for
     * subsessions.
     * @return the items to show on the dialog.
     */
    static CharSequence[] getItems() {

        // The order must stay in step with the indexes in showSubsessionDialog's click handler.
        return new CharSequence[]{
                ApplicationDelegate.getContext().getString(R.string.full_session),
                ApplicationDelegate.getContext().getString(R.string.subsession_only)
        };

    }

    /**
     * Generates the title to be shown on the alert for subsessions.
     * @param dialogType 0 add bookmark, 1 add schedule, 2 remove bookmark, 3 remove schedule.
     * @return the title, or null for an unknown type.
     */
    static String getTitle(final int dialogType) {

        // Stays null for any dialogType outside 0 to 3.
        String title = null;

        switch (dialogType) {

            case 0:
                title = ApplicationDelegate.getContext().getString(R.string.add_bookmark_subsession_title);
                break;
            case 1:
                title = ApplicationDelegate.getContext().getString(R.string.add_schedule_subsession_title);
                break;
            case 2:
                title = ApplicationDelegate.getContext().getString(R.string.remove_bookmark_subsession_title);
                break;
            case 3:
                title = ApplicationDelegate.getContext().getString(R.string.remove_schedule_subsession_title);
                break;
        }

        return title;
    }

    /**
     * Bookmarks a group of activities and it's subsessions.
     * @param syncObject the sync object to use to find the parent.
     * @return int the number bookmarked.
     */
    public static int bookmarkGroup(SyncObject syncObject) {
        // A subsession passed in is resolved to its parent first, so the whole group is handled.
        // The parent is bookmarked before its children.
        int bookmarkedCount = 0;
        Activity activity = getParent(syncObject);

        // Non-activities and parents that cannot be found bookmark nothing and return 0.
        if (activity == null) {
            return bookmarkedCount;
        }

        if (bookmarkSingle(activity)) {
            bookmarkedCount++;
        }

        bookmarkedCount += bookmarkChildren(activity);

        return bookmarkedCount;
    }

    /**
     * Schedules a group of activities and it's subsessions.
     * @param syncObject the sync object to use to find the parent.
     * @return int the number scheduled.
     */
    public static int scheduleGroup(SyncObject syncObject) {
        // Counts only new schedule entries. Example: a parent with 3 subsessions, one of them
        // already scheduled, returns 3.
        int scheduledCount = 0;
        Activity activity = getParent(syncObject);

        if (activity == null) {
            return scheduledCount;
        }

        if (scheduleSingle(activity)) {
            scheduledCount++;
        }

        // The parent is counted before its children.
        scheduledCount += scheduleChildren(activity);

        return scheduledCount;
    }

    /**
     * Bookmarks the subsessions of this activity.
     * @param activity the activity whose children sessions we want
     * to bookmark.
     * @return the number of items bookmarked.
     */
    static int bookmarkChildren(Activity activity) {
        int count = 0;
        List<Activity> subsessions = activity.getSubsessions();

        for (Activity child : subsessions) {

            if (bookmarkSingle(child)) {
                count++;
            }

        }

        return count;
    }

    /**
     * Schedules the subsessions of this activity.
     * @param activity the activity whose children sessions we want
     * to schedule.
     * @return the number of items scheduled.
     */
    public static int scheduleChildren(Activity activity) {
        int count = 0;
        List<Activity> subsessions = activity.getSubsessions();

        for (Activity child : subsessions) {

            if (scheduleSingle(child)) {
                count++;
            }

        }

        return count;
    }

    /**
     * Removes all schedules from an object and its sub sessions.
     *
     * @param object The SyncObject to remove schedule from.
     */
    public static int unScheduleGroup(SyncObject object) {
        // Like the other group methods, this works on the parent's whole group, even when a
        // subsession is passed in.
        Activity activity = getParent(object);
        int result = 0;

        if (activity == null) {
            return result;
        }

        // Only removals that removeFromSchedule reports as true are counted.
        if (MyScheduleHandler.removeFromSchedule("activities", activity.getOid())) {
            result++;
        }

        result += unScheduleChildren(activity);

        return result;
    }

    /**
     * Removes the schedule entries for all subsessions of the activity requested
     */
    public static int unScheduleChildren(Activity activity) {
        List<Activity> subSessions = activity.getSubsessions();
        int count = 0;

        for (Activity child: subSessions) {
            if (MyScheduleHandler.removeFromSchedule("activities", child.getOid())) {
                count++;
            }
        }

        return count;
    }

    /**
     * Removes a bookmark on an object and all its subsessions.
     * @param object The SyncObject to remove bookmark from.
     * @return An int of the number of items that were unBookmarked.
     */
    public static int unBookmarkGroup(SyncObject object) {
        Activity activity = getParent(object);
        int result = 0;

        if (activity == null) {
            return result;
        }

        if (unBookmarkSingle(activity)) {
            result++;
        }

        result += unBookmarkChildren(activity);

        return result;
    }

    /**
     * Removes the bookmarks for all subsessions.
     * @param activity the activity whose children session bookmarks
     * we want to be removed if they exist.
     * @return the number of bookmarks removed.
     */
    public static int unBookmarkChildren(Activity activity) {
        List<Activity> subSessions = activity.getSubsessions();
        int count = 0;

        for (Activity child: subSessions) {

            if (unBookmarkSingle(child)) {
                count++;
            }

        }

        return count;
    }

    /**
     * Finds the parent Activity of the item passed in.
     * @param syncObject the item to find the parent of.
     * @return the Activity that is the parent of activity, if the item
     * passed isn't a subsession, it will return itself.
     */
    private static Activity getParent(SyncObject syncObject) {
        // Resolves only one level. The parent's own parent oid is not followed.
        Activity activity = null;

        if (syncObject instanceof Activity) {
            activity = (Activity) syncObject;
        } else {
            return activity;
        }

        if (!TextUtils.isEmpty(activity.getParentActivityOid())) {
            // The lookup result is returned as is; callers treat null as nothing to do.
            activity = SyncObject.findFirstByOid(Activity.class, activity.getParentActivityOid());
        }

        return activity;
    }

    /**
     * Adds an activity to the schedule.
     * @param activity the activity we want to add to the schedule.
     * @return true if schedule was successful. False if not.
     */
    static boolean scheduleSingle(Activity activity) {
        boolean result = false;

        // Returns false for an activity that is already scheduled, so group counts include only
        // new entries. The result of addToSchedule is not checked.
        if (!ScheduleItem.isScheduleItem(activity.getOid())) {
            MyScheduleHandler.addToSchedule(activity);
            result = true;
        }

        return result;
    }

    /**
     * Adds a bookmark on this activity (and syncs it)
     * @return true if bookmark was successful. False if not.
     */
    private static boolean bookmarkSingle(Activity activity) {
        // All activity bookmarks use the "activities" table name, the same name used when removing
        // schedules.
        return bookmarkSingle("activities", activity.getOid());
    }

    /**
     * Removes a bookmark on this activity (and syncs it)
     * @return true if unBookmark was successful. False if not.
     */
    private static boolean unBookmarkSingle(Activity activity) {
        return unBookmarkSingle("activities", activity.getOid());
    }

    /**
     * Adds a bookmark for any sync model object
     * @return true if bookmark was successful.
     */
    static boolean bookmarkSingle(String tableName, String oid) {
        return Bookmark.createBookmarkAndSync(tableName, oid);
    }

    /**
     * Removes a bookmark on any sync model object
     * @return true if unBookmark was successful.
     */
    static boolean unBookmarkSingle(String tableName, String oid) {
        return Bookmark.deleteBookmarkAndSync(tableName, oid);
    }

    /**
     * Toggles a bookmark (adds or removes a bookmark) asynchronously
     * @param oid the OID of this sync model object
     * @param intentToBookmark if set to true then the intention of the user
     * is to add the bookmark. If false then the intention is to remove
     * the bookmark.
     */
    public static void toggleBookmarkSingleAsync(String tableName, String oid, final boolean intentToBookmark) {
        // THREAD_POOL_EXECUTOR runs tasks in parallel, so rapid toggles have no guaranteed order.
        // The result is not acted on, so callers get no completion signal.
        AsyncTaskInstrumentation.executeOnExecutor(new AsyncTask<String, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(String... params) {
                boolean retVal = false;

                // The params follow the argument order passed below: tableName first, then oid.
                String tableName = params[0];
                String oid = params[1];

                if (intentToBookmark) {
                    retVal = bookmarkSingle(tableName, oid);
                } else {
                    retVal = unBookmarkSingle(tableName, oid);
                }

                return retVal;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
            }
        }, AsyncTask.THREAD_POOL_EXECUTOR,
                tableName,
                oid);
    }

    /**
     * Performs a bookmark (adds or removes a bookmark) asynchronously
     * on a master activity & its subsessions.
     * @param activity the activity whose group we're bookmarking.
     * @param intentToBookmark if set to true then the intention is to add the bookmark.
     * If false then the intention is to remove the bookmark.
     */
    public static void toggleBookmarkGroupAsync(Activity activity, final boolean intentToBookmark) {
        AsyncTaskInstrumentation.executeOnExecutor(new AsyncTask<Activity, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Activity... params) {
                boolean result = false;
                Activity activity = params[0];

                if (intentToBookmark) {
                    // True when at least one item in the group changed.
                    result = bookmarkGroup(activity) > 0;
                } else {
                    result = unBookmarkGroup(activity) > 0;
                }

                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
            }
        }, AsyncTask.THREAD_POOL_EXECUTOR,
                activity);
    }

    /**
     * Toggles a schedule (adds or removes a subsession from the schedule) asynchronously
     * @param activity the activity we're adding or removing from the schedule
     * @param intentToAdd if set to true then the intention of the user is
     * to add the activity to the schedule - if false then the intention is to remove
     * the activity from the schedule.
     */
    public static void toggleScheduleSingleAsync(Activity activity, final boolean intentToAdd) {
        AsyncTaskInstrumentation.executeOnExecutor(new AsyncTask<Activity, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Activity... params) {
                boolean retVal = false;
                Activity activity = params[0];

                if (intentToAdd) {
                    retVal = scheduleSingle(activity);
                }

                return retVal;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
            }
        }, AsyncTask.THREAD_POOL_EXECUTOR,
                activity);
    }

    /**
     * Toggles a schedule (adds or removes a subsession from the schedule) asynchronously
     * @param activity the activity whose group we want to add or remove
     * from the schedule.
     * @param intentToAdd if set to true then the intention is to add the activity to the schedule.
     */
    public static void toggleScheduleGroupAsync(Activity activity, final boolean intentToAdd) {
        AsyncTaskInstrumentation.executeOnExecutor(new AsyncTask<Activity, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Activity... params) {
                boolean retVal = false;
                Activity activity = params[0];

                if (intentToAdd) {
                    retVal = scheduleGroup(activity) > 0;
                }

                return retVal;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
            }
        }, AsyncTask.THREAD_POOL_EXECUTOR,
                activity);
    }
}
