/*
 * Keeps one user's profile and three 0/1 flags in the SQLite table "user", which the helper
 * creates on first open. addUser inserts a row and usrDetails returns a cursor over all rows. The
 * three boolean getters read one flag column through flag(), and the update methods set a flag on
 * the rows matching an email through update(). On an empty table every getter returns false, so a
 * new install reads as not logged in, not registered and terms not accepted.
 */
package com.eldavan.wad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the user of this phone in the phone's local database.
 * 
 */
public class DatabaseHandler extends SQLiteOpenHelper {
	/**
	 * SQLiteOpenHelper calls onUpgrade on an existing database when this number is raised, and
	 * onUpgrade changes nothing.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "wad";
	private static final String TABLE_USER = "user";

	// flags, 1 or 0
	private static final String KEY_REG_ON_SERVER = "reg_on_server";
	private static final String KEY_LOGIN_ON_MOBILE = "login_on_mobile";
	private static final String KEY_TERMS_ACCEPTED = "terms_accepted";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// columns in the order usrDetails() is read by index
		db.execSQL("CREATE TABLE " + TABLE_USER
				+ " (id INTEGER PRIMARY KEY, name TEXT, email TEXT, gender TEXT,"
				+ " birthyear INTEGER, address TEXT, imei TEXT, "
				+ KEY_REG_ON_SERVER + " INTEGER, " + KEY_LOGIN_ON_MOBILE
				+ " INTEGER, " + KEY_TERMS_ACCEPTED + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// only one version so far
	}

	/**
	 * Nothing checks for an existing row, so a second call adds a second row, and flag() then
	 * reads whichever row the cursor yields first.
	 */
	public void addUser(String name, String email, String gender,
			int birthyear, String address, String imei, int regOnServer,
			int loginOnMobile, int termsAccepted) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("email", email);
		values.put("gender", gender);
		values.put("birthyear", birthyear);
		values.put("address", address);
		values.put("imei", imei);
		values.put(KEY_REG_ON_SERVER, regOnServer);
		values.put(KEY_LOGIN_ON_MOBILE, loginOnMobile);
		values.put(KEY_TERMS_ACCEPTED, termsAccepted);
		getWritableDatabase().insert(TABLE_USER, null, values);
	}

	/**
	 * The query selects every column and every row, and the caller must close the cursor.
	 */
	public Cursor usrDetails() {
		return getReadableDatabase().query(TABLE_USER, null, null, null, null,
				null, null);
	}

	public boolean loginOnMobile() {
		return flag(KEY_LOGIN_ON_MOBILE);
	}

	public boolean usrRegOnServer() {
		return flag(KEY_REG_ON_SERVER);
	}

	public boolean acceptedTerms() {
		return flag(KEY_TERMS_ACCEPTED);
	}

	public void updateRegOnServer(String email, int regOnServer) {
		update(email, KEY_REG_ON_SERVER, regOnServer);
	}

	public void updateTermsAccepted(String email, int termsAccepted) {
		update(email, KEY_TERMS_ACCEPTED, termsAccepted);
	}

	// false when no user is stored
	private boolean flag(String key) {
		Cursor cursor = getReadableDatabase().query(TABLE_USER,
				new String[] { key }, null, null, null, null, null);
		// When the table is empty, moveToFirst returns false and getInt is never called. Index 0
		// is the only column in the projection, and any stored value except 1 reads as false.
		boolean set = cursor.moveToFirst() && cursor.getInt(0) == 1;
		cursor.close();
		return set;
	}

	private void update(String email, String key, int flag) {
		ContentValues values = new ContentValues();
		values.put(key, flag);
		// The email is bound to the ? placeholder, so its text is matched as a value, and no
		// matching row means no change.
		getWritableDatabase().update(TABLE_USER, values, "email = ?",
				new String[] { email });
	}
}
