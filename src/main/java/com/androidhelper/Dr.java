/*
 * Static shortcuts that write a message to the Android log at error, info or warning level under
 * the fixed tag "Dr".
 */
package com.androidhelper;

import android.util.Log;

/**
 * Debug logger over android.util.Log; any value is logged through String.valueOf, so null is safe.
 */
public final class Dr {

	private static final String TAG = "Dr";

	private Dr() {
	}

	public static void e(Object msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		// A null or empty tag falls back to "Dr", so callers may pass an unset tag.
		Log.e(tag == null || tag.isEmpty() ? TAG : tag, String.valueOf(msg));
	}

	public static void i(Object msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void w(Object msg) {
		Log.w(TAG, String.valueOf(msg));
	}
}
