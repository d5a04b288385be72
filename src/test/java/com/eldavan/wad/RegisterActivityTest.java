/*
 * Drives RegisterActivity through the register helper and checks its toasts, the next screen, the
 * row stored by DatabaseHandler and what the local AppServer received. It covers a new
 * registration, a duplicate email, an unreachable server and form checks. It also covers
 * prefilling from fields of value, the back button and menu, and the order in which
 * getDeviceIdUnique picks a device id.
 */
package com.eldavan.wad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends WithAppServer {

	@Test
	public void registersNewUserAndOpensTerms() throws Exception {
		RegisterActivity activity = register("Ann", EMAIL);
		assertEquals("You have been sucessfully registered to our datbase",
				ShadowToast.getTextOfLatestToast());
		assertEquals(terms.class.getName(), nextScreen(activity));
		// The id sent to the server as "imei" must equal what getDeviceIdUnique returns for the
		// same context.
		assertEquals(RegisterActivity.getDeviceIdUnique(app), server.user(EMAIL).get("imei"));
		// After a successful registration the registered and logged-in flags are 1 and the terms
		// flag is 0, the state in which the splash screen opens terms.
		assertTrue(db.usrRegOnServer() && db.loginOnMobile());
		assertFalse(db.acceptedTerms());
	}

	@Test
	public void duplicateEmailIsRefusedAndNotStored() throws Exception {
		// Waiting here lets the first registration reach the server before the second one sends
		// the same email.
		nextScreen(register("Ann", EMAIL));
		RegisterActivity again = register("Ann Other", EMAIL);
		assertEquals("Eamild being used is already registered with our database",
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(again).getNextStartedActivity());
		// The refused registration stores no row, so the table still holds exactly one user.
		assertEquals(1, db.usrDetails().getCount());
	}

	@Test
	public void serverDownStoresUserNotRegistered() throws Exception {
		// With the server stopped the request fails, yet the user is stored logged in but not
		// registered, and terms still opens.
		server.stop();
		assertEquals(terms.class.getName(), nextScreen(register("Ann", EMAIL)));
		assertTrue(db.loginOnMobile());
		assertFalse(db.usrRegOnServer());
	}

	@Test
	public void formChecksNameAndEmail() throws Exception {
		// Each row holds a name, an email and the toast expected for it, and "ann@mail" is
		// expected to be refused as not valid.
		String[][] forms = { { "", EMAIL, "Enter your Name" },
				{ "Ann", "", "Enter email id" },
				{ "Ann", "ann@mail", "Enter valid email id" } };
		for (String[] form : forms) {
			RegisterActivity activity = register(form[0], form[1]);
			assertEquals(form[2], ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
		// None of the three forms stored a user, so the login flag reads false on the empty table.
		assertFalse(db.loginOnMobile());
	}

	@Test
	public void profileFillsForm() {
		// With prefill at 1 the activity copies these fields into its form, and the last check
		// shows it sets prefill back to 0 afterwards.
		value.prefill = 1;
		value.name = "Ann";
		value.email = EMAIL;
		value.gender = "F";
		value.birthyear = 1985;
		RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
		assertEquals("Ann", ((EditText) activity.findViewById(R.id.fullname)).getText().toString());
		assertTrue(((RadioButton) activity.findViewById(R.id.gender_radioF)).isChecked());
		assertEquals("1985", ((Spinner) activity.findViewById(R.id.birthyearvalue)).getSelectedItem());
		assertEquals(0, value.prefill);
	}

	@Test
	public void backClosesAndMenuHasSettings() {
		RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
		// clickMenuItem returns true only when the activity handles the settings item.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
		activity.findViewById(R.id.back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deviceIdFallsBackFromImeiToAndroidIdToBuild() {
		ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
		// The ANDROID_ID is set first so that later steps have it to fall back to.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		phone.setDeviceId("356938035643809");
		assertEquals("356938035643809", RegisterActivity.getDeviceIdUnique(app));
		// Without the phone-state permission the IMEI is skipped and the ANDROID_ID is returned.
		phone.setReadPhoneStatePermission(false);
		assertEquals("a1b2c3", RegisterActivity.getDeviceIdUnique(app));
		phone.setDeviceId("000000000000000");
		assertEquals("a1b2c3", RegisterActivity.getDeviceIdUnique(app));
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// With this ANDROID_ID value the result is Build.SERIAL, "::" and seven digits that the
		// test does not fix, so a pattern with the serial quoted as literal text is matched.
		assertTrue(RegisterActivity.getDeviceIdUnique(app).matches(Pattern.quote(Build.SERIAL) + "::\\d{7}"));
	}
}
