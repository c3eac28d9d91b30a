/*
 * Builds a navigation drawer on top of ActivityButtonsMain. onResume calls drawerSetup, and
 * drawerIsSet keeps its work to once per instance; it puts an account header above an
 * OptionsAdapter list. setupProfile reads stored preferences to choose what the header shows. A
 * TMDB login wins over a Trakt login, and a Trakt login with no cached profile first fetches that
 * profile in a background task. A drawer click can restart the home screen, start another
 * activity, swap the list content in place, or open the language chooser. The search action adds a
 * SearchMain fragment and forwards every typed query to it. An optional right drawer of genres
 * replaces the main fragment with a list filtered by genre.
 */
package com.talsalor.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidhelper.Dr;
import com.movie.adapters.OptionItem;
import com.movie.adapters.OptionsAdapter;
import com.movie.fragments.InfiniteLazyList;
import com.movie.fragments.SearchMain;
import com.squareup.picasso.Picasso;
import com.talsalor.dialogs.LanguageChooser;
import com.talsalor.dialogs.TMDBLoginDialog;
import com.talsalor.dialogs.TraktLoginDialog;
import com.talsalor.movieroll.R;
import com.talsalor.tmdb.WebViewRegistration;
import com.talsalor.trakt.TraktAccount;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawerFragmentActivity extends ActivityButtonsMain implements TraktLoginDialog.OnTraktLogin, TMDBLoginDialog.OnTMDBLogin {

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * When true, every non-home drawer option with action 0 starts its intent as a new activity
	 * instead of swapping content in place.
	 */
	protected boolean openDrawerItemOnSeparateActivity = false;
	protected boolean isHome = false;
	private OptionsAdapter optionsAdapter;
	private TextView accountName, accountUser;
	private ImageView accountPic;
	private Context context;
	private View accInfo, loginLayout;
	/**
	 * Set to a new SearchMain each time the search action expands; the field still holds it after
	 * collapse removes it.
	 */
	public SearchMain fragment;
	/**
	 * Guards drawerSetup so the header view and listeners are attached only once; running it again
	 * would add a second header.
	 */
	private boolean drawerIsSet = false;
	private int lastListPosition;

	/**
	 * Must run after the content view is set, because it looks up left_drawer and drawer_layout by
	 * id. The starting highlight comes from the "selected" extra, which this class writes when it
	 * launches another drawer screen, so the new screen highlights the row that opened it.
	 */
	public void drawerSetup() {
		if (!drawerIsSet) {
			drawerIsSet = true;
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			mDrawerList = (ListView) findViewById(R.id.left_drawer);
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
			// The two zero arguments leave the toggle without open and close description strings.
			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_navigation_drawer, 0, 0);
			Dr.e("SEL " + getIntent().hasExtra("selected") + " " + getIntent().getIntExtra("selected", -1));
			optionsAdapter = new OptionsAdapter(this);
			// Without the extra, the adapter keeps its own default selection.
			if (getIntent().hasExtra("selected")) {
				int selected = getIntent().getIntExtra("selected", -1);
				optionsAdapter.setSelected(selected);
			}
			final Activity activity = this;
			mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// the header view occupies position 0
					int listPosition = arg2 - 1;
					Dr.e(listPosition);
					Dr.e(optionsAdapter.selectedItem);
					Dr.e(optionsAdapter.getHomeIndex());
					// Maps the click past the header, e.g. tapping the third option arrives as
					// arg2 = 3 and reads item index 2.
					OptionItem option = optionsAdapter.getItems().get(listPosition);
					// Rows without an intent are ignored entirely, so the language action below
					// also runs only when its option carries an intent.
					if (option.intent != null) {
						mDrawerLayout.closeDrawers();
						if (listPosition == optionsAdapter.getHomeIndex()) {
							// Home finishes this screen and starts ActivityMain fresh, with no
							// "selected" extra.
							finish();
							startActivity(new Intent(activity, ActivityMain.class));
						} else {
							if (option.action == 0) {
								Intent intent = option.intent;
								// && binds tighter than ||. A new activity is started when a
								// subclass sets openDrawerItemOnSeparateActivity, when the intent
								// carries call "home", or when it targets another screen than the
								// list screen (the upgrade screen). Otherwise the content is swapped
								// in place and the highlight moves.
								if (openDrawerItemOnSeparateActivity || intent.hasExtra("call") && intent.getStringExtra("call").equals("home")
										|| intent.getComponent() == null || !intent.getComponent().getClassName().equals(ActivityGrid.class.getName())) {
									// The launched screen reads this in drawerSetup and
									// onBackPressed to highlight the same row.
									intent.putExtra("selected", listPosition);
									startActivity(intent);
								} else {
									openList(intent);
									// No new activity will read the extra here, so the highlight
									// is moved directly.
									optionsAdapter.setSelected(listPosition);
								}
							} else if (option.action == OptionItem.ONCLICK_DIALOG_LANGUAGE) {
								// The language option opens the chooser instead of navigating
								// anywhere.
								new LanguageChooser(activity).show();
							}
						}
					}
				}

			});
			// Lets the toggle follow the drawer's open and close events.
			mDrawerLayout.setDrawerListener(mDrawerToggle);
			// The header goes in before setAdapter, which older ListView versions require; false
			// keeps it unselectable.
			mDrawerList.addHeaderView(header(), null, false);
			mDrawerList.setAdapter(optionsAdapter);
			// Depends on header() having run, because it fills the views that header() cached in
			// fields.
			setupProfile();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Restores the highlight to the row recorded in this screen's launch intent, or -1 when
		// there is none.
		optionsAdapter.setSelected(getIntent().getIntExtra("selected", -1));
		optionsAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		drawerSetup();
		// The first resume builds the drawer; later resumes only redraw the rows so adapter
		// changes made elsewhere show up.
		optionsAdapter.notifyDataSetChanged();
	}

	private void setupProfile() {
		// The application context stored here is used later by the account setup methods, the
		// logout handler and TraktProfileInfo.
		context = getApplicationContext();
		if (Prefs.isLoginMdb(context)) {
			accountMdbSetup();
		} else if (Prefs.isLoginTrakt(context)) {
			if (Prefs.getTraktProfile(context) == null) {
				// The header is filled when the fetch finishes, in TraktProfileInfo.onPostExecute.
				new TraktProfileInfo().execute();
			} else {
				accountTraktSetup();
			}
		} else {
			guestOptionsSetup();
		}
	}

	/**
	 * Rebuilds the options from scratch, clearing first and then adding home before the main
	 * options, so no account rows remain after logout.
	 */
	private void guestOptionsSetup() {
		loginLayout.setVisibility(View.VISIBLE);
		accInfo.setVisibility(View.GONE);

		optionsAdapter.clearOptions();
		optionsAdapter.addHomeButton();
		optionsAdapter.setMainOptions();
	}

	/**
	 * Also called from onTMDBLogin. When no display name is stored, the username moves to the top
	 * line and the second line is blanked.
	 */
	private void accountMdbSetup() {
		optionsAdapter.setMDBitems();
		accInfo.setVisibility(View.VISIBLE);
		loginLayout.setVisibility(View.GONE);
		String name = Prefs.getMDBname(context);
		if (StringHelper.isValueNotEmpty(name)) {
			accountName.setText(name);
			accountUser.setText(Prefs.getMDBusername(context));
		} else {
			accountName.setText(Prefs.getMDBusername(context));
			accountUser.setText("");
		}

	}

	/**
	 * Parses the cached profile JSON; account rows are added only when a "stats" object is
	 * present. A parse failure is caught and logged, and the header stays visible with its earlier
	 * text.
	 */
	private void accountTraktSetup() {
		String traktProfile = Prefs.getTraktProfile(context);
		Dr.i("trakt s" + traktProfile);
		accInfo.setVisibility(View.VISIBLE);
		loginLayout.setVisibility(View.GONE);
		JSONObject profile;
		try {
			profile = new JSONObject(traktProfile);
			JSONObject stats = profile.optJSONObject("stats");
			Dr.i(stats);
			if (stats != null) {
				optionsAdapter.setTraktitems(stats);
			}
			if (StringHelper.isValueNotEmpty(profile.optString("full_name"))) {
				accountName.setText(profile.optString("full_name"));
				accountUser.setText(profile.optString("username"));
			} else {
				accountName.setText(profile.optString("username"));
				accountUser.setText(profile.optString(""));
			}
			// Picasso loads the avatar asynchronously, and only when the URL is not blank.
			if (profile.optString("avatar").trim().length() > 0) {
				Picasso.with(context).load(profile.optString("avatar")).into(accountPic);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTraktLogin() {
		// A Trakt login is handled by calling Intents.startRefresh, whereas a TMDB login refills
		// the header in place.
		Intents.startRefresh(this);
	}

	@Override
	public void onTMDBLogin() {
		accountMdbSetup();
	}

	/**
	 * getView reuses convertView and inflates drawer_item only when none is passed. getItem and
	 * getItemId both return the position itself, not the TitleItem.
	 */
	private class TitlesAdapter extends BaseAdapter {
		protected Activity activity;
		protected ArrayList<TitleItem> data;
		private final LayoutInflater inflater;

		public TitlesAdapter(Activity a, ArrayList<TitleItem> list) {
			activity = a;
			data = list;
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			if (convertView == null) {
				vi = inflater.inflate(R.layout.drawer_item, null);
			}
			TextView tv = (TextView) vi.findViewById(R.id.item);
			tv.setText(data.get(position).getTitle());
			tv.setCompoundDrawablesWithIntrinsicBounds(data.get(position).getIcon(), 0, 0, 0);
			return vi;
		}

		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

	}

	/**
	 * Immutable holder for a row's title, its icon resource id (shown as the left compound
	 * drawable) and its intent.
	 */
	private class TitleItem {
		private final String title;
		private final int icon;
		private final Intent intent;

		public TitleItem(String title, int icon, Intent intent) {
			super();
			this.title = title;
			this.icon = icon;
			this.intent = intent;
		}

		public String getTitle() {
			return title;
		}

		public int getIcon() {
			return icon;
		}

		public Intent getIntent() {
			return intent;
		}

	}

	/**
	 * Inflates activity_options and caches the account views in fields, so it must run before any
	 * account setup. The casts of a to the login callbacks succeed because this class implements
	 * both interfaces.
	 */
	private View header() {
		View v = getLayoutInflater().inflate(R.layout.activity_options, null);

		accountName = (TextView) v.findViewById(R.id.account_name);
		accountUser = (TextView) v.findViewById(R.id.account_user);
		accountPic = (ImageView) v.findViewById(R.id.account_pic);
		accInfo = v.findViewById(R.id.accInfo);
		loginLayout = v.findViewById(R.id.login_layout);
		TextView logout = (TextView) v.findViewById(R.id.logout);
		TextView loginTmdb = (TextView) v.findViewById(R.id.loginTmdb);
		TextView registerTmdb = (TextView) v.findViewById(R.id.registerTmdb);
		TextView loginTrakt = (TextView) v.findViewById(R.id.login_trakt);
		TextView registerTrakt = (TextView) v.findViewById(R.id.register_trakt);
		final Activity a = this;
		loginTrakt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new TraktLoginDialog().showLogin(a, (TraktLoginDialog.OnTraktLogin) a);

			}
		});
		registerTrakt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new TraktLoginDialog().showSignUp(a, (TraktLoginDialog.OnTraktLogin) a);

			}
		});

		loginTmdb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new TMDBLoginDialog().showLogin(a, (TMDBLoginDialog.OnTMDBLogin) a);
			}
		});
		registerTmdb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// TMDB sign-up opens WebViewRegistration, while Trakt sign-up goes through
				// TraktLoginDialog.
				Intent intent = new Intent(a, WebViewRegistration.class);
				startActivity(intent);

			}
		});

		logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears both TMDB and Trakt credentials and the cached Trakt profile before
				// switching to the guest view. The avatar image is not reset; it is hidden because
				// accInfo becomes GONE.
				Prefs.setMdbAccountInfo(context, null);
				Prefs.setMdbAccountId(context, null);
				Prefs.setMdbSessionId(context, null);

				Prefs.setTraktAccount(a, null, null);
				Prefs.setTraktProfile(context, null);
				guestOptionsSetup();
			}
		});

		return v;

	}

	protected void setupRightDrawer() {
		// Names and ids are parallel lists, so a click's position indexes both. For example,
		// clicking position 2 sends genreIds.get(2) as the "genre" argument.
		Genres genresObject = new Genres(this);
		final ArrayList<String> genreNames = new ArrayList<String>();
		final ArrayList<String> genreIds = new ArrayList<String>();
		genreNames.addAll(genresObject.getGenreNames());
		genreIds.addAll(genresObject.getGenreIds());
		final ListView mDrawerListRight = (ListView) findViewById(R.id.right_drawer);
		mDrawerListRight.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_item, genreNames));
		mDrawerListRight.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mDrawerListRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				mDrawerListRight.setItemChecked(position, true);
				view.setSelected(true);
				Fragment fragment = new InfiniteLazyList();
				// The fragment receives the launch intent's extras bundle with the genre id added.
				Bundle args = getIntent().getExtras();
				args.putString("genre", genreIds.get(position));
				fragment.setArguments(args);
				FragmentManager fragmentManager = getSupportFragmentManager();
				// replace keeps a single list in R.id.fragments, and without a back stack entry,
				// back leaves the screen rather than restoring the previous genre.
				fragmentManager.beginTransaction().replace(R.id.fragments, fragment).commit();
				mDrawerLayout.closeDrawer(mDrawerListRight);
			}
		});

	}

	/**
	 * The toggle is still null here unless drawerSetup ran before onResume, since onPostCreate
	 * comes first.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (mDrawerToggle != null) {
			mDrawerToggle.syncState();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		if (mDrawerToggle != null) {
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);

		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		if (searchView != null) {
			// Every keystroke reaches the current SearchMain; returning false from both callbacks
			// leaves default SearchView handling in place.
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				@Override
				public boolean onQueryTextSubmit(String query) {
					return false;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					if (fragment != null) {
						fragment.fastSearch(newText);
					}

					return false;
				}
			});

		}
		MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				// Each expansion creates a new SearchMain, adds it to search_container, shows that
				// container and closes any open drawer.
				final View searchLayout = findViewById(R.id.search_container);
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragment = new SearchMain();
				fragmentTransaction.add(R.id.search_container, fragment);
				fragmentTransaction.commit();
				searchLayout.setVisibility(View.VISIBLE);
				mDrawerLayout.closeDrawers();
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				// Removes the fragment added on expand, so each expand and collapse pair adds and
				// removes exactly one fragment.
				fragmentTransaction.remove(fragment);
				fragmentTransaction.commit();
				return true;
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Public with a View parameter, as an android:onClick handler needs. It relies on fragment, so
	 * it works only after search has expanded at least once.
	 */
	public void onClickSearchFilter(View v) {
		fragment.changeSearchFilterByViewTag(v);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (item != null) {
			if (mDrawerToggle != null) {
				if (mDrawerToggle.onOptionsItemSelected(item)) {
					return true;
				}
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Fetches the Trakt profile off the main thread, caches it as a string and returns its "stats"
	 * object, or null when the fetch fails. onPostExecute then reads that cache in
	 * accountTraktSetup, so the write must come before it.
	 */
	private class TraktProfileInfo extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject obj = null;
			JSONObject profile = TraktAccount.userProfile(Prefs.getTraktUser(context), context);
			if (context != null && profile != null) {
				Prefs.setTraktProfile(context, profile.toString());
				if (profile != null) {
					obj = profile.optJSONObject("stats");
				}
			}
			return obj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			optionsAdapter.setTraktitems(result);
			accountTraktSetup();
		}

	}
}
