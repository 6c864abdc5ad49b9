/*
 * Shows an EditText filled from the stored Note for the activities row named by the oid argument,
 * and writes the text back whenever the fragment pauses. The note is looked up once in
 * onCreateView. If none existed, onPause creates and stores one, then saves the current text.
 */
package com.pelnenix.bearing.client.eventguide.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.EntityItem;
import com.pelnenix.bearing.client.model.Note;

/**
 * Edits the user's note of the session given as argument "oid"; the note is saved when the
 * editor is left.
 */
public class SessionDetailEditNotesFragment extends Fragment {

    private EditText text;
    private Note note;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The note is always tied to the "activities" table, whatever table the calling detail
        // page used.
        note = EntityItem.forEntity(Note.class, "activities", getArguments().getString("oid"));
        text = new EditText(getActivity());
        text.setGravity(Gravity.TOP);
        text.setHint(R.string.session_detail_notes_hint);
        if (note != null) {
            text.setText(note.getText());
        }
        return text;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Because the note is created only on pause, opening the editor alone stores nothing.
        // Leaving with empty text still saves an empty note.
        if (note == null) {
            note = new Note();
            note.storeFor("activities", getArguments().getString("oid"));
        }
        note.setText(text.getText().toString());
        note.save();
    }
}
