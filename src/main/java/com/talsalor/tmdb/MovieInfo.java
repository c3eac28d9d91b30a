/*
 * Fetches the logged-in account's state for one movie on construction: favorite, watchlist and
 * rating, using the session id stored in "Account" preferences. The getters only read fields,
 * which hold false, false and null until the background fetch sets them.
 */
package com.talsalor.tmdb;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.talsalor.main.DLJson;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieInfo {
	private String sessionId;
	private boolean favorited, inWatchlist;
	private String rating;

	public MovieInfo(Context context, String movieId) {
		SharedPreferences sPref = context.getSharedPreferences("Account",
				Context.MODE_PRIVATE);
		// Empty when no session is stored; the request is still sent with it.
		sessionId = sPref.getString("session", "");
		new SetMovieInfo().execute(movieId);
	}

	public boolean isFavorited() {
		return favorited;
	}

	public boolean isInWatchlist() {
		return inWatchlist;
	}

	public String getRating() {
		return rating;
	}

	private class SetMovieInfo extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... movieId) {
			String url = "https://api.themoviedb.org/3/movie/"
					+ movieId[0]
					+ "/account_states?api_key=YOUR_TMDB_API_KEY&session_id="
					+ sessionId;
			DLJson dl = new DLJson(url);
			JSONObject object = null;

			try {
				// If the response does not parse, all three values keep their defaults.
				object = new JSONObject(dl.getJsonData());

				favorited = object.optBoolean("favorite");
				inWatchlist = object.optBoolean("watchlist");
				// "rated" is not an object when the movie has no rating
				JSONObject rated = object.optJSONObject("rated");
				if (rated != null)
					rating = rated.optString("value");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}
}
