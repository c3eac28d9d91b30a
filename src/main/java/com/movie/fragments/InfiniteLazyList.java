/*
 * Endless grid of random movie discover results. Each request targets the "genre" argument or a
 * random genre, with a random minimum vote count. When the user scrolls to the end and the
 * previous parsing task has finished, a new random request is loaded from a random page. onCreate
 * stores the first request under "request" before the superclass's onCreate runs.
 */
package com.movie.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.talsalor.main.Genres;

import java.util.ArrayList;
import java.util.Random;

public class InfiniteLazyList extends LazyList {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getArguments().putString("request", getRandomRequest());
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		if (!isMDBList) {
			// At the end of the list, load another random page
			if (firstVisibleItem + visibleItemCount >= totalItemCount) {
				if (!isloading
						&& (parsing != null)
						&& (parsing.getStatus() == AsyncTask.Status.FINISHED)) {

					if (progress != null) {
						progress.setVisibility(View.VISIBLE);
					}

					mRequest = getRandomRequest();
					// nextInt(30) returns 0 to 29, so pages 2 to 31 are requested.
					int randomPage = new Random().nextInt(30) + 2;
					mPage = randomPage;
					prepareParsing();
				}
			}
		}
	}

	public String getRandomRequest() {
		String genre = null;
		try {
			genre = getArguments().getString("genre");
		} catch (NullPointerException e) {
			genre = null;
		}

		if (genre == null) {
			Genres mGenres = new Genres(getActivity().getApplicationContext());
			mGenres.getGenreIds();

			ArrayList<String> genreNames = new ArrayList<String>();
			ArrayList<String> genreIds = new ArrayList<String>();

			genreNames.clear();
			genreIds.clear();
			genreNames.addAll(mGenres.getGenreNames());
			genreIds.addAll(mGenres.getGenreIds());

			int i = new Random().nextInt(genreIds.size());
			genre = genreIds.get(i);
		}

		// A random threshold from 0 to 19 is combined with a fixed minimum average of 4. The
		// trailing "&" lets further parameters be appended.
		int votes = new Random().nextInt(20);

		String call = "http://api.themoviedb.org/3/discover/movie?"
				+ "vote_average.gte=4&with_genres=" + genre
				+ "&vote_count.gte=" + votes + "&";

		return call;
	}
}
