/*
 * onCreate sets the locale and theme before super.onCreate, and onStart reports the screen to
 * Analytics. The action-bar and banner helpers are not called here; they wait for a subclass to
 * call them after its content is set.
 */
package com.talsalor.main;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.talsalor.dialogs.LanguageChooser;
import com.talsalor.movieroll.R;
import com.talsalor.widgets.Analytics;

/**
 * Base of every screen with an action bar: applies the saved language and the screen's theme before
 * the content is set, installs the custom action-bar title and adds the ad banner for non-premium users.
 */
public class ActivityBase extends ActionBarActivity {

	protected TextView actionBarTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LanguageChooser.changeLocale(this);
		setCustomTheme();
		// Both must come before super.onCreate, which sets up the window with the theme in force
		// at that moment.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.sendScreenToAnalytics(this);
	}

	/**
	 * Runs before the content is set, so a screen can switch its theme here.
	 */
	protected void setCustomTheme() {
	}

	protected void setCustomActionBar() {
		ActionBar actionBar = getSupportActionBar();
		View v = getLayoutInflater().inflate(R.layout.actionbar_movie, null);
		actionBarTitle = (TextView) v.findViewById(R.id.title);
		// Copies the title the bar already has, then hides the built-in title so only the custom
		// view shows it.
		actionBarTitle.setText(actionBar.getTitle());
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(v);
	}

	public void setActionBarTitle(String title) {
		// Until setCustomActionBar runs the field is null, so the title goes to the default bar.
		if (actionBarTitle != null) {
			actionBarTitle.setText(title);
		} else {
			getSupportActionBar().setTitle(title);
		}
	}

	/**
	 * Adds a banner to the given layout unless premium is unlocked.
	 */
	protected void setupRabbits(ViewGroup ads, AdSize size) {
		if (!Rabbits.whereWhiteRabbit(this)) {
			// ads must be a LinearLayout, or the cast throws.
			Rabbits.setRabbit(this, (LinearLayout) ads, size, null);
		}
	}
}
