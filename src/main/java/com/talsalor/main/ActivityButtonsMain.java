/*
 * Two roles share this activity. openList turns an intent into a list fragment inside
 * R.id.fragments. The onClick handlers either build intents that start ActivityGrid with a title,
 * a call and a request URL, or start other screens directly. The Conf keys startList writes into
 * its intents are the same keys openList reads, which is what links the home buttons and the
 * lists.
 */
package com.talsalor.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.movie.adapters.OptionItem;
import com.movie.adapters.OptionsAdapter;
import com.movie.fragments.InfiniteLazyList;
import com.movie.fragments.LazyList;
import com.talsalor.dialogs.LanguageChooser;
import com.talsalor.movieroll.R;
import com.talsalor.notificate.ListNotifications;
import com.talsalor.showtimes.MapFragmentActivity;
import com.talsalor.trakt.Trakt;

/**
 * Opens the list an intent describes in the fragments container, and holds the home screen's
 * buttons (their android:onClick handlers).
 */
public class ActivityButtonsMain extends ActivityBase {

	/**
	 * Swaps the list in place; back returns to what was shown before.
	 */
	public void openList(Intent intent) {
		openList(intent, true);
		// The title is set after the transaction is queued, from the listTitle extra that
		// listIntent stores; without that extra the title is null.
		setActionBarTitle(intent.getStringExtra("listTitle"));
	}

	/**
	 * The intent's "call" picks the fragment and its extras become the fragment's arguments.
	 */
	public void openList(Intent intent, boolean addToBackStack) {
		String call = intent.getStringExtra(Conf.ARG_LINK_BASE);
		Fragment fragment;

		// Comparing from the constant side means a null call is not an error and simply falls
		// through to LazyList.
		if ("alarms".equals(call)) {
			fragment = new ListNotifications();
		} else if ("settings".equals(call)) {
			fragment = new SettingsList();
		} else if (Conf.LIST_INFINITE.equals(call)) {
			fragment = new InfiniteLazyList();
			// Only the endless list gets the drawer; the hook is empty in this class.
			setupRightDrawer();
		} else {
			fragment = new LazyList();
		}
		// The fragment always gets a bundle, even when the intent carries no extras.
		fragment.setArguments(intent.getExtras() != null ? intent.getExtras() : new Bundle());

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragments, fragment);
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		// commit schedules the replace on the main thread rather than running it at once.
		transaction.commit();
	}

	/**
	 * The genre drawer of the endless list; the drawer screens fill it.
	 */
	protected void setupRightDrawer() {
	}

	private Intent listIntent(String call, String request, int title) {
		Intent intent = new Intent(this, ActivityGrid.class);
		intent.putExtra("listTitle", getString(title));
		intent.putExtra(Conf.ARG_LINK_BASE, call);
		intent.putExtra(Conf.ARG_LINK_REQUEST, request);
		return intent;
	}

	private void startList(String call, String request, int title) {
		startActivity(listIntent(call, request, title));
		// This must follow startActivity to apply to that transition: the new screen fades in and
		// the old one has no animation.
		overridePendingTransition(R.anim.fadein, 0);
	}

	private void startTmdbList(String list, int title) {
		// The request is the base, then the list name, then a trailing '?'; the base itself is
		// sent as the call.
		startList("http://api.themoviedb.org/3/movie/", "http://api.themoviedb.org/3/movie/" + list + "?", title);
	}

	/**
	 * Both Rotten Tomatoes families answer with a "movies" array, which the list reads for the
	 * movie lists base.
	 */
	private void startTomatoList(String base, String list, int title) {
		startList(Conf.BASE_TOMATO_MOVIES, base + list + ".json?", title);
	}

	public void onClickShowtimes(View v) {
		startActivity(new Intent(this, MapFragmentActivity.class));
	}

	public void onClickWhatMovie(View v) {
		startActivity(new Intent(this, ActivityMovieGuess.class));
	}

	public void onClickRandom(View v) {
		Intent intent = new Intent(this, ActivityMovieAndPerson.class);
		intent.putExtra(Conf.ARG_RANDOM_LIST, Conf.RANDOM_MOVIE_LIST);
		startActivity(intent);
	}

	/**
	 * The TV premieres calendar: a details page with no movie, person or episode.
	 */
	public void onClickCalendar(View v) {
		Intent intent = new Intent(this, ActivityMovieAndPerson.class);
		intent.putExtra(Conf.ARG_LINK_BASE, Trakt.CALENDAR_PREMIERE);
		startActivity(intent);
	}

	public void onClickInfinite(View v) {
		// There is no request URL, because the endless list is chosen by its call alone.
		startList(Conf.LIST_INFINITE, null, R.string.button_infinite);
	}

	public void onClickInTheater(View v) {
		startTmdbList(Conf.LIST_MDB_NOWPLAYING, R.string.button_intheater);
	}

	public void onClickPopular(View v) {
		startTmdbList(Conf.LIST_MDB_POPULAR, R.string.button_popularnow);
	}

	public void onClickCharts(View v) {
		startTmdbList(Conf.LIST_MDB_TOPRATED, R.string.button_charts);
	}

	public void onClickUpcoming(View v) {
		startTmdbList(Conf.LIST_MDB_UPCOMING, R.string.button_upcom);
	}

	public void onClickTopBox(View v) {
		startTomatoList(Conf.BASE_TOMATO_MOVIES, Conf.LIST_TOMATO_BOXOFFICE, R.string.button_topbox);
	}

	public void onClickTopDvd(View v) {
		startTomatoList(Conf.BASE_TOMATO_DVDS, Conf.LIST_TOMATODVDS_TOP_RENTALS, R.string.button_topdvd);
	}

	public void onClickNewDvd(View v) {
		startTomatoList(Conf.BASE_TOMATO_DVDS, Conf.LIST_TOMATODVDS_NEW_RELEASES, R.string.button_newdvd);
	}

	/**
	 * The settings rows, with the history and cache rows that clear them.
	 */
	public static class SettingsList extends ListFragment {

		private OptionsAdapter adapter;

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			adapter = new OptionsAdapter(getActivity());
			adapter.getItems().add(new OptionItem(R.drawable.history, getString(R.string.history), null,
					OptionItem.ONCLICK_CLEAR_HISTORY, getActivity()));
			adapter.getItems().add(new OptionItem(R.drawable.settings, getString(R.string.cache) + " "
					+ adapter.cacheSize(getActivity()), null, OptionItem.ONCLICK_CLEAR_CACHE, getActivity()));
			// Both rows are added before setSettings runs. The cache label holds the size measured
			// when the view is created.
			adapter.setSettings();
			setListAdapter(adapter);
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			OptionItem option = adapter.getItems().get(position);
			// Language rows open the chooser, and other rows start their intent when they have
			// one. A row with neither does nothing in this method.
			if (option.action == OptionItem.ONCLICK_DIALOG_LANGUAGE) {
				new LanguageChooser(getActivity()).show();
			} else if (option.intent != null) {
				startActivity(option.intent);
			}
		}
	}
}
