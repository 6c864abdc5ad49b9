/*
 * Connects one ContentObserver to the content resolver of the context the wrapper supplies. The
 * wrapper is asked again for both on every call, so registerSelf and unregisterSelf must see the
 * same observer object for the unregister to take effect.
 */
package com.pelnenix.bearing.client.util.db;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

/**
 * Registers a wrapped content observer with its context's content resolver, and unregisters it.
 */
public class CCContentObserver {

    /**
     * Supplies the observer and the context at the moment of each call; getContentObserver should
     * return the same instance every time.
     */
    public interface ContentObserverWrapper {
        ContentObserver getContentObserver();

        Context getContext();
    }

    private final ContentObserverWrapper wrapper;

    public CCContentObserver(ContentObserverWrapper wrapper) {
        this.wrapper = wrapper;
    }

    /**
     * With notifyForDescendants true, changes to URIs below uri, such as an event's entity paths,
     * also reach the observer.
     */
    public void registerSelf(Uri uri, boolean notifyForDescendants) {
        wrapper.getContext().getContentResolver().registerContentObserver(uri, notifyForDescendants, wrapper.getContentObserver());
    }

    /**
     * Call this before the context goes away, after a registerSelf.
     */
    public void unregisterSelf() {
        wrapper.getContext().getContentResolver().unregisterContentObserver(wrapper.getContentObserver());
    }
}
