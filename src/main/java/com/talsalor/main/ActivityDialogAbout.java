/*
 * Displays the about layout as an ordinary activity screen, and does nothing beyond inflating it.
 */
package com.talsalor.main;

import android.app.Activity;
import android.os.Bundle;

import com.talsalor.movieroll.R;

/**
 * The "About" screen.
 */
public class ActivityDialogAbout extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
