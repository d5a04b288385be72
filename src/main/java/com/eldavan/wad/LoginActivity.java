package com.eldavan.wad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * This activity is shown to a phone with no user, and leads to registration.
 * 
 */
public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
	}

	public void register(View view) {
		startActivity(new Intent(this, RegisterActivity.class));
	}
}
