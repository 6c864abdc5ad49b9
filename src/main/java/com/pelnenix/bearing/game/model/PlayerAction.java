/*
 * Builds the JSON body of one player action: a uuid, the trigger's enum name and the time it
 * fired. A Trigger stamps its time when constructed, and the String constructor parses existing
 * action text back into the same object.
 */
package com.pelnenix.bearing.game.model;

import android.text.TextUtils;

import com.pelnenix.util.OidGenerator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerAction extends JSONObject {

    public enum TriggerName {
        ACCEPT_APPOINTMENT,
        ACTIVITY_FEED_POST_PHOTO,
        ADD_PERSONAL_APPT,
        ADD_SESSION,
        BOOKMARK_PAGE,
        MAKE_CONNECTION,
        RATE_SESSION,
        RECEIVE_MESSAGE,
        SEND_CONTACT_REQUEST,
        SEND_MESSAGE,
        SIGNUP_LOGIN,
        SOCIAL_SHARE,
        TAKE_NOTE,
        TAKE_POLL,
        TAKE_SURVEY,
        TAP_BANNER,
        VIEW_ACTIVITY_FEED,
        VIEW_ATTENDEE_LIST,
        VIEW_ATTENDEE_PROFILE,
        VIEW_EVENT_GUIDE,
        VIEW_ORG_DETAIL,
        VIEW_SCHEDULE,
        VIEW_SESSION_DETAIL,
        VIEW_SPEAKER_DETAIL,
        VIEW_SPONSOR_DETAIL,
        VIEW_YOUR_PROFILE
    }

    public static class Trigger {

        private String date;
        private TriggerName name;

        public Trigger(TriggerName name) {
            initDate();
            this.name = name;
        }

        public void initDate() {
            Calendar calendar = getCalendar();
            // The 'Z' is a quoted literal, not a zone pattern; it matches the output only because
            // the time zone is set to GMT on the next line.
            SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            formater.setTimeZone(TimeZone.getTimeZone("GMT"));
            this.date = formater.format(calendar.getTime());
        }

        public String getDate() {
            return date;
        }

        public String getName() {
            return name.name();
        }

        /**
         * Overriding this in a subclass changes the clock that initDate reads.
         */
        protected Calendar getCalendar() {
            return Calendar.getInstance();
        }
    }


    public PlayerAction(String uuid, Trigger trigger) throws  JSONException {
        super();
        // A null or empty uuid is replaced with a value from OidGenerator.generateOidString.
        put("uuid", TextUtils.isEmpty(uuid) ?
                OidGenerator.generateOidString() : uuid);
        put("trigger_name", trigger.getName());
        put("triggered_at", trigger.getDate());
    }

    public PlayerAction(Trigger trigger) throws  JSONException {
        this(null, trigger);
    }

    public PlayerAction(String action) throws JSONException {
        // Throws JSONException if the text is not a valid JSON object.
        super(action);
    }
}
