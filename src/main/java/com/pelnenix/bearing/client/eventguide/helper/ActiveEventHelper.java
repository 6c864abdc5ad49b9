package com.pelnenix.bearing.client.eventguide.helper;

import android.content.Context;

import com.pelnenix.bearing.client.model.Event;

/**
 * The event a screen shows: its activity's when that keeps one, else the selected event.
 */
public class ActiveEventHelper {

    public interface IActiveEventContext {
        Event getActiveEvent();

        void setActiveEvent(Event event);
    }

    public static Event getActiveEvent(Context context) {
        if (context instanceof IActiveEventContext && ((IActiveEventContext) context).getActiveEvent() != null) {
            return ((IActiveEventContext) context).getActiveEvent();
        }
        return Event.getSelectedEvent();
    }
}
