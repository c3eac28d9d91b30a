/*
 * Shows TV premieres in a grid: onCreateView inflates the layout, keeps the grid and starts a
 * background task at once. The task downloads the premiere calendar through DLJson with the short
 * cache and flattens every day's episode objects into one array. The array then goes to
 * ShowsBannerAdapter on the main thread.
 */
package com.movie.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.movie.adapters.ShowsBannerAdapter;
import com.talsalor.main.DLJson;
import com.talsalor.movieroll.R;
import com.talsalor.trakt.Trakt;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The TV premieres calendar: every show premiering in the coming days, in one grid.
 */
public class Calendar extends Fragment {

	private GridView grid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.calendar_item, container, false);
		grid = (GridView) v.findViewById(R.id.grid);
		new LoadPremieres().execute();
		return v;
	}

	private class LoadPremieres extends AsyncTask<Void, Void, JSONArray> {

		@Override
		protected JSONArray doInBackground(Void... params) {
			// Each day holds its premieres under "episodes", one {show, episode} object each.
			JSONArray shows = new JSONArray();
			try {
				// A parse or null failure stops the loop but keeps what was gathered so far, so
				// the grid still gets an adapter, possibly an empty one.
				JSONArray days = new JSONArray(new DLJson(Trakt.CALENDAR_PREMIERE, getActivity(), DLJson.CACHE_SHORT).getJsonData());
				for (int i = 0; i < days.length(); i++) {
					JSONArray episodes = days.getJSONObject(i).optJSONArray("episodes");
					// A day with no episodes array adds nothing instead of failing.
					for (int j = 0; episodes != null && j < episodes.length(); j++) {
						shows.put(episodes.getJSONObject(j));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return shows;
		}

		@Override
		protected void onPostExecute(JSONArray shows) {
			// The fragment may be detached by the time the download ends; then there is no
			// activity to build the adapter and the result is dropped.
			if (getActivity() != null) {
				grid.setAdapter(new ShowsBannerAdapter(getActivity(), shows));
			}
		}
	}
}
