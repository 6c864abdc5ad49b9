/*
 * Resolves which event a screen shows and stores it on a screen implementing IActiveEventContext.
 * initActiveEvent runs on creation, saveActiveEvent keeps the choice across a restore, and
 * getActiveEvent reads it back from any context.
 */
package com.pelnenix.bearing.client.eventguide.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelnenix.bearing.client.model.Event;

/**
 * The event a screen shows: passed in its intent, kept in its saved state, or the selected event.
 */
public class ActiveEventHelper {

    public static final String ACTIVE_EVENT = "com.pelnenix.activeEvent";

    public interface IActiveEventContext {
        Event getActiveEvent();

        void setActiveEvent(Event event);
    }

    public static void initActiveEvent(Bundle savedInstanceState, Intent intent, IActiveEventContext context) {
        // Priority is the intent's event, then the saved state's, then the selected event; a
        // restored screen whose intent still holds an event uses the intent's.
        Event event = intent != null ? intent.getParcelableExtra(ACTIVE_EVENT) : null;
        if (event == null && savedInstanceState != null) {
            event = savedInstanceState.getParcelable(ACTIVE_EVENT);
        }
        context.setActiveEvent(event != null ? event : Event.getSelectedEvent());
    }

    public static void saveActiveEvent(Bundle outState, IActiveEventContext context) {
        outState.putParcelable(ACTIVE_EVENT, context.getActiveEvent());
    }

    public static Event getActiveEvent(Context context) {
        // A context that is not an IActiveEventContext falls back to the selected event.
        return context instanceof IActiveEventContext ? ((IActiveEventContext) context).getActiveEvent()
                : Event.getSelectedEvent();
    }
}
