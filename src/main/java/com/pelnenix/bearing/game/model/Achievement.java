/*
 * Wraps one achievement's completion title, points and tip in a ValueStore, built from
 * ContentValues, from three plain values, or from a Parcel. The static parse turns a server JSON
 * array into ContentValues rows for storage, and load reads one stored row back by uid through
 * GameContentProvider. The keys completion_title, points and completion_text tie these paths
 * together: parse writes them, load and the constructors fill them, and the getters read them.
 */
package com.pelnenix.bearing.game.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.game.content.GameContentProvider;
import com.pelnenix.bearing.game.content.ValueStore;

import java.text.NumberFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Achievement implements Parcelable {

    private ValueStore values = new ValueStore();

    public Achievement(ContentValues values) {
        this.values.setValues(values);
    }

    public Achievement(String title, int points, String tip) {
        ContentValues values = new ContentValues(3);
        values.put("completion_title", title);
        values.put("points", points);
        values.put("completion_text", tip);
        this.values.setValues(values);
    }

    public Achievement() {
        this("You made it! Welcome!", 2000, "First things first: Check out the schedule to plan your agenda.");
    }

    /**
     * Reads in the order writeToParcel writes: title, points, tip; changing one order without the
     * other swaps the values.
     */
    private Achievement(Parcel in) {
        this(in.readString(), in.readInt(), in.readString());
    }

    public String getTitle() {
        return values.getAsString("completion_title");
    }

    public int getPoints()  {
        return values.getAsInteger("points");
    }

    public String getDisplayPoints() {
        // Uses the default locale's grouping, so 2000 becomes "+2,000" in an English locale.
        return "+" + NumberFormat.getInstance().format(getPoints());
    }

    public String getTip() {
        return values.getAsString("completion_text");
    }

    public long getDisplayTime() {
        // Display for at least 3 seconds and add an extra 70ms per
        // character of display text.
        String display = getTitle() + getDisplayPoints() + getTip();
        // Worked example: 100 characters give 100 * 0.07 * 1000 = 7000 ms, while 30 characters
        // give 2100 ms, so the 3000 ms floor wins.
        return Math.max(3000L, (long) (display.length() * 0.07f * 1000));
    }

    /**
     * Each element needs all seven keys; a missing one makes getString or getInt throw
     * JSONException, and the whole array is rejected with no partial result.
     */
    public static ContentValues[] parse(String eventOid, JSONArray json) throws JSONException {
        JSONObject achievement;
        ContentValues[] values = new ContentValues[json.length()];
        for (int i=0; i< json.length(); ++i) {
            achievement = json.getJSONObject(i);
            values[i] = new ContentValues(8);
            values[i].put("event_oid", eventOid);
            values[i].put("uid", achievement.getString("uid"));
            values[i].put("category_uid", achievement.getString("category_uid"));
            values[i].put("name", achievement.getString("name"));
            values[i].put("completion_title", achievement.getString("completion_title"));
            values[i].put("completion_text", achievement.getString("completion_text"));
            values[i].put("points", achievement.getInt("points"));
            values[i].put("position", achievement.getInt("position"));
        }
        return values;
    }

    public static Achievement load(final ContentResolver contentResolver, final String uid) {
        Achievement achievement = null;
        // Selects only the three columns an instance holds, matched on a bound uid argument.
        Cursor cursor = contentResolver.query(
                GameContentProvider.getUri("achievements"),
                new String[]{
                        "completion_title",
                        "points",
                        "completion_text"},
                "uid = ?",
                new String[]{uid},
                null);
        try {
            if (cursor != null) {
                // Only the first matching row is used; with no match or a null cursor the method
                // returns null.
                if (cursor.moveToFirst()) {
                    ContentValues values = new ContentValues(3);
                    DatabaseUtils.cursorStringToContentValues(cursor, "completion_title", values);
                    DatabaseUtils.cursorIntToContentValues(cursor, "points", values);
                    DatabaseUtils.cursorStringToContentValues(cursor, "completion_text", values);
                    achievement = new Achievement(values);
                }
            }
        } finally {
            // Closing in finally releases the cursor even if reading a column throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return achievement;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only title, points and tip cross the parcel; other stored keys are not carried.
        dest.writeString(getTitle());
        dest.writeInt(getPoints());
        dest.writeString(getTip());
    }

    public static final Parcelable.Creator<Achievement> CREATOR = new Parcelable.Creator<Achievement>() {

        @Override
        public Achievement createFromParcel(Parcel source) {
            return new Achievement(source);
        }

        @Override
        public Achievement[] newArray(int size) {
            return new Achievement[size];
        }
    };
}
