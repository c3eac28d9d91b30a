/*
 * Maps the screen_type string resource, which Android resolves for the device's configuration, to
 * one of four int codes. It counts large and sw600dp as tablet screens.
 */
package com.talsalor.main;

import android.content.Context;
import android.util.Log;

import com.talsalor.movieroll.R;

public class ScreenType {

	public static final int DEFAULT = 0;
	public static final int SMALL = 1;
	public static final int LARGE = 2;
	public static final int SW600DP = 3;
	
	public static int screenType(Context context){
		String screenSize = context.getResources().getString(R.string.screen_type);
		// Any text other than the four known values falls back to DEFAULT, e.g. "xlarge" gives 0.
		int screen = DEFAULT;
		Log.w("", "SCREEN ::: " + screenSize);
		if (screenSize.equals("small")) screen = SMALL;
		else if (screenSize.equals("default")) screen = DEFAULT;
		else if (screenSize.equals("large")) screen = LARGE;
		else if (screenSize.equals("sw600dp")) screen = SW600DP;
		return screen;
	}
	
	public static boolean isTabletScreen(Context context){
		int screen = screenType(context);
		return screen == SW600DP || screen == LARGE;
	}
}
