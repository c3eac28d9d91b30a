/*
 * Login screen with four buttons that share one listener, which dispatches on the view id. The
 * trakt login button opens a TraktLoginDialog with this activity as host and callback. The other
 * three buttons open WebViewRegistration, and only the two login buttons add a "login" extra.
 * onActivityResult closes the screen whenever any started activity returns a result.
 */
package com.talsalor.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.talsalor.dialogs.TraktLoginDialog;
import com.talsalor.movieroll.R;
import com.talsalor.tmdb.WebViewRegistration;

public class ActivityLogin extends ActionBarActivity implements TraktLoginDialog.OnTraktLogin {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);
        
        getSupportActionBar().hide();
        
    	TextView loginTmdb = (TextView) findViewById(R.id.loginTmdb);
		TextView registerTmdb = (TextView) findViewById(R.id.registerTmdb);
		TextView loginTrakt = (TextView) findViewById(R.id.login_trakt);
		TextView registerTrakt = (TextView) findViewById(R.id.register_trakt);
		// A final reference lets the anonymous listener pass the activity both as host and as
		// OnTraktLogin callback.
		final ActivityLogin login = this;
		
		View.OnClickListener buttonsListener = new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.login_trakt:
					new TraktLoginDialog().showLogin(login, login);
					break;
				case R.id.register_trakt:
					Intent intent = new Intent(login, WebViewRegistration.class);
					intent.putExtra("login", "login");
					startActivity(intent);
					break;
				case R.id.loginTmdb:
					Intent i = new Intent(login, WebViewRegistration.class);
					i.putExtra("login", "login");
					startActivity(i);
					break;
				case R.id.registerTmdb:
					// The missing "login" extra is the only difference between this registration
					// launch and the login launch above.
					Intent in = new Intent(login, WebViewRegistration.class);
					startActivity(in);
					break;
				}
			}
		};
		
		loginTrakt.setOnClickListener(buttonsListener);
		registerTrakt.setOnClickListener(buttonsListener);
		loginTmdb.setOnClickListener(buttonsListener);
		registerTmdb.setOnClickListener(buttonsListener);
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// Replaces the default exit animation with a fade-out.
    	overridePendingTransition(0, R.anim.fadeout);
    }

	@Override
	public void onTraktLogin() {

	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Any returned result closes the screen, whatever its request or result code.
	    finish();
	}
}
