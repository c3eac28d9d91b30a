/*
 * Builds a screen of two swipeable pagers, each with a line indicator: one shows lists found by a
 * search query, and the other shows trailers. onCreateView starts ChartsTask and TrailersTask.
 * Each task fetches in the background and, if the fragment is still attached, gives its result to
 * a new MoviePagerAdapter for its pager. One adapter class serves both pagers, and
 * setItemTypeToTrailers switches which page layout is inflated and which JSON fields are read.
 */
package com.movie.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidhelper.Dr;
import com.movie.parsing.ImageUrl;
import com.movie.parsing.WrapperItemsList;
import com.movie.parsing.YoutubeTrailers;
import com.squareup.picasso.Picasso;
import com.talsalor.movieroll.R;
import com.viewpagerindicator.LinePageIndicator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainMenuGrid extends Fragment {

	private ListView list;
	private ViewPager pagerCharts;
	private LinePageIndicator indicatorCharts;

	private ViewPager pagerTrailers;
	private LinePageIndicator indicatorTrailers;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.menu_layout, container, false);

		pagerCharts = (ViewPager) v.findViewById(R.id.pager);
		indicatorCharts = (LinePageIndicator) v.findViewById(R.id.indicator);

		pagerTrailers = (ViewPager) v.findViewById(R.id.pagerTrailers);
		indicatorTrailers = (LinePageIndicator) v.findViewById(R.id.indicatorTrailers);

		// The two tasks are independent; either may finish first, and each touches only its own
		// pager and indicator.
		new ChartsTask().execute();
		new TrailersTask().execute();
		return v;
	}

	/**
	 * Static, so it reaches the fragment through nothing; it receives a context and a list and
	 * reads only those.
	 */
	private static class MoviePagerAdapter extends PagerAdapter {

		public static final int CHARTS = 0;
		public static final int TRAILERS = 1;
		/**
		 * Defaults to chart pages; the switch to trailers must happen before the adapter is
		 * attached, because pages are built when the pager asks for them.
		 */
		private int itemType = CHARTS;
		private Context context;
		private ArrayList<JSONObject> items;
		private final LayoutInflater inflater;

		MoviePagerAdapter(Context context, ArrayList<JSONObject> items) {
			this.context = context;
			this.items = items;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setItemTypeToTrailers() {
			itemType = TRAILERS;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page key returned by instantiateItem is the page view itself, so an identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View vi = null;
			switch (itemType) {
			case CHARTS:
				vi = inflater.inflate(R.layout.menu_item_viewpager, null);
				break;

			case TRAILERS:
				vi = inflater.inflate(R.layout.trailer_item, null);
				break;
			}

			final ImageView imageView = (ImageView) vi.findViewById(R.id.image);
			TextView title = (TextView) vi.findViewById(R.id.title);
			TextView info = (TextView) vi.findViewById(R.id.info);

			if (itemType == CHARTS) {
				JSONObject object = items.get(position);
				title.setText(object.optString("name"));

				// Drops a fixed suffix from the list description before display.
				info.setText(object.optString("description").replace(" List created by Movie Roll App.", ""));

				// Builds a poster image address at the w185 size from the object's poster_path
				// field.
				String img = ImageUrl.getImage(object, "w185", "poster_path");
				Picasso.with(context).load(img).into(imageView);

				// Insertion at index 0 is harmless: the pager matches pages through
				// isViewFromObject, not by child order.
				container.addView(vi, 0);
			} else {
				JSONObject object = items.get(position);
				title.setText(object.optJSONObject("title").optString("$t"));

				JSONArray thumbArray = object.optJSONObject("media$group").optJSONArray("media$thumbnail");
				// Uses the first thumbnail's url as the page image.
				String poster = thumbArray.optJSONObject(0).optString("url");
				Dr.e(poster);
				Picasso.with(context).load(poster).into(imageView);
				container.addView(vi, 0);
			}
			return vi;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the view that instantiateItem returned, so removing it takes the page
			// out of the pager.
			container.removeView((View) object);
		}
	}

	private class ChartsTask extends AsyncTask<String, Void, ArrayList<JSONObject>> {

		@Override
		protected ArrayList<JSONObject> doInBackground(String... urls) {
			// Searches for lists matching the query text; the key parameter is passed separately
			// to parseList.
			String url = "http://api.themoviedb.org/3/search/list?query=Movie%20Roll%20App&search_type=ngram&";
			WrapperItemsList wrapperItemsList = new WrapperItemsList();
			wrapperItemsList.parseList(url, "api_key=YOUR_TMDB_API_KEY", "total_results", 1, "results");
			return wrapperItemsList.getItems();
		}

		@Override
		protected void onPostExecute(ArrayList<JSONObject> result) {
			super.onPostExecute(result);
			// A result arriving after the fragment is detached is discarded.
			if (getActivity() == null) {
				return;
			}
			// The application context is used for inflating pages and loading images.
			MoviePagerAdapter adapter = new MoviePagerAdapter(getActivity().getApplicationContext(), result);
			pagerCharts.setAdapter(adapter);
			indicatorCharts.setViewPager(pagerCharts);
		}
	}

	/**
	 * An inner class, so getActivity refers to the enclosing fragment's activity.
	 */
	public class TrailersTask extends AsyncTask<Void, Void, ArrayList<JSONObject>> {

		@Override
		protected ArrayList<JSONObject> doInBackground(Void... params) {
			// Nothing is loaded once the fragment is detached.
			Activity activity = getActivity();
			// The activity is read once into a local, so the null check and the call use the same
			// value.
			return activity == null ? null : YoutubeTrailers.parse(activity.getApplicationContext());
		}

		@Override
		protected void onPostExecute(ArrayList<JSONObject> trailers) {
			super.onPostExecute(trailers);
			if (getActivity() == null) {
				return;
			}
			MoviePagerAdapter adapter = new MoviePagerAdapter(getActivity().getApplicationContext(), trailers);
			// Must precede setAdapter, so that the first pages are built with the trailer layout
			// and fields.
			adapter.setItemTypeToTrailers();
			pagerTrailers.setAdapter(adapter);
			indicatorTrailers.setViewPager(pagerTrailers);
			Dr.e(trailers.size() + " trailers");
		}
	}

}
