/*
 * Builds and draws the rows of the app's option menus and main menu from a private list of
 * OptionItem entries. Each entry holds an icon or image URL, a title, an intent, an optional count
 * and an optional Trakt statistics sub-item. setMDBitems and setTraktitems clear the list, add the
 * home row first and end with setMainOptions; setSettings and setMainMenu append to whatever is
 * already there. getView inflates one of two layouts chosen by itemType, binds each OptionItem
 * through a ViewHolder, hides zero counts, and makes statistics cells open Trakt library lists.
 */
package com.movie.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidhelper.Dr;
import com.androidhelper.IO;
import com.squareup.picasso.Picasso;
import com.talsalor.dialogs.LanguageChooser;
import com.talsalor.main.Conf;
import com.talsalor.main.Intents;
import com.talsalor.main.Prefs;
import com.talsalor.main.Rabbits;
import com.talsalor.main.StringHelper;
import com.talsalor.movieroll.R;
import com.talsalor.trakt.Trakt;

import java.util.ArrayList;

import org.json.JSONObject;

public class OptionsAdapter extends BaseAdapter {

	private final Activity activity;
	private final LayoutInflater inflater;
	private final ArrayList<OptionItem> items;
	/**
	 * Chooses the layout getView inflates and is reported as the view type of every position; it
	 * stays ITEM_OPTIONS until setMainMenu or setItemType changes it.
	 */
	private int itemType = ITEM_OPTIONS;

	/**
	 * Index of the chosen row; setSelected assigns it and refreshes the list.
	 */
	public int selectedItem;
	/**
	 * Position of the home row, recorded by addHomeButton; after setMDBitems or setTraktitems it
	 * is 0 because the list is cleared just before the home row is added.
	 */
	public int homeItemIndex;

	public static final int ITEM_OPTIONS = 0;
	public static final int ITEM_MAIN = 1;

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public OptionsAdapter(Activity activity) {
		this.activity = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items = new ArrayList<OptionItem>();
		items.clear();
	}

	/**
	 * Rebuilds the list for the local account: home, rated, favorites and plan-to-watch with their
	 * stored list counts, lists, then the three shared rows from setMainOptions, for eight rows in
	 * all.
	 */
	public void setMDBitems() {

		Resources res = activity.getResources();
		Context context = activity.getApplicationContext();
		items.clear();
		addHomeButton();
		// Counts are passed as text because getView compares the text with "0" to decide whether
		// to show it.
		items.add(new OptionItem(R.drawable.star_red, res
				.getString(R.string.rated), Intents.rated(context),
				String.valueOf(Prefs.getListCount(context, Conf.LIST_RATED))));
		items.add(new OptionItem(R.drawable.heart_s, res
				.getString(R.string.favorites), Intents.favorites(context),
				String.valueOf(Prefs.getListCount(context, Conf.LIST_FAVORITES))));
		items.add(new OptionItem(R.drawable.watched_s, res
				.getString(R.string.plantowatch),
				Intents.planToWatch(context), String.valueOf(Prefs.getListCount(
						context, Conf.LIST_PLAN))));
		items.add(new OptionItem(R.drawable.lists, res
				.getString(R.string.lists), Intents.accountLists(context)));

		setMainOptions();

	}

	/**
	 * Rebuilds the list for a Trakt account. With non-null stats, a watched row and a collection
	 * row follow home, for nine rows in all; with null stats those two are left out and seven rows
	 * remain.
	 */
	public void setTraktitems(JSONObject stats) {

		Resources res = activity.getResources();
		Context context = activity.getApplicationContext();
		items.clear();
		addHomeButton();

		if (stats != null) {
			JSONObject episodes = stats.optJSONObject("episodes");
			JSONObject shows = stats.optJSONObject("shows");
			JSONObject movies = stats.optJSONObject("movies");

			// optInt gives 0 for a missing key, so an absent statistic is shown as 0. The URL
			// suffix is appended in getView to the library path, giving
			// ".../user/library/movies/watched.json/..." for the watched row's movies cell.
			OptionSubItem watched = new OptionSubItem(episodes.optInt("watched"), shows.optInt("watched"), movies.optInt("watched"),
					"watched.json/TRAKT_API_KEY/");
			OptionSubItem collection = new OptionSubItem(episodes.optInt("collection"), shows.optInt("collection"), movies.optInt("collection"),
					"collection.json/TRAKT_API_KEY/");
			items.add(new OptionItem(R.drawable.watch_s, res
					.getString(R.string.trakt_watched), watched));
			items.add(new OptionItem(R.drawable.collections, res
					.getString(R.string.trakt_collection), collection));

		}

		// Both watchlist URLs go through Trakt.getUserUrl before being wrapped in a list intent
		// whose title matches the row title.
		items.add(new OptionItem(R.drawable.trakt_watchlist, res
				.getString(R.string.trakt_watchlist), Intents.traktList(
				context,
				Trakt.getUserUrl(context,
						"https://api.trakt.tv/user/watchlist/movies.json/TRAKT_API_KEY/"), res
						.getString(R.string.trakt_watchlist))));
		items.add(new OptionItem(R.drawable.trakt_watchlist, res
				.getString(R.string.trakt_watchlist_tv), Intents.traktList(
				context,
				Trakt.getUserUrl(context,
						"https://api.trakt.tv/user/watchlist/shows.json/TRAKT_API_KEY/"), res
						.getString(R.string.trakt_watchlist_tv))));

		items.add(new OptionItem(R.drawable.lists, res
				.getString(R.string.trakt_lists),
				Intents.traktUserLists(context)));

		setMainOptions();

	}

	/**
	 * Empties the list and refreshes; homeItemIndex keeps its old value until addHomeButton runs
	 * again.
	 */
	public void clearOptions() {

		items.clear();
		notifyDataSetChanged();
		
	}
	
	public void setSelected(int index) {

		selectedItem = index;
		notifyDataSetChanged();
		
	}
	
	/**
	 * Appends the home row and records its position. The rebuild methods call it straight after
	 * clearing, which is why the home row sits at index 0 there.
	 */
	public void addHomeButton() {

		Resources res = activity.getResources();
		Context context = activity.getApplicationContext();
		items.add(new OptionItem(R.drawable.home, res
				.getString(R.string.home), Intents.home(context)));
		homeItemIndex = items.size() - 1;

	}
	
	public int getHomeIndex() {
		return homeItemIndex;
	}
	
	/**
	 * Appends the notification, history and settings rows shared by both account menus. It does
	 * not clear the list, so each call appends these three rows again.
	 */
	public void setMainOptions() {
		Resources res = activity.getResources();
		Context context = activity.getApplicationContext();
		Intent notifyIntent = Intents.notifies(context);

		// without the white rabbit, notifications lead to the upgrade screen
		if (!Rabbits.findWhiteRabbit(activity))
			notifyIntent = Intents.upgrade(activity.getApplicationContext());

		// The count comes from Prefs.getNotify; a value of 0 is drawn as an empty count.
		items.add(new OptionItem(R.drawable.bell, res
				.getString(R.string.notifications), notifyIntent,
				String.valueOf(Prefs.getNotify(context))));
		items.add(new OptionItem(R.drawable.history, res
				.getString(R.string.history), Intents.history(context)));
		items.add(new OptionItem(R.drawable.settings, res
				.getString(R.string.settings), Intents.settings(context)));
		// notifyDataSetInvalidated follows the change notice, telling attached views that the old
		// data is no longer valid, so they rebuild rather than only refresh.
		notifyDataSetChanged();
		notifyDataSetInvalidated();
	}

	/**
	 * Appends the settings-screen rows: rate, report by mail, the app's social account, language,
	 * about and, when Rabbits.findWhiteRabbit reports false, an upgrade row. Like setMainOptions,
	 * it appends without clearing.
	 */
	public void setSettings() {

		Resources res = activity.getResources();
		Context context = activity.getApplicationContext();
		items.add(new OptionItem(R.drawable.gplay, res
				.getString(R.string.rateonplay), Intents.playIntent(context)));
		items.add(new OptionItem(R.drawable.mail, res
				.getString(R.string.report), Intents.contactMail(context)));
		items.add(new OptionItem(R.drawable.twitter, "@MovieRollApp",
				Intents.twitterMovieRoll(context)));

		// **** SETTINGS MISC ITEMS
		final LanguageChooser lc = new LanguageChooser(activity);
		// The label is followed by the current language name, and the row is given
		// OptionItem.ONCLICK_DIALOG_LANGUAGE in place of an intent.
		String text = res.getString(R.string.language) + " " + lc.getLanguageName();
		items.add(new OptionItem(R.drawable.locale, text, OptionItem.ONCLICK_DIALOG_LANGUAGE));
		// **** SETTINGS MISC ITEMS
		
		items.add(new OptionItem(R.drawable.info, res
				.getString(R.string.about), Intents.about(context)));
		// Uses the same check as setMainOptions, so the upgrade row and the notification row's
		// redirect to the upgrade screen appear together.
		if (!Rabbits.findWhiteRabbit(activity))
			items.add(new OptionItem(R.drawable.upgrade, res
					.getString(R.string.upgrade), Intents.upgrade(context)));
		notifyDataSetChanged();
		notifyDataSetInvalidated();

	}

	/**
	 * Switches the adapter to ITEM_MAIN and appends the main-menu rows. The type is adapter-wide,
	 * so rows added earlier are also drawn with the main-menu layout. One row carries an image URL
	 * instead of a drawable, and getView loads it with Picasso.
	 */
	public void setMainMenu() {
		setItemType(ITEM_MAIN);
		Resources res = activity.getResources();
		Context context = activity.getApplicationContext();

		// ***** TOP ITEMS *****

		items.add(new OptionItem(R.drawable.mark_s, res
				.getString(R.string.showtimes), Intents.playIntent(context)));

		items.add(new OptionItem(
				"http://image.tmdb.org/t/p/w600/zkBSu5jNI9YrAGvvy8cAAc7BZX5.jpg",
				"IN CINEMAS WORLDWIDE", Intents.playIntent(context)));

		// ***** MIDDLE ITEMS

		items.add(new OptionItem(R.drawable.trakticon_s, res
				.getString(R.string.popular_tv), Intents.contactMail(context)));
		items.add(new OptionItem(R.drawable.charts, res
				.getString(R.string.button_charts), Intents.contactMail(context)));

		// ***** CINEMA ITEMS *****

		items.add(new OptionItem(R.drawable.upcoming, res
				.getString(R.string.button_upcom), Intents.contactMail(context)));
		items.add(new OptionItem(R.drawable.dollar, res
				.getString(R.string.button_topbox), Intents.contactMail(context)));
		items.add(new OptionItem(R.drawable.dvd, res
				.getString(R.string.button_topdvd), Intents.contactMail(context)));

		// ***** DVD ITEMS *****

		items.add(new OptionItem(R.drawable.dvds, res
				.getString(R.string.button_newdvd), Intents.contactMail(context)));
		items.add(new OptionItem(R.drawable.rndms, res
				.getString(R.string.button_random), Intents.contactMail(context)));

		notifyDataSetChanged();
		notifyDataSetInvalidated();

	}

	/**
	 * Adds up the sizes under the app cache directory with IO.folderSize and formats the byte
	 * total as readable text with StringHelper.readableByteCount.
	 */
	public String cacheSize(Context context) {

		return StringHelper.readableByteCount(
				IO.folderSize(context.getApplicationContext().getCacheDir()),
				true);

	}

	/**
	 * Returns the live list; changes made through it show only after notifyDataSetChanged.
	 */
	public ArrayList<OptionItem> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Returns the position itself, not the OptionItem; the entry is reached through getItems().
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the same value for every position, so all rows in one list share the layout chosen
	 * by itemType.
	 */
	@Override
	public int getItemViewType(int position) {
		return itemType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// This holder is used only when a new view is inflated below; otherwise it is replaced by
		// the recycled view's tag.
		ViewHolder viewHolder = new ViewHolder();
		final OptionItem option = items.get(position);

		// Layouts are inflated only when there is no recycled view, and a recycled view keeps the
		// layout it was built with.
		if (convertView == null) {

			int type = getItemViewType(position);
			switch (type) {
			case ITEM_OPTIONS:
				vi = inflater.inflate(R.layout.option_item, null);
				break;
			case ITEM_MAIN:
				vi = inflater.inflate(R.layout.menu_item_parent, null);
				break;
			}

			// A layout that lacks one of these ids yields null for it; undertext and layout are
			// null-checked below for that reason.
			viewHolder.image = (ImageView) vi.findViewById(R.id.icon);
			viewHolder.name = (TextView) vi.findViewById(R.id.title);
			viewHolder.count = (TextView) vi.findViewById(R.id.count);
			viewHolder.undertext = (TextView) vi.findViewById(R.id.button);
			viewHolder.layout = (ViewGroup) vi.findViewById(R.id.subItem);
			viewHolder.movies = (TextView) vi.findViewById(R.id.movies);
			viewHolder.shows = (TextView) vi.findViewById(R.id.shows);
			viewHolder.episodes = (TextView) vi.findViewById(R.id.episodes);
			vi.setTag(viewHolder);
		}
		viewHolder = (ViewHolder) vi.getTag();

		// A non-zero drawable resource takes precedence; imageUrl is loaded with Picasso only when
		// iconResource is 0.
		if (option.iconResource != 0) {

			// In the main layout the icon is attached below the title text instead of being set on
			// an ImageView.
			if (getItemViewType(position) == ITEM_MAIN) {
				
				// icon below the title
				Drawable d = activity.getResources()
						.getDrawable(option.iconResource);
				viewHolder.name.setCompoundDrawablesWithIntrinsicBounds(null,
						null, null, d);

			} else {
				viewHolder.image.setImageResource(option.iconResource);
			}

		} else if (option.imageUrl != null) {
			Picasso.with(activity.getApplicationContext()).load(option.imageUrl)
					.into(viewHolder.image);
		}

		viewHolder.name.setText(option.title);

		Dr.e(option.count);
		// Null or "0" counts are not written, so a zero count is never displayed as a number; the
		// count view is cleared instead.
		if (option.count != null && !option.count.equals("0")) {
			viewHolder.count.setText(option.count);
		} else {
			viewHolder.count.setText("");
		}
		// A row with a click listener shows the button and hands clicks to it; otherwise the
		// button is made INVISIBLE, so it still takes its space.
		if (viewHolder.undertext != null) {
			if (option.clickListener != null) {
				viewHolder.undertext.setVisibility(View.VISIBLE);

				viewHolder.undertext.setOnClickListener(option.clickListener);
			} else {
				viewHolder.undertext.setVisibility(View.INVISIBLE);

			}
		}

		// The statistics panel shows only for rows with a subItem and is GONE otherwise. Each cell
		// shows the count over its label, for example 12 movies gives "12" and "Movies" on two
		// lines.
		if (viewHolder.layout != null) {
			if (option.subItem != null) {

				viewHolder.layout.setVisibility(View.VISIBLE);
				viewHolder.movies.setText(option.subItem.movies + "\n" + activity.getString(R.string.movies));
				viewHolder.shows.setText(option.subItem.shows + "\n" + activity.getString(R.string.shows));
				viewHolder.episodes.setText((option.subItem.episodes) + "\n" + activity.getString(R.string.episodes));

				// The movies cell opens the movies library path plus the sub-item suffix, while
				// the shows and episodes cells share one listener that opens the shows path.
				viewHolder.movies.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String url = Trakt.getUserUrl(activity.getApplicationContext(), "https://api.trakt.tv/user/library/movies/" + option.subItem.url); 
						Intent intent = Intents.traktList(activity.getApplicationContext(), url, activity.getString(R.string.trakt_movies));
						activity.startActivity(intent);
					}
				});

				OnClickListener showsClick = new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String url = Trakt.getUserUrl(activity.getApplicationContext(), "https://api.trakt.tv/user/library/shows/" + option.subItem.url); 
						Intent intent = Intents.traktList(activity.getApplicationContext(), url, activity.getString(R.string.trakt_shows));
						activity.startActivity(intent);
					}
				};
				
				viewHolder.shows.setOnClickListener(showsClick);
				viewHolder.episodes.setOnClickListener(showsClick);

			} else {
				viewHolder.layout.setVisibility(View.GONE);
			}
		}

		return vi;
	}

}
