/*
 * Callback a list task calls with its finished JSON items.
 */
package com.movie.interfaces;

import java.util.ArrayList;

import org.json.JSONObject;

public interface ListTaskListener {
	void onListTaskListener(ArrayList<JSONObject> items);
}
