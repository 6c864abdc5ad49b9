/*
 * Event model stored in the app-wide database (DBContext APP), plus a private SharedPreferences
 * file that holds the selected event's oid. getSelectedEvent reads that oid and looks the row up
 * through findFirstByOid, and getSelectedEventTimeZone builds on it, so both return an event only
 * after setSelectedEvent has stored an oid. Boolean accessors read integer columns through flag,
 * and the class parcels itself as its ContentValues alone.
 */
package com.pelnenix.bearing.client.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.annotation.DBContext;

import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

/**
 * An event of the guide, stored in the app's database; the selected one is the event the app
 * shows.
 */
@DBContext(DBContext.DBContextType.APP)
public class Event extends SyncObject implements Parcelable {

    public enum Feature {
        UPDATED_SCHEDULE_FORMAT
    }

    /**
     * Every read and write goes to the same "selected_event" file; commit in setSelectedEvent
     * writes synchronously, so a getSelectedEventOid right after it sees the new oid.
     */
    private static SharedPreferences selection() {
        return ApplicationDelegate.getContext().getSharedPreferences("selected_event", Context.MODE_PRIVATE);
    }

    public static String getSelectedEventOid() {
        return selection().getString("oid", null);
    }

    public static void setSelectedEvent(String oid) {
        selection().edit().putString("oid", oid).commit();
    }

    public static Event getSelectedEvent() {
        return findFirstByOid(Event.class, getSelectedEventOid());
    }

    /** The selected event's time zone; the device's when no event or zone is stored. */
    public static TimeZone getSelectedEventTimeZone() {
        Event event = getSelectedEvent();
        String zone = event != null ? event.values.getAsString("time_zone") : null;
        // TimeZone.getTimeZone returns GMT for an ID it does not know, so an unrecognised stored
        // zone yields GMT rather than the device default.
        return zone != null ? TimeZone.getTimeZone(zone) : TimeZone.getDefault();
    }

    public String getEventSecret() {
        return values.getAsString("event_secret");
    }

    public boolean isPreview() {
        return flag("preview");
    }

    public boolean isRatingEnabled() {
        return flag("rating_enabled");
    }

    public boolean hasAdHocPushNotificationServices(Context context) {
        return flag("ad_hoc_push_notification_services");
    }

    /** Whether the event's comma-separated "features" name this feature (in lower case). */
    public boolean featureEnabled(Feature feature) {
        String features = values.getAsString("features");
        // The split does not trim, so in "a, updated_schedule_format" the second entry keeps its
        // leading space and does not match; Feature.UPDATED_SCHEDULE_FORMAT is searched for as
        // "updated_schedule_format".
        return !TextUtils.isEmpty(features)
                && Arrays.asList(features.split(",")).contains(feature.name().toLowerCase(Locale.US));
    }

    /**
     * A missing column or 0 reads as false; any other integer, such as 1 or 2, reads as true.
     */
    private boolean flag(String column) {
        Integer value = values.getAsInteger(column);
        return value != null && value != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the values map is written; createFromParcel below reads it back with ContentValues'
        // class loader, so the two must stay in step.
        dest.writeParcelable(values, flags);
    }

    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel source) {
            Event event = new Event();
            event.setValues((ContentValues) source.readParcelable(ContentValues.class.getClassLoader()));
            return event;
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}
