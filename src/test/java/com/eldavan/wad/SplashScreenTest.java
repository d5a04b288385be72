/*
 * Starts SplashScreen through startSplash and checks where the DatabaseHandler flags send it. No
 * user goes to LoginActivity, and a logged-in user goes to terms until the terms flag is 1, then
 * to MainActivity. It also checks that a user stored unregistered is sent to the server at
 * startup, with its terms flag, and that the "Exit me" extra finishes the activity at once.
 */
package com.eldavan.wad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SplashScreenTest extends WithAppServer {

	@Test
	public void showsLogoThenSendsNewPhoneToLogin() throws Exception {
		SplashScreen splash = startSplash(false);
		// A key hash is logged under the tag "KeyHash:" from the signature that startSplash
		// installs.
		assertFalse(ShadowLog.getLogsForTag("KeyHash:").isEmpty());
		assertNotNull(splash.findViewById(R.id.logo));
		assertEquals(LoginActivity.class.getName(), nextScreen(splash));
	}

	@Test
	public void exitMeFinishesAtOnce() throws Exception {
		assertTrue(startSplash(true).isFinishing());
	}

	@Test
	public void registeredUserGoesToTermsUntilAccepted() throws Exception {
		db.addUser("Ann", EMAIL, "Female", 1985, "address", "id", 1, 1, 0);
		assertEquals(terms.class.getName(), nextScreen(startSplash(false)));
		db.updateTermsAccepted(EMAIL, 1);
		assertEquals(MainActivity.class.getName(), nextScreen(startSplash(false)));
	}

	@Test
	public void syncRegistersUserStoredWhileServerWasDown() throws Exception {
		db.addUser("Ann", EMAIL, "Female", 1985, "address", "id", 0, 1, 1);
		assertEquals(MainActivity.class.getName(), nextScreen(startSplash(false)));
		assertTrue(db.usrRegOnServer());
		assertEquals("1", server.user(EMAIL).get("terms"));
	}

	@Test
	public void syncWithServerDownMarksNothing() throws Exception {
		server.stop();
		db.addUser("Ann", EMAIL, "Female", 1985, "address", "id", 0, 1, 0);
		assertEquals(terms.class.getName(), nextScreen(startSplash(false)));
		assertFalse(db.usrRegOnServer());
	}
}
