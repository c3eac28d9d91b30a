/*
 * Callback delivering one JSON object, or reporting that the connection failed.
 */
package com.movie.interfaces;

import org.json.JSONObject;

public interface JsonObjectListener {
	void passDataToFragment(JSONObject object);

	void onFailedConnection();
}
