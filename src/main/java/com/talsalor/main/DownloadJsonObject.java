/*
 * Wraps DLJson for lookups of a single value. The body is parsed as one JSON object, and malformed
 * JSON gives null.
 */
package com.talsalor.main;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadJsonObject {

	/**
	 * Fetches the url without the cache and returns the value of key, or null when the download
	 * failed or the key is missing.
	 */
	public static String getStringByKey(String url, String key) {
		String data = new DLJson(url).getJsonData();
		if (data == null)
			return null;
		try {
			JSONObject object = new JSONObject(data);
			// isNull is checked first because optString would return the text "null" for a JSON
			// null.
			return object.has(key) && !object.isNull(key) ? object.optString(key) : null;
		} catch (JSONException e) {
			return null;
		}
	}
}
