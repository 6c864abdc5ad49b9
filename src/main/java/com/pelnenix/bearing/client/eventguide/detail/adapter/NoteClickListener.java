/*
 * Handles taps on the note button of a session detail row. A signed-in user gets a notes editor
 * fragment for the session whose oid is the tag on the button's parent view; anyone else is sent
 * to login through the activity's access_handler fragment.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.pelnenix.appTNsKg3FqhT.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.detail.SessionDetailEditNotesFragment;
import com.pelnenix.bearing.client.navigator.access.AccessHandler;

class NoteClickListener implements View.OnClickListener {

	/**
	 * Used only for its weakly held fragment, which must still be present when a click arrives.
	 */
	final MainSectionDataBinder owner;


	NoteClickListener(MainSectionDataBinder owner) {

		this.owner = owner;

	}


	@Override
	public void onClick(View v) {
		if (AuthenticationHelper.isAuthenticated()) {
			// The editor replaces the container content under the centerFragment tag and goes on
			// the back stack, so Back returns to the detail page.
			FragmentManager fm = owner.fragmentReference.get().getActivity().getSupportFragmentManager();
			Fragment frag = new SessionDetailEditNotesFragment();
			Bundle bundle = new Bundle();
			// the session oid is stored as the tag of the button bar
			bundle.putString("oid", (String) ((View) v.getParent()).getTag());
			frag.setArguments(bundle);

			fm.beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.addToBackStack(null)
					.replace(R.id.container, frag, "centerFragment")
					.commit();
		} else {
			AccessHandler handler = (AccessHandler) owner.fragmentReference.get().getActivity().getSupportFragmentManager().findFragmentByTag("access_handler");
			handler.redirectToLoginPage(false, null, null, null);
		}

	}


}
