package com.androidhelper;

import android.content.res.Resources;

public class U {

	/**
	 * Despite the name, the caller wants a layout margin, which is in pixels: the value is taken as
	 * dp and returned in px for the screen's density.
	 */
	public static int convertPixelsToDp(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
