/*
 * Drives a loading indicator TextView. It rotates the view while content loads, then hides it. If
 * the device is offline when either step runs, it turns the view into a tap-to-refresh message
 * instead.
 */
package com.talsalor.main;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.talsalor.movieroll.R;

public class LoadingImage {
		private TextView loading;	
		private Context context;
		
	public LoadingImage(Context c, TextView view) {
		context = c;
		loading = view;
	}	

	/**
	 * On the offline path nothing is animated, and the view shows the refresh message.
	 */
	public void start() {
		if (!Connection.isOnline(context)) {
			connectionFail();
		} else {
		Animation rotation = AnimationUtils.loadAnimation(context, R.anim.rotation);
			
		loading.startAnimation(rotation);
		}
	}
	
	/**
	 * Connectivity is checked again here. When offline, the indicator stays visible with the
	 * refresh message instead of being hidden.
	 */
	public void finish() {
		if (!Connection.isOnline(context)) {
			connectionFail();
		} else {
		loading.clearAnimation();
		loading.setVisibility(TextView.GONE);
		}
	}
	
	
	private void connectionFail() {
		loading.setBackgroundResource(R.drawable.btn_click);
		loading.setText("Check internet connection and click to refresh");
	}
}
