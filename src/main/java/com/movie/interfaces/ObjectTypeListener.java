/*
 * Callback delivering a JSON object with its kind, or reporting a failed connection.
 */
package com.movie.interfaces;

import org.json.JSONObject;

public interface ObjectTypeListener {
	void passDataToFragment(JSONObject object, int keyType);

	void onFailedConnection();
}
