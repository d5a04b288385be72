/*
 * Checks that clicking the register button on LoginActivity starts RegisterActivity, reading the
 * started intent with nextScreen.
 */
package com.eldavan.wad;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends WithAppServer {

	@Test
	public void buttonOpensRegistration() throws Exception {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		activity.findViewById(R.id.register).performClick();
		assertEquals(RegisterActivity.class.getName(), nextScreen(activity));
	}
}
