/*
 * Turns attendee rows from JSON into stored attendees, deriving a lowercase sort key from the
 * names in the event's sort order, and keeps timestamps as REST datetime strings. The
 * three-argument parse reuses caller objects and reads the sort order on each call; the
 * two-argument one takes a given order and fresh objects. isMostRecent compares updated_at with
 * the stored row of the same oid, and saveWithUpdatedAt stamps the time before saving.
 */
package com.pelnenix.bearing.client.model;

import android.content.ContentValues;
import android.text.TextUtils;

import com.pelnenix.util.date.DateFormatterConstants;
import com.pelnenix.util.date.DateUtility;

import org.json.JSONObject;

import java.util.Date;
import java.util.Locale;

/**
 * An attendee of the selected event, as the attendee sync stores it. The sort key orders the
 * attendee list by the event's sort order.
 */
public class Attendee extends SyncObject {

    /**
     * The event's attendee list order, from the event setting "attendee_sort_order".
     */
    public enum AttendeeSortOrder {
        FIRST_NAME,
        LAST_NAME;

        public static AttendeeSortOrder get() {
            // Any setting value other than first_name, including none, gives LAST_NAME.
            return "first_name".equals(EventSetting.settingValueForName("attendee_sort_order")) ? FIRST_NAME : LAST_NAME;
        }
    }

    public static Attendee parseAttendee(JSONObject json, AttendeeSortOrder sortOrder) {
        return parseAttendee(json, new Attendee(), new ContentValues(), sortOrder);
    }

    /**
     * Parses into the given attendee and values, which the caller reuses for every row; null
     * when the row has no oid.
     */
    public static Attendee parseAttendee(JSONObject json, Attendee attendee, ContentValues cv) {
        // Reads the event setting on every call, one lookup per parsed row.
        return parseAttendee(json, attendee, cv, AttendeeSortOrder.get());
    }

    private static Attendee parseAttendee(JSONObject json, Attendee attendee, ContentValues cv, AttendeeSortOrder sortOrder) {
        String oid = json.optString("oid");
        // optString gives an empty string for a missing oid, and such rows are dropped.
        if (TextUtils.isEmpty(oid)) {
            return null;
        }
        String first = json.optString("first_name");
        String last = json.optString("last_name");
        cv.put("oid", oid);
        cv.put("ident", json.optString("ident"));
        cv.put("first_name", first);
        cv.put("last_name", last);
        // With first name Ada and last name Lovelace, LAST_NAME gives lovelace ada; a missing
        // first name leaves lovelace after trimming. Locale.US keeps the lowercasing the same
        // whatever the device locale.
        String name = sortOrder == AttendeeSortOrder.FIRST_NAME ? first + " " + last : last + " " + first;
        cv.put("sort_key", name.trim().toLowerCase(Locale.US));
        // A JSON null is stored as null, not as the text optString would return.
        cv.put("updated_at", json.isNull("updated_at") ? null : json.optString("updated_at"));
        Attendee result = attendee != null ? attendee : new Attendee();
        result.setValues(cv);
        return result;
    }

    public String getIdent() {
        return values.getAsString("ident");
    }

    public void setUpdatedBy(String updatedBy) {
        values.put("updated_by", updatedBy);
    }

    public Date getUpdatedAt() {
        // Reads the stored string back as a UTC date.
        return DateUtility.parseDatetimeFromRESTURL(values.getAsString("updated_at"), DateFormatterConstants.UTC_TZ);
    }

    public void setUpdatedAt(Date updatedAt) {
        values.put("updated_at", DateUtility.formatDatetimeForRESTURL(updatedAt));
    }

    /**
     * Whether this row is at least as new as the stored row of its oid, or none is stored.
     */
    public boolean isMostRecent() {
        Attendee stored = findFirstByOid(Attendee.class, getOid());
        Date storedAt = stored != null ? stored.getUpdatedAt() : null;
        Date updatedAt = getUpdatedAt();
        // A missing date on either side counts as most recent, and equal times count too; only a
        // strictly older updated_at gives false.
        return storedAt == null || updatedAt == null || !updatedAt.before(storedAt);
    }

    public boolean saveWithUpdatedAt(Date updatedAt) {
        setUpdatedAt(updatedAt);
        return save();
    }
}
