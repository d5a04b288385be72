/*
 * Base for the Robolectric tests. Before each test it opens the app's DatabaseHandler and starts a
 * local AppServer, then routes plain HTTP through it with the JVM proxy properties so that
 * JSONParser's requests reach it. After each test it stops the server. Helpers start the splash
 * screen with a signed package, fill and submit the registration form, and poll for the next
 * activity started.
 */
package com.eldavan.wad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.EditText;

import com.eldavan.wad.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the server stand-in, points the app's URLs at it through the proxy
 * setting, and follows the screens the app opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithAppServer {
	static final String EMAIL = "ann@mail.com";
	Application app;
	DatabaseHandler db;
	AppServer server;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		db = new DatabaseHandler(app);
		// Port 0 lets the system pick a free port, which port() reads back.
		server = new AppServer(0);
		System.setProperty("http.proxyHost", "localhost");
		// This property can only be set after the server starts, because the port is known only
		// then.
		System.setProperty("http.proxyPort", "" + server.port());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the launcher, its package signed as on a phone. */
	SplashScreen startSplash(boolean exit) throws Exception {
		PackageManager pm = app.getPackageManager();
		PackageInfo info = pm.getPackageInfo(app.getPackageName(), 0);
		// Installing a signature on the package info gives the splash code a signature to hash and
		// log.
		info.signatures = new Signature[] { new Signature("0a0b0c") };
		shadowOf(pm).installPackage(info);
		Intent intent = new Intent(app, SplashScreen.class).putExtra("Exit me", exit);
		return Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
	}

	RegisterActivity register(String name, String email) {
		RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
		((EditText) activity.findViewById(R.id.fullname)).setText(name);
		((EditText) activity.findViewById(R.id.useremailid)).setText(email);
		activity.findViewById(R.id.register).performClick();
		return activity;
	}

	/** The class of the screen the activity opens next, waiting for its threads. */
	static String nextScreen(Activity activity) throws InterruptedException {
		// The loop polls up to 100 times with 100 ms sleeps, about 10 seconds in all. Each round
		// runs the tasks queued on the main looper so that results posted from other threads get
		// delivered.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null)
				return intent.getComponent().getClassName();
			Thread.sleep(100);
		}
		// It returns null when no activity was started within that time.
		return null;
	}
}
