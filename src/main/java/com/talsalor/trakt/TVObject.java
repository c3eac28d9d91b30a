/*
 * Holds a show's or movie's identifiers, title and year, plus an optional season list and the
 * watch progress that SeasonsFragment and SeasonsAdapter fill in later. Each constructor sets a
 * different subset of fields, and the rest stay null.
 */
package com.talsalor.trakt;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class TVObject {
	public ArrayList<JSONObject> seasonsList;
	public String title;
	public String season;
	public String episode;
	public String year;
	public String imdb_id;
	public String tvdb_id;
	public String tmdb_id;
	/**
	 * Holds the first object of the Trakt watched-progress reply; its "seasons" array drives the
	 * watched counts and icons.
	 */
	public JSONObject progress;

	public TVObject(String title, String year, String imdb_id, String tvdb_id) {
		this.title = title;
		this.year = year;
		this.imdb_id = imdb_id;
		this.tvdb_id = tvdb_id;
	}

	public TVObject(String title, String year, String imdb_id, String tvdb_id,
			String tmdb_id) {
		this.title = title;
		this.year = year;
		this.imdb_id = imdb_id;
		this.tvdb_id = tvdb_id;
		this.tmdb_id = tmdb_id;
	}

	public TVObject(String title, String year, String imdb_id, String tvdb_id,
			String season, String episode) {
		this.title = title;
		this.year = year;
		this.imdb_id = imdb_id;
		this.tvdb_id = tvdb_id;
		this.season = season;
		this.episode = episode;
	}

	public TVObject(JSONArray seasons, String title, String year,
			String imdb_id, String tvdb_id) {
		this.title = title;
		this.year = year;
		this.imdb_id = imdb_id;
		this.tvdb_id = tvdb_id;
		// Seasons are copied and then reversed, so [s1, s2, s3] becomes [s3, s2, s1]. A null array
		// leaves seasonsList null, which the adapter shows as no groups.
		if (seasons != null) {
			seasonsList = new ArrayList<JSONObject>();
			for (int i = 0; i < seasons.length(); i++) {
				seasonsList.add(seasons.optJSONObject(i));
			}
			Collections.reverse(seasonsList);
		}
	}
}
