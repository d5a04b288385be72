/*
 * Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here:
 * only the member that the app calls, keeping the context it is given.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private static Context applicationContext;

	public static synchronized void sdkInitialize(Context context) {
		applicationContext = context;
	}
}
