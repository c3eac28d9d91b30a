/*
 * Builds a recent-tweets search URL for up to 50 results, downloads it through DLJson and returns
 * the statuses that carry a user object.
 */
package com.movie.parsing;

import com.talsalor.main.DLJson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Twitter {

	/**
	 * Recent tweets for an already URL-encoded query; tweets without a user are dropped. Never null.
	 */
	public static ArrayList<JSONObject> getListFromSearch(String encodedQuery) {
		String url = "https://api.twitter.com/1.1/search/tweets.json?q=" + encodedQuery + "&result_type=recent&count=50";
		DLJson dl = new DLJson(url);
		ArrayList<JSONObject> items = new ArrayList<JSONObject>();
		try {
			// A parse or null failure keeps the tweets collected so far, so an error gives an
			// empty or partial list.
			JSONArray statuses = new JSONObject(dl.getJsonData()).optJSONArray("statuses");
			for (int i = 0; statuses != null && i < statuses.length(); i++) {
				JSONObject tweet = statuses.optJSONObject(i);
				if (tweet != null && tweet.optJSONObject("user") != null)
					items.add(tweet);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return items;
	}

}
