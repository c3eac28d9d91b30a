/*
 * Shows a long toast with the given text, centred vertically instead of at the system's default
 * position.
 */
package com.talsalor.main;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class Toasts {
	
	public static void show(Context context, String title){
		Toast toast = Toast.makeText(context, title, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}

}
