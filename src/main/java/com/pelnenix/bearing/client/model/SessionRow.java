/*
 * Activity subclass for subsession rows; it shares the wrapped activity's values and builds its
 * presenter line from Presenter rows.
 */
package com.pelnenix.bearing.client.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A subsession as its row in the detail page shows it: name, presenters and times.
 */
public class SessionRow extends Activity {

    public SessionRow(Activity activity) {
        // setValues keeps the same ContentValues object, so edits through either the row or the
        // activity show in both.
        setValues(activity.getValues());
    }

    /** The presenters' names, comma-separated. */
    public String getPresenterList() {
        // Names follow the presenters' position order; no presenters give an empty string.
        List<String> names = new ArrayList<String>();
        for (Presenter presenter : Presenter.forActivity(getOid())) {
            names.add(presenter.getDisplayName());
        }
        return TextUtils.join(", ", names);
    }
}
