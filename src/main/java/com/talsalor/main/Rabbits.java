/*
 * Reads a stored string from the private "Account" preferences and treats the value "white" as a
 * yes for both checks. It also builds a banner AdView of the given size, adds it to a layout and
 * starts loading an ad straight away.
 */
package com.talsalor.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class Rabbits {

	static String rabbit(Context context){
		SharedPreferences prefs = context.getSharedPreferences("Account", Context.MODE_PRIVATE);
		// With no stored value the default "black" makes both checks return false.
		return prefs.getString("rabbit", "black");
	}

	public static boolean whereWhiteRabbit(Context context){
		return rabbit(context).equals("white");
	}

	public static boolean findWhiteRabbit(Activity activity){
		return rabbit(activity.getApplicationContext()).equals("white")? true: false;
	}
	
	/**
	 * The view argument is overwritten by a fresh AdView, so the caller only gets the new instance
	 * through the return value.
	 */
	static AdView setRabbit(Activity activity, LinearLayout layout, AdSize size, AdView view){
		view = new AdView(activity);
		view.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		view.setAdSize(size);
		layout.addView(view);
		AdRequest adRequest = new AdRequest.Builder().build();
		view.loadAd(adRequest);
		return view;
	}
}
