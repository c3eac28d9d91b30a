/*
 * Builds the home screen: a vertical list of trailers whose single header holds two horizontal
 * rows, one of TV shows airing today and one of films in theaters. onCreateView wires the views
 * and listeners, then loadTask starts two background tasks. LoadOngoings fills both header rows,
 * and LoadTrailers hands its trailer list back through onListTaskListener. The fragment owns the
 * three item lists, and the tasks change them only from their UI-thread callbacks. An up button
 * slides in when the user scrolls back toward the top from beyond the fourth row, and it fades out
 * at the top or when scrolling down again.
 */
package com.movie.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidhelper.Dr;
import com.movie.adapters.MovieAdapter;
import com.movie.adapters.TrailerAdapter;
import com.movie.interfaces.ListTaskListener;
import com.movie.parsing.WrapperItemsList;
import com.movie.parsing.YoutubeTrailers;
import com.talsalor.dialogs.LanguageChooser;
import com.talsalor.main.ActivityBase;
import com.talsalor.main.ActivityDialogYouTube;
import com.talsalor.main.Connection;
import com.talsalor.main.DLJson;
import com.talsalor.main.Intents;
import com.talsalor.main.ScreenType;
import com.talsalor.movieroll.R;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainMenu extends Fragment implements AdapterView.OnItemClickListener, ListTaskListener {

	private ListView list;
	private HListView tvList;
	private HListView inTheaterList;

	/**
	 * Public, like trailersItems and loadingImage, because the static LoadTrailers task reaches
	 * them through its MainMenu reference.
	 */
	public TrailerAdapter adapter;
	private MovieAdapter adapterTV;
	private MovieAdapter adapterTheater;

	public ArrayList<JSONObject> trailersItems = new ArrayList<JSONObject>();
	private ArrayList<JSONObject> tvShowsToday = new ArrayList<JSONObject>();
	private ArrayList<JSONObject> inTheaterItems = new ArrayList<JSONObject>();

	public ImageView loadingImage;
	private TextView up;
	private TextView trailerLocale;

	/**
	 * First visible position seen by the previous onScroll call; comparing it with the current one
	 * gives the scroll direction.
	 */
	private int mLastFirstVisibleItem;
	/**
	 * True while the up button is showing, so it is animated in once per upward scroll rather than
	 * on every scroll callback.
	 */
	private boolean mIsScrollingUp;

	/**
	 * Kept so that a later loadTask, onPause or onStop can cancel the running header task;
	 * LoadTrailers tasks are not kept.
	 */
	private LoadOngoings loadOngoings;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.activity_menu, container, false);
		list = (ListView) v.findViewById(R.id.list);

		// The two horizontal rows live inside this header, so they scroll away together with the
		// trailer rows.
		View header = getActivity().getLayoutInflater().inflate(R.layout.menu_header, null);
		inTheaterList = (HListView) header.findViewById(R.id.hListTheaters);
		tvList = (HListView) header.findViewById(R.id.hListTV);

		// The false flag makes the header unselectable; it also shifts list positions by one,
		// which onItemClick undoes.
		list.addHeaderView(header, null, false);
		if (ScreenType.screenType(getActivity()) == ScreenType.DEFAULT) {
		}
		// The adapter wraps trailersItems itself, so rows change by editing that list and calling
		// notifyDataSetChanged.
		adapter = new TrailerAdapter(getActivity(), trailersItems);
		up = (TextView) v.findViewById(R.id.up);
		loadingImage = (ImageView) v.findViewById(R.id.loadingImage);
		trailerLocale = (TextView) v.findViewById(R.id.trailerLocale);

		try {
			// Captured so the chooser can call back into this fragment; inside the anonymous
			// listener, this would refer to the listener.
			final MainMenu menu = this;
			trailerLocale.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new LanguageChooser(getActivity()).showTrailers(menu);
				}
			});
		} catch (Exception e) {
		}

		up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Jumps to position 0, the header, then fades the button out.
				list.setSelection(0);
				hideUpButton();
			}
		});

		inTheaterList.setOnItemClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent, View view, int position, long id) {
				// Position indexes inTheaterItems directly because the horizontal rows have no
				// header and their adapter wraps this same list.
				Intent intent = Intents.mediaByObject(getActivity(), inTheaterItems.get(position), null);
				startActivity(intent);
			}
		});

		tvList.setOnItemClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> arg0, View arg1, int position, long id) {
				Intent intent = Intents.mediaByObject(getActivity(), tvShowsToday.get(position), null);
				startActivity(intent);
			}
		});

		list.setOnItemClickListener(this);

		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: the first visible row goes from 6 to 5 while the button is hidden, so
				// it slides in; going from 5 to 7 while it shows hides it again.
				if (view.getId() == list.getId()) {
					final int currentFirstVisibleItem = list.getFirstVisiblePosition();

					if (currentFirstVisibleItem > mLastFirstVisibleItem && mIsScrollingUp) {
						hideUpButton();
					} else if (firstVisibleItem > 3 && currentFirstVisibleItem < mLastFirstVisibleItem && !mIsScrollingUp) {
						mIsScrollingUp = true;
						up.setVisibility(View.VISIBLE);

						Animation animUp = AnimationUtils.loadAnimation(getActivity(), R.anim.trans_frombottom);
						animUp.setDuration(500);

						Animation animBounce = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);
						animBounce.setStartOffset(500);

						up.startAnimation(animUp);
					}
					// Updated on every callback so the direction test always compares two
					// consecutive callbacks.
					mLastFirstVisibleItem = currentFirstVisibleItem;
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Hide the up button once the list has come to rest at the top
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mLastFirstVisibleItem == 0 && mIsScrollingUp) {
					hideUpButton();
				}
			}
		});

		list.setAdapter(adapter);

		// The field outlives a recreated view, so old rows are dropped before a new load.
		trailersItems.clear();
		loadTask();
		return v;
	}

	/**
	 * Clears the flag first so that the next upward scroll past the fourth row can show the button
	 * again, then plays the fade-out.
	 */
	private void hideUpButton() {
		mIsScrollingUp = false;
		Animation animUp = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
		up.startAnimation(animUp);
	}

	/**
	 * Cancelling the previous header task means its onPostExecute never runs, so two runs cannot
	 * both fill the rows. When offline, only the spinner is hidden and nothing is started.
	 */
	private void loadTask() {
		if (loadOngoings != null) {
			loadOngoings.cancel(true);
		}
		try {
			if (Connection.isOnline(getActivity())) {
				loadOngoings = new LoadOngoings();
				loadOngoings.execute();
				new LoadTrailers(this).execute();
			} else {
				loadingImage.setVisibility(View.GONE);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onListTaskListener(ArrayList<JSONObject> trailers) {
		loadingImage.clearAnimation();
		loadingImage.setVisibility(View.GONE);

		if (getActivity() != null && trailers.size() != 0) {

			if (ScreenType.screenType(getActivity()) == ScreenType.LARGE) {
			}

			// A load that overlaps another (start and resume both load) replaces its rows.
			trailersItems.clear();
			trailersItems.addAll(trailers);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent;
		// With one header, a tap on position 1 reads trailersItems[0].
		int positionLocal = position - list.getHeaderViewsCount();
		JSONObject object = this.trailersItems.get(positionLocal);
		intent = new Intent(getActivity().getApplicationContext(), ActivityDialogYouTube.class);
		// The video id is read from the nested media$group, then yt$videoid, then $t fields of the
		// feed entry.
		intent.putExtra("trailer", object.optJSONObject("media$group").optJSONObject("yt$videoid").optString("$t"));
		String title = object.optJSONObject("title").optString("$t");

		try {
			// If the year cannot be extracted, the exception is logged and the dialog opens
			// without a year extra.
			String year = YoutubeTrailers.getMovieYear(title);
			intent.putExtra("year", year);
		} catch (Exception e) {
			e.printStackTrace();
		}

		intent.putExtra("title", title);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.fadein, 0);

	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			// onStop keeps the reference while onPause also clears it; a null task makes both
			// catch the exception and skip the cancel.
			loadOngoings.cancel(true);
		} catch (NullPointerException e) {
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			loadOngoings.cancel(true);
			loadOngoings = null;
		} catch (NullPointerException e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		((ActivityBase) getActivity()).setActionBarTitle("Movie Roll");
		// Reloads only when either header row is empty. Example: a load cancelled in onPause
		// leaves both lists empty, so returning restarts both tasks. On first display this
		// overlaps the load from onCreateView, and loadTask cancels the first header task.
		if (inTheaterItems == null || inTheaterItems.size() == 0 || tvShowsToday == null || tvShowsToday.size() == 0) {
			loadTask();
		}
	}

	/**
	 * Results are collected on the background thread. The lists and their adapters are filled only
	 * in onPostExecute, on the UI thread.
	 */
	private class LoadOngoings extends AsyncTask<Void, Void, Void> {

		/**
		 * Filled on the background thread and copied into the fragment's lists only in
		 * onPostExecute.
		 */
		private final ArrayList<JSONObject> tv = new ArrayList<JSONObject>();
		private final ArrayList<JSONObject> theaters = new ArrayList<JSONObject>();
		private Context context;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			adapterTV = null;
			adapterTheater = null;
			// Read on the UI thread for use by doInBackground; the application context stays valid
			// after the activity goes away.
			context = getActivity().getApplicationContext();
		}

		@Override
		protected Void doInBackground(Void... params) {

			String requestPop = "http://api.themoviedb.org/3/tv/airing_today?";
			WrapperItemsList wrapper = new WrapperItemsList(context);
			// Only this request sets a cache duration; the in-theaters wrapper keeps its default.
			wrapper.setCacheDuration(DLJson.CACHE_SHORT);// cache 12 hours
			wrapper.parseList(requestPop, "api_key=YOUR_TMDB_API_KEY", "10", 1, "results");

			// A null result leaves the list empty.
			if (wrapper.getItems() != null) {
				tv.addAll(wrapper.getItems());
			}

			requestPop = "http://api.rottentomatoes.com/api/public/v1.0/lists/movies/in_theaters.json?";
			WrapperItemsList wrapperTheaters = new WrapperItemsList(context);
			wrapperTheaters.parseList(requestPop, "apikey=YOUR_RT_API_KEY", "total", 1, "movies");

			if (wrapperTheaters.getItems() != null) {
				theaters.addAll(wrapperTheaters.getItems());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void object) {
			super.onPostExecute(object);
			Dr.e("main");
			// Replaced, not appended, so a rerun shows its own items once.
			tvShowsToday.clear();
			tvShowsToday.addAll(tv);
			inTheaterItems.clear();
			inTheaterItems.addAll(theaters);

			// The lists are refreshed even when detached, so a later onResume check sees them as
			// filled; adapters are built only while attached.
			if (getActivity() != null) {
				// Sorting happens before the adapter is built, so click positions from tvList
				// match the sorted list.
				WrapperItemsList.sortByInt(tvShowsToday, "vote_count", true);
				adapterTV = new MovieAdapter(getActivity(), tvShowsToday);
				adapterTV.setItemViewType(MovieAdapter.MENU_ITEM_SIMPLE);
				tvList.setAdapter(adapterTV);

				adapterTheater = new MovieAdapter(getActivity(), inTheaterItems);
				adapterTheater.setItemViewType(MovieAdapter.MENU_ITEM_SIMPLE);
				inTheaterList.setAdapter(adapterTheater);
			}
		}
	}

	/**
	 * Static, so it holds no hidden outer reference; it reaches the fragment only through listener
	 * and reports back via onListTaskListener.
	 */
	public static class LoadTrailers extends AsyncTask<Void, Void, ArrayList<JSONObject>> {

		private final MainMenu listener;

		public LoadTrailers(MainMenu listener) {
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Starts the spinner and clears the rows so that stale trailers are not shown while
			// loading.
			Animation rotation = AnimationUtils.loadAnimation(listener.getActivity(), R.anim.rotation);
			listener.loadingImage.startAnimation(rotation);
			listener.loadingImage.setVisibility(View.VISIBLE);
			listener.trailersItems.clear();
			listener.adapter.notifyDataSetChanged();
		}

		@Override
		protected ArrayList<JSONObject> doInBackground(Void... params) {
			// Returns null when the fragment is detached, so no parsing is done for a gone screen.
			if (listener.getActivity() == null) {
				return null;
			} else {
				return YoutubeTrailers.parse(listener.getActivity().getApplicationContext());
			}
		}

		@Override
		protected void onPostExecute(ArrayList<JSONObject> trailers) {
			super.onPostExecute(trailers);
			listener.onListTaskListener(trailers);
		}
	}

}
