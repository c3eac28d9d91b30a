/*
 * Converts dp to pixels with the system display density, rounded to the nearest pixel: 10 dp at
 * density 1.5 gives 15.
 */
package com.androidhelper;

import android.content.res.Resources;

public class U {

	/**
	 * Takes a value in dp and returns it in px for the screen's density, e.g. for a layout margin.
	 */
	public static int convertDpToPixels(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
