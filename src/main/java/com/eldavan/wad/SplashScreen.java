/*
 * Shows the splash layout for three seconds, then routes the user according to the local
 * DatabaseHandler flags. onCreate first logs a Base64 SHA-1 digest of each signing certificate and
 * initialises the Facebook SDK, then finishes at once if the "Exit me" extra is true. startSplash
 * sleeps on a worker thread and posts doFinish to the UI thread. While isRunning is true, doFinish
 * sends a user who is not logged in to LoginActivity and checks whether the server registration is
 * recorded. An unregistered user is resent from another thread before MainActivity or terms opens;
 * if that fails, value.offline is set and the same choice is made. When isRunning is false,
 * doFinish opens MainActivity directly.
 */
package com.eldavan.wad;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.facebook.FacebookSdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * This activity displays a logo when the app initiates.
 * 
 */
public class SplashScreen extends Activity {
	public final static String EXTRA_MESSAGE = "com.eldavan.wad.MESSAGE";
	private SharedPreferences sp_login;
	/**
	 * Set true only when the activity is not exiting, and cleared by the first doFinish, so the
	 * database routing runs only once per start.
	 */
	private boolean isRunning;
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MESSAGE = "message";
	private static final String USER_REG = "http://www.app-server.example/userregestration.php";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {

			PackageInfo info = getPackageManager().getPackageInfo(

			getPackageName(),

			PackageManager.GET_SIGNATURES);

			for (Signature signature : info.signatures) {

				// A new digest is created for each signature, so each log line covers one
				// certificate only.
				MessageDigest md = MessageDigest.getInstance("SHA");

				md.update(signature.toByteArray());

				Log.d("KeyHash:",

				Base64.encodeToString(md.digest(),

				Base64.DEFAULT));

			}

		} catch (PackageManager.NameNotFoundException e) {

			Log.e("name not found", e.toString());

		}

		

		catch (NoSuchAlgorithmException e) {

			Log.e("no such an algorithm", e.toString());

		}

		FacebookSdk.sdkInitialize(this.getApplicationContext());
		
		// Finishes at once when started with the exit flag.

		setContentView(R.layout.splash);
		if (getIntent().getBooleanExtra("Exit me", false)) {
			finish();
		} else {
			isRunning = true;
			startSplash();

		}
	}

	private void startSplash() {
		// The wait runs off the UI thread so the layout can draw, and the finally block posts
		// doFinish even if the sleep is interrupted.
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					// Time the logo will be displayed (ms).
					Thread.sleep(3000);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					runOnUiThread(new Runnable() {
						public void run() {
							doFinish();
						}
					});
				}
			}
		});
		t.start();

	}

	/**
	 * Synchronized together with the isRunning check, so two calls cannot both run the routing.
	 */
	private synchronized void doFinish() {
		if (isRunning) {
			isRunning = false;

			sp_login = getSharedPreferences("sp_login", MODE_PRIVATE);

			DatabaseHandler db = new DatabaseHandler(this);
			Boolean type = db.loginOnMobile();
			System.out.println("printing type1 :" + type);

			if (type == false) {

				System.out.println("printing type1 :" + type);

				Intent i = new Intent(this, LoginActivity.class);
				startActivity(i);
			} else {
				
				type = db.usrRegOnServer();
				System.out.println("printing type2 :" + type);
				if (type == false) {
					type = db.usrRegOnServer();
					System.out.println("printing type2 :" + type);
					// registers the locally stored user on the server
					Thread sync = new Thread() {
						public void run() {
							Cursor cursor = null;
							try {

								// Columns 1 to 6 are read as name, email, gender, birth year,
								// address and imei, so these indices must stay in step with the
								// table and with the addUser arguments in RegisterActivity.
								cursor = db.usrDetails();

								ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

								// With an empty cursor an empty form is posted, and then the email
								// read below throws because no row is selected, which sends
								// control to the catch.
								if (cursor.moveToFirst()) {
									nameValuePairs.add(new BasicNameValuePair(
											"name", cursor.getString(1)));
									nameValuePairs.add(new BasicNameValuePair(
											"email", cursor.getString(2)));
									nameValuePairs.add(new BasicNameValuePair(
											"gender", cursor.getString(3)));
									nameValuePairs.add(new BasicNameValuePair(
											"birthyear", ""
													+ cursor.getInt(4)));
									nameValuePairs.add(new BasicNameValuePair(
											"address", cursor.getString(5)));
									nameValuePairs.add(new BasicNameValuePair(
											"imei", cursor.getString(6)));
								}

								Log.d("request!", "starting");
								JSONObject json = JSONParser
										.makeHttpRequest(USER_REG, "POST",
												nameValuePairs);
								// check json success tag
								System.out.println("Login attempt"
										+ json.toString());
								int success = json.getInt(TAG_SUCCESS);
								String message = json
										.getString(TAG_MESSAGE);

								System.out.println(" success in user check"
										+ message);

								System.out.println("here regs"
										+ db.usrRegOnServer());
								String email = cursor.getString(2);
								// Only a reply of 1 sets the server flag; otherwise it stays unset
								// and the next launch tries again.
								if (success == 1) {
									db.updateRegOnServer(email, 1);
									System.out.println("here regs"
											+ db.usrRegOnServer());
								}

								// If terms were already accepted locally, the acceptance is posted
								// again and only its reply is logged before MainActivity opens.
								if (db.acceptedTerms()) {

									List<NameValuePair> params = new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair(
											"email", email));
									params.add(new BasicNameValuePair(
											"terms", "1"));
									JSONObject json_t = JSONParser
											.makeHttpRequest(
													"http://www.app-server.example/update_termsacceptance.php",
													"POST", params);
									System.out
											.println("Login attempt"
													+ json_t.toString());

									Intent intent = new Intent(
											SplashScreen.this,
											MainActivity.class);
									// Closing all the Activities
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

									startActivity(intent);

								}

								else {
									Intent intent = new Intent(
											SplashScreen.this, terms.class);
									// Closing all the Activities
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

									startActivity(intent);
								}

							} catch (Exception e) {
								// Any failure, network or cursor, leads here: offline mode is set
								// and the choice still depends only on local terms acceptance.
								System.out.println(e);

								value.offline = 1;
								
								if (db.acceptedTerms()) {

									Intent intent = new Intent(
											SplashScreen.this,
											MainActivity.class);
									// Closing all the Activities
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

									startActivity(intent);

								}

								else {
									Intent intent = new Intent(
											SplashScreen.this, terms.class);
									// Closing all the Activities
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

									startActivity(intent);
								}

							} finally {
								// The cursor is closed on the success path and on the failure
								// path.
								if (cursor != null)
									cursor.close();
							}
						}
					};
					sync.start();

				}

				else {
					// already registered and logged in begin app
					type = db.acceptedTerms();
					if (type == true) {
						Intent intent = new Intent(SplashScreen.this,
								MainActivity.class);
						// Closing all the Activities
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						startActivity(intent);

					}

					else {
						Intent intent = new Intent(SplashScreen.this,
								terms.class);
						// Closing all the Activities
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						startActivity(intent);
					}

				}

			}

		} else {
			Intent intent = new Intent(this, MainActivity.class);
			// Closing all the Activities
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(intent);

		}

	}
}
