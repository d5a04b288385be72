/*
 * Shows the terms from a bundled HTML asset in a WebView, with a checkbox and an accept button. If
 * the box is checked when the button is pressed, the email is read from the first usrDetails row
 * and acceptance is posted to the server. Acceptance is then stored locally and MainActivity opens
 * on every path, whatever the server replies. If the box is not checked, a toast asks for
 * acceptance.
 */
package com.eldavan.wad;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class terms extends Activity implements View.OnClickListener {
	Button popupButton;
	CheckBox cbox;
	WebView wv;
	/**
	 * This is the same endpoint SplashScreen posts to again when it retries registration.
	 */
	private final String USER_TERMS="http://www.app-server.example/update_termsacceptance.php";
	
	// ids
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_MESSAGE = "message";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);
		// Must run after setContentView, because it looks up views in that layout.
		init();
		
	}

	public void init() {
		popupButton = findViewById(R.id.popupbutton);
		popupButton.setOnClickListener(this);
		
		cbox  = findViewById(R.id.checkBox);
		wv =  findViewById(R.id.text);
		wv.loadUrl("file:///android_asset/terms.html");
	}
	
	
	
	

	/**
	 * Only the accept button is handled; clicks from any other view are ignored.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.popupbutton) {
			
			if (cbox.isChecked()){
				
				DatabaseHandler db = new DatabaseHandler(this);
				Cursor cursor = db.usrDetails();
				cursor.moveToFirst();
				// Column 2 holds the email, as in SplashScreen's retry. This read is outside the
				// try, so an exception from an empty table is not caught below.
				String email = cursor.getString(2); 
				try{
					System.out.println("email here"+ email);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("email", email));
					params.add(new BasicNameValuePair("terms", "1"));
					JSONObject json_t = JSONParser.makeHttpRequest(USER_TERMS,
									"POST", params);
							System.out.println("Login attempt" + json_t.toString());
				
							int success = json_t.getInt(TAG_SUCCESS);
							String message = json_t.getString(TAG_MESSAGE);
							// Local acceptance is saved as soon as the reply parses; the else
							// branch and the catch save it again, so every path that reaches the
							// try stores it.
							db.updateTermsAccepted(cursor.getString(2),1);
					if (success == 1) {
						Toast.makeText(getApplicationContext(),"Your acceptance of terms and conditions has been updated in server",Toast.LENGTH_SHORT).show();
						// go to main activity page
						Intent intent = new Intent(terms.this,MainActivity.class);
						// Closing all the Activities
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					else{
						db.updateTermsAccepted(cursor.getString(2),1);
						Toast.makeText(getApplicationContext(),"Couldn't communicate to server as of now will update later",Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(terms.this,MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					
					
				}
				catch(Exception e){
					db.updateTermsAccepted(cursor.getString(2),1);
					Toast.makeText(getApplicationContext(),"Couldn't communicate to server as of now will update later",Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(terms.this,MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				finally{
					// Runs after startActivity on every path, releasing the cursor and the
					// database handle opened for this click.
					cursor.close();
					db.close();
				}
				
				
				
				
			}
			else{
				Toast.makeText(getApplicationContext(),"If you like to use this app, Please accept terms and conditions",Toast.LENGTH_SHORT).show();
			}
			

			
		}
	}

	
}
