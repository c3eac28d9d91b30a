/*
 * Callback handing a list of JSON objects to a fragment.
 */
package com.movie.interfaces;

import java.util.ArrayList;

import org.json.JSONObject;

public interface JsonListListener {
	void passListToFragment(ArrayList<JSONObject> list);
}
