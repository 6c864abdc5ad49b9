/*
 * Tag rows found through an activity's comma-separated tag_oids text and returned sorted by name.
 */
package com.pelnenix.bearing.client.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A topic tag; an activity names its tags in its comma-separated tag_oids.
 */
public class Tag extends SyncObject {

    public static List<Tag> forActivity(Activity activity) {
        String oids = activity.getValues().getAsString("tag_oids");
        if (TextUtils.isEmpty(oids)) {
            return new ArrayList<Tag>();
        }
        String[] args = oids.split(",");
        // One placeholder per oid: "a,b,c" gives "oid IN (?,?,?)" with the args a, b and c; the
        // oids are not trimmed, so spaces after commas become part of them.
        String marks = TextUtils.join(",", Collections.nCopies(args.length, "?"));
        return find(Tag.class, "oid IN (" + marks + ")", args, "name");
    }

    public String getName() {
        return values.getAsString("name");
    }
}
