/*
 * Builds an account list URL for a list type such as favorites, rated or watchlist, from the
 * account and session ids in "Account" preferences.
 */
package com.talsalor.tmdb;

import android.content.Context;
import android.content.SharedPreferences;

import com.talsalor.main.StringHelper;

public class TMDBUserList {
	public static final String FAVORITES = "favorite_movies";
	public static final String RATED = "rated_movies";
	public static final String WATCHLIST = "movie_watchlist";

	public static String getUrl(String listType, Context context) {
		String url = null;
		SharedPreferences sPref = context.getSharedPreferences("Account",
				Context.MODE_PRIVATE);
		String accountId = sPref.getString("account", "");
		String sessionId = sPref.getString("session", "");
		// Null when no session is stored; e.g. account 42, session abc and FAVORITES give
		// "account/42/favorite_movies?session_id=abc&sort_by=created_at&", whose trailing & lets
		// callers append more parameters.
		if (StringHelper.isValueNotEmpty(sessionId)) {
			url = "https://api.themoviedb.org/3/account/" + accountId + "/"
					+ listType + "?session_id=" + sessionId
					+ "&sort_by=created_at&";
		}
		return url;
	}
}
