/*
 * Searches Tumblr for posts tagged with the given keywords.
 */
package com.movie.parsing;

import com.talsalor.main.DLJson;
import com.talsalor.main.StringHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tumblr {

	/**
	 * Keeps only photo posts. A non-200 meta status, a failed download or a response without
	 * "meta" gives an empty list.
	 */
	public static ArrayList<JSONObject> getPosts(String keywords) {
		// The characters ! ( ) ? , . and space become spaces. The encoded text then has "%2B"
		// turned into "%20", "%26" into "&" and "%252B" into "+".
		String url = "http://api.tumblr.com/v2/tagged?api_key=" + "YOUR_TUMBLR_API_KEY" + "&filter=text" + "&tag="
				+ StringHelper.toUtf(keywords.replaceAll("[!()?,. ]", " ")).replace("%2B", "%20").replace("%26", "&").replace("%252B", "+");
		DLJson dl = new DLJson(url);
		ArrayList<JSONObject> items = new ArrayList<JSONObject>();
		try {
			JSONObject main = new JSONObject(dl.getJsonData());
			// A response without "meta" throws a NullPointerException, which is caught, giving an
			// empty list.
			if (main.optJSONObject("meta").optInt("status") == 200) {
				JSONArray array = main.optJSONArray("response");
				for (int i = 0; i<array.length(); i++) {
					JSONObject post = array.optJSONObject(i);
					if(post.optString("type").equals("photo")) {
						items.add(post);
					}
				}
			}
		} catch (JSONException | NullPointerException e) {
			e.printStackTrace();
		}
		return items;
	}

}
