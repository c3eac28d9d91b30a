/*
 * Classifies a JSON item by which keys it has and returns a small int that callers compare. Each
 * test runs only if all earlier ones failed, so the order of the ifs is itself the rule.
 */
package com.talsalor.main;

import org.json.JSONObject;

/**
 * Tells apart the kinds of JSON item the lists hold, by the keys each service sends.
 */
public class AAHelper {

	/**
	 * 1 TMDB movie, 2 person, 3 TMDB list, 4 Rotten Tomatoes movie, 6 Trakt show, 7 Trakt movie,
	 * 8 TMDB TV, 9 Trakt list, 20 keyword, 21 company, 22 collection, 0 anything else. Order
	 * matters: Trakt lists (slug), Rotten Tomatoes (alternate_ids, posters, release_dates), Trakt
	 * items (only they carry tvdb_id, tmdb_id, rating_advanced or images of poster/fanart URLs; a
	 * show has a tvdb_id), TMDB TV (first_air_date, kept by the TV details too), TMDB movies
	 * (title), persons, TMDB lists, then keywords (id and name, no image), companies (with
	 * logo_path) and collections (id and name with a poster or backdrop).
	 */
	public static int objectCheck(JSONObject o) {
		if (o == null)
			return 0;
		if (o.has("slug"))
			return 9;
		if (o.has("alternate_ids") || o.has("posters") || o.has("release_dates"))
			return 4;
		// optString gives "" for a missing or empty tvdb_id. So a Trakt movie with "tvdb_id":""
		// fails this test and is caught as 7 by has below, while a show with "tvdb_id":"12" is 6.
		if (StringHelper.isValueNotEmpty(o.optString("tvdb_id")))
			return 6;
		JSONObject images = o.optJSONObject("images");
		if (o.has("tvdb_id") || o.has("tmdb_id") || o.has("rating_advanced")
				|| (images != null && (images.has("poster") || images.has("fanart"))))
			return 7;
		if (o.has("first_air_date") || o.has("original_name"))
			return 8;
		if (o.has("title") || o.has("release_date") || o.has("original_title"))
			return 1;
		if (o.has("profile_path") || o.has("known_for") || o.has("biography"))
			return 2;
		if (o.has("list_type") || o.has("item_count") || o.has("description"))
			return 3;
		// For example, {id, name} gives 20, {id, name, logo_path} gives 21, and {id, name,
		// poster_path} falls through to 22.
		if (o.has("id") && o.has("name") && !o.has("logo_path") && !o.has("poster_path") && !o.has("backdrop_path"))
			return 20;
		if (o.has("id") && o.has("name") && o.has("logo_path"))
			return 21;
		if (o.has("id") && o.has("name"))
			return 22;
		return 0;
	}
}
