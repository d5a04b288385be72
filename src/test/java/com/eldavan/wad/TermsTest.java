/*
 * Opens the terms activity, sets its checkbox and clicks accept through accept(), then checks the
 * toast, the next screen, the terms flag and the server's stored "terms" field. Unchecked, no flag
 * is stored and no screen opens. Checked, the flag is set and MainActivity opens.
 */
package com.eldavan.wad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TermsTest extends WithAppServer {

	private terms accept(boolean ticked) {
		terms activity = Robolectric.setupActivity(terms.class);
		((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(ticked);
		activity.findViewById(R.id.popupbutton).performClick();
		return activity;
	}

	@Test
	public void acceptNeedsTheBoxThenUpdatesServer() throws Exception {
		// Registering first puts the email on the server so that the terms update can find it.
		nextScreen(register("Ann", EMAIL));
		terms activity = accept(false);
		assertEquals("file:///android_asset/terms.html",
				shadowOf((WebView) activity.findViewById(R.id.text)).getLastLoadedUrl());
		// The page the WebView loads comes from the app's assets and must exist with some content.
		assertTrue(activity.getAssets().open("terms.html").available() > 0);
		assertEquals("If you like to use this app, Please accept terms and conditions",
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(db.acceptedTerms());

		activity = accept(true);
		assertEquals("Your acceptance of terms and conditions has been updated in server",
				ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), nextScreen(activity));
		assertEquals("1", server.user(EMAIL).get("terms"));
		assertTrue(db.acceptedTerms());
	}

	@Test
	public void refusedAcceptanceIsKeptOnPhone() throws Exception {
		// This user was never sent to the server, so the server holds no user with this email, and
		// the acceptance is still kept on the phone.
		db.addUser("Ann", EMAIL, "Female", 1985, "address", "id", 0, 1, 0);
		terms activity = accept(true);
		assertEquals("Couldn't communicate to server as of now will update later",
				ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), nextScreen(activity));
		assertTrue(db.acceptedTerms());
	}
}
