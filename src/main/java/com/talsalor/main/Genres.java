/*
 * Loads genre names and ids from a JSON string resource into two parallel lists, where index i in
 * both describes the same genre. If parsing fails partway, the lists keep the entries added before
 * the error, and that error is only logged.
 */
package com.talsalor.main;

import android.content.Context;

import com.talsalor.movieroll.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Genres {
	private ArrayList<String> genreNames;
	private ArrayList<String> genreIds;

	public ArrayList<String> getGenreNames() {
		return genreNames;
	}

	public ArrayList<String> getGenreIds() {
		return genreIds;
	}

	public Genres(Context context) {
		getGenres(context);

	}

	private void getGenres(Context context) {
		genreNames = new ArrayList<String>();
		genreIds = new ArrayList<String>();
		genreNames.clear();
		genreIds.clear();
		String genres = context.getResources().getString(R.string.genresids);
		JSONObject obj;
		try {
			obj = new JSONObject(genres);

			JSONArray array = obj.getJSONArray("genres");
			for (int i = 0; i < array.length(); i++) {
				genreNames.add(array.getJSONObject(i).getString("name"));
				genreIds.add(array.getJSONObject(i).getString("id"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
