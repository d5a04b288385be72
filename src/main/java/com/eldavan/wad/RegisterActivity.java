/*
 * Collects a new user's name, email, gender and birth year from a form, checks them, and posts
 * them with a device identifier to a registration endpoint. onCreate builds the form, filling a
 * year spinner with 1900 to 2015 and, when the shared value holder has prefill set to 1, copying
 * its held details into the fields once. register is the button handler: a reply with success 1
 * stores the user locally as registered on the server and opens terms. Any exception stores the
 * user as not registered, records offline mode in preferences and in value.offline, and also opens
 * terms. getDeviceIdUnique picks one of three device identifiers, and the two inner tasks post to
 * other endpoints, with Check starting Insert when no match is reported.
 */
package com.eldavan.wad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity performs registration of new user
 * 
 */
public class RegisterActivity extends Activity {
	/**
	 * Local user store, created in onCreate before any button can call register, which writes the
	 * user through it and reads its flags back for logging.
	 */
	DatabaseHandler db;

	private static final String fbuser_check_URL = "http://www.app-server.example/fbuser_check.php";
	private static final String FBinsert_URL = "http://www.app-server.example/FBinsert.php";
	private static final String USER_REG = "http://www.app-server.example/userregestration.php";
	// ids
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MESSAGE = "message";

	private EditText username = null;
	private EditText useremailid = null;
	private Spinner birthyear_spinner = null;
	private RadioButton radio_m;
	private RadioButton radio_f;

	private boolean global_success = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		db = new DatabaseHandler(this);
		getIntent();
				
		setContentView(R.layout.activity_register);
		username = findViewById(R.id.fullname);
		useremailid = findViewById(R.id.useremailid);
		radio_m = findViewById(R.id.gender_radioM);
		radio_f = findViewById(R.id.gender_radioF);
		birthyear_spinner = findViewById(R.id.birthyearvalue);
		
		List<String> list = new ArrayList<String>();
		// Gives 116 entries, so a year's index is its value minus 1900: 1900 is index 0 and 2015
		// is index 115.
		for (int j = 1900; j <= 2015; j++)
			list.add("" + j);

		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);

		// Drop down layout style - list view with radio button
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		birthyear_spinner.setAdapter(dataAdapter);

		if (value.prefill == 1) {
			username.setText(value.name);
			useremailid.setText(value.email);
			// gender must be non-null whenever prefill is 1, since equals is called on it; a value
			// other than "M" or "F" leaves both radio buttons unchecked.
			if (value.gender.equals("M"))
				radio_m.setChecked(true);
			else if (value.gender.equals("F"))
				radio_f.setChecked(true);
			// the spinner's first entry is the year 1900
			birthyear_spinner.setSelection(value.birthyear-1900);
			// Cleared so that a later onCreate does not copy the held values over the form again;
			// for example, a held birth year of 1985 selects index 85 only on this first pass.
			value.prefill = 0;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Takes the clicked View and ignores it; validation, the network call and the local save all
	 * run in this one call.
	 */
	public void register(View view) {
		// Stays "Male" when neither radio is checked; if both were checked, the female check runs
		// second and wins.
		String gender = "Male";
		String name = username.getText().toString();
		String emailid = useremailid.getText().toString();

		if (radio_m.isChecked()) {
			gender = "Male";
		}
		if (radio_f.isChecked()) {
			gender = "Female";
		}
		// The spinner only holds the year strings built in onCreate, so this parse gets a whole
		// year such as 1985.
		int birthyear = Integer
				.parseInt("" + birthyear_spinner.getSelectedItem());

		// Checks run in order (empty name, empty email, email pattern), and only the first failure
		// shows a toast, so one press reports at most one problem.
		boolean invalid = false;
		if (name.equals("")) {
			invalid = true;
			Toast.makeText(getApplicationContext(), "Enter your Name",
					Toast.LENGTH_SHORT).show();
		} else if (emailid.equals("")) {
			Toast.makeText(getApplicationContext(), "Enter email id",
					Toast.LENGTH_SHORT).show();
			invalid = true;
		} else {
			Pattern pat = Pattern
					.compile("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+");
			Matcher m = pat.matcher(emailid);
			boolean valid = m.matches();
			if (!valid) {
				Toast.makeText(getApplicationContext(), "Enter valid email id",
						Toast.LENGTH_SHORT).show();
				invalid = true;
			}
		}
		System.out.println("invalid " + invalid);
		if (!invalid) {
			System.out.println("invalid " + invalid);

			// The server receives the form values with a literal "address" placeholder and the
			// device id; the same six values go to addUser below.
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("name", name));
			nameValuePairs.add(new BasicNameValuePair("email", emailid));
			nameValuePairs.add(new BasicNameValuePair("gender", gender));
			nameValuePairs.add(new BasicNameValuePair("birthyear",""+birthyear));
			nameValuePairs.add(new BasicNameValuePair("address", "address"));
			// getDeviceIdUnique never returns null, but it can return an empty string when no
			// identifier is found.
			String imei = getDeviceIdUnique(this);
			nameValuePairs.add(new BasicNameValuePair("imei", "" + imei));

			try {
				Log.d("request!", "starting");
				// A failed request, or a reply without the success or message key, throws into the
				// catch below, which takes the offline path.
				JSONObject json = JSONParser.makeHttpRequest(USER_REG,
						"POST", nameValuePairs);

				// check json success tag
				System.out.println("Login attempt" + json.toString());
				int success = json.getInt(TAG_SUCCESS);
				String message = json.getString(TAG_MESSAGE);

				if (success == 1) {
					Toast.makeText(getApplicationContext(),
							"You have been sucessfully registered to our datbase",
							Toast.LENGTH_SHORT).show();
					// The seventh argument is 1 here and 0 in the offline path, which marks the
					// user as registered on the server or not.
					db.addUser(name, emailid, gender, birthyear, "address", imei,
							1, 1, 0);
					System.out.println("user abc " + db.usrRegOnServer() + " "
							+ db.loginOnMobile());
					Intent intent = new Intent(RegisterActivity.this,
							terms.class);
					// Closing all the Activities
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					startActivity(intent);
				}

				// On success 0 nothing is stored locally and the user stays on the form to correct
				// it; any reply other than 0 or 1 only reaches the log line.
				if (success == 0) {
					if (message.equals("duplicate mailid")) {
						Toast.makeText(
								getApplicationContext(),
								"Eamild being used is already registered with our database",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								getApplicationContext(),
								"Some problem occured , can you try once again",
								Toast.LENGTH_SHORT).show();
					}
				}
				System.out.println(" success in user check" + message);
			} catch (Exception e) {
				System.out.println("here in exception");

				// stored locally as not yet registered on the server
				db.addUser(name, emailid, gender, birthyear, "address", imei,
						0, 1, 0);

				// The "val" flag in the "values" preferences keeps the offline state on disk,
				// while value.offline carries it to other activities in this process.
				SharedPreferences preferences = getSharedPreferences("values",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("val", true);
				editor.apply();
				value.offline = 1;

				Intent intent = new Intent(RegisterActivity.this,
						terms.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(intent);

			}
		}
	}

	/**
	 * Closes the form without saving anything.
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * A background process that adds data to database.
	 **/
	class Insert extends AsyncTask<String, String, String> {
		/**
		 * Set to false and never changed in this class.
		 */
		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Inserting new account
		 * */
		@Override
		protected String doInBackground(String... args) {
			try {
				// Default format: day:month:year hour:min:sec am/pm
				Calendar c = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat(
						"dd:MMMM:yyyy HH:mm:ss a");
				df.format(c.getTime());

				// Posts an empty parameter list to the insert endpoint and relies only on the
				// success key of the reply.
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				Log.d("request!", "starting");
				JSONObject json = JSONParser.makeHttpRequest(FBinsert_URL,
						"POST", params);

				// check json success tag
				System.out.println("Login attempt" + json.toString());
				int success = json.getInt(TAG_SUCCESS);

				System.out.println(" success" + success);
				if (success == 1) {

					// The toast has to be shown on the UI thread, so it is posted there from this
					// background method; startActivity is called directly.
					runOnUiThread(new Runnable() {
						public void run() {

							Toast.makeText(getApplicationContext(),
									"Registration successful. "
											+ "Please try your login.",
									Toast.LENGTH_SHORT).show();
						}
					});

					Intent intent = new Intent(RegisterActivity.this,
							LoginActivity.class);
					// Closing all the Activities
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					// Starting Login Activity
					startActivity(intent);
				} else {
					System.out.println("Insertion failure");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Returning null means onPostExecute never shows a toast for this task.
			return null;
		}

		/**
		 * Shows the result of the background task, if any.
		 * **/
		protected void onPostExecute(final String result) {
			if (result != null) {
				Toast.makeText(RegisterActivity.this, result,
						Toast.LENGTH_LONG).show();
			}

		}
	}// end of class Insert

	/**
	 * A background process that checks username.
	 **/
	class Check extends AsyncTask<String, String, String> {
		/**
		 * Set to false and never changed in this class.
		 */
		boolean failure = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Verifying username
		 * */
		@Override
		protected String doInBackground(String... args) {
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				Log.d("request!", "starting");
				JSONObject json = JSONParser.makeHttpRequest(fbuser_check_URL,
						"POST", params);

				// check json success tag
				System.out.println("Login attempt" + json.toString());
				int success = json.getInt(TAG_SUCCESS);

				System.out.println(" success in user check" + success);
				// A success of 1 is treated as an existing match and only shows a toast; any other
				// value starts an Insert task from this background thread.
				if (success == 1) {
					// successful match
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),
									"Username already exists. Please, change username.",
									Toast.LENGTH_SHORT).show();
						}
					});

				} else {

					// no match

					new Insert().execute();

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Left empty, so nothing happens on the UI thread after the check.
		 */
		protected void onPostExecute(final String result) {
		}
	}// end of class Check

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.register, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed with no action; other items go to the default
			// handling.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Prefers the telephony id, then ANDROID_ID, then the built pseudo id, and returns an empty
	 * string if all are rejected. The outer catch also turns any other exception into an empty
	 * string, so the result is never null.
	 */
	public static String getDeviceIdUnique(Context context) {
		String m_szDevID = "";
		String m_szAndroidID = "";
		String m_szPseudoID = "";
		String UniqueId = "";

		try {

			try {
				m_szDevID = getDeviceIdTm(context);
			} catch (Exception e) {
				// the IMEI is refused: the other ids follow
				m_szDevID = "";
			}
			m_szAndroidID = getDeviceIdAndroid(context);
			m_szPseudoID = getDeviceIdPseudo(context);

			// An id made only of zeros is rejected: "000000000000000" becomes empty after removing
			// zeros, and the Android id is tried next.
			if (m_szDevID != null && m_szDevID.length() > 0
					&& m_szDevID.replace("0", "").length() > 0)
				UniqueId = m_szDevID;
			else if (m_szAndroidID != null && m_szAndroidID.length() > 0
					&& !m_szAndroidID.equals("9774d56d682e549c"))
				UniqueId = m_szAndroidID;
			else if (m_szPseudoID != null && m_szPseudoID.length() > 0)
				UniqueId = m_szPseudoID;
			else
				UniqueId = "";

		} catch (Exception e) {
			UniqueId = "";
		}

		return UniqueId;
	}

	/**
	 * Throws when the telephony service refuses the request; getDeviceIdUnique catches this and
	 * falls back.
	 */
	public static String getDeviceIdTm(Context context) {
		TelephonyManager mTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyManager.getDeviceId(); // Requires READ_PHONE_STATE
	}

	public static String getDeviceIdAndroid(Context context) {
		return Secure.getString(context.getContentResolver(),
				Secure.ANDROID_ID);
	}

	/**
	 * Returns an empty string on FROYO and earlier; otherwise it returns the serial, "::", and one
	 * digit for each of seven build fields.
	 */
	public static String getDeviceIdPseudo(Context context) {
		String m_szPseudoID = ""; // Needed for non phones

		if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
			// Because the text starts with "::", the values that follow are appended as separate
			// digits rather than added together. A PRODUCT of 12 characters adds "2" and a MODEL
			// of 7 adds "7".
			m_szPseudoID += Build.SERIAL;
			// one digit per build property
			m_szPseudoID += "::"
					+ (Build.PRODUCT.length() % 10)
					+ (Build.BOARD.length() % 10)
					+ (Build.BRAND.length() % 10)
					+ (Build.CPU_ABI.length() % 10)
					+ (Build.DEVICE.length() % 10)
					+ (Build.MANUFACTURER.length() % 10)
					+ (Build.MODEL.length() % 10);
		}

		return m_szPseudoID;

	}
}
