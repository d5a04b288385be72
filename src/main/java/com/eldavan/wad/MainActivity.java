package com.eldavan.wad;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app's main screen, reached once the user is registered and has
 * accepted the terms.
 * 
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}
}
