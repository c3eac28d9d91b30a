/*
 * Builds the options screen: a list of menu entries under a header that holds either account info
 * or login and sign-up links. onCreateView inflates that header and onViewCreated attaches it
 * above a fresh OptionsAdapter, so the header must exist first. onResume picks one of three states
 * from stored prefs: a TMDB session, then a Trakt profile, then guest. The login dialogs call back
 * into the same state setup. The OptionsSetup task downloads the TMDB account and list totals into
 * Prefs and then refreshes the header, while logout cancels it and clears every stored credential.
 */
package com.movie.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidhelper.Dr;
import com.movie.adapters.OptionItem;
import com.movie.adapters.OptionsAdapter;
import com.squareup.picasso.Picasso;
import com.talsalor.dialogs.LanguageChooser;
import com.talsalor.dialogs.TMDBLoginDialog;
import com.talsalor.dialogs.TraktLoginDialog;
import com.talsalor.main.ActivityGrid;
import com.talsalor.main.Conf;
import com.talsalor.main.DLJson;
import com.talsalor.main.Prefs;
import com.talsalor.main.Rabbits;
import com.talsalor.main.StringHelper;
import com.talsalor.movieroll.R;
import com.talsalor.notificate.NotifyHelper;
import com.talsalor.tmdb.TMDBUserList;
import com.talsalor.tmdb.WebViewRegistration;
import com.talsalor.trakt.TraktAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class Options extends ListFragment implements View.OnClickListener,
		TraktLoginDialog.OnTraktLogin, TMDBLoginDialog.OnTMDBLogin {
	private Context context;
	private OptionsAdapter optionsAdapter;
	private String sessionId;
	private View loginLayout;
	private TextView accountName, accountUser;
	private ImageView accountPic;
	private OptionsSetup accountCountsTask;
	private View v;
	private View accInfo;
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The header is added before the adapter and is not selectable, so it occupies list
		// position 0.
		getListView().addHeaderView(v, null, false);
		optionsAdapter = new OptionsAdapter(getActivity());
		optionsAdapter.setMainOptions();
		getListView().setAdapter(optionsAdapter);
	
		
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {		
				// Subtract one to skip the header: tapping the first option gives position 1,
				// which reads item index 0.
				OptionItem option = optionsAdapter
						.getItems().get(position-1);
				
				// An action of 0 starts the item's intent with a scale animation; any other action
				// value opens the language chooser instead.
				if (option.action==0) {
				Intent intent = option.intent;
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.scale_in, 0);
				}else{
					new LanguageChooser(getActivity()).show();
				}


			}
		});
	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View vi = inflater.inflate(R.layout.activity_option_list, container,
				false);
		
		
		// Inflated here rather than in onViewCreated because onViewCreated adds v as the list
		// header and the field lookups below need it.
		v = getActivity().getLayoutInflater().inflate(
				R.layout.activity_options, null);
		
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
		loginTrakt.setOnClickListener(this);
		registerTrakt.setOnClickListener(this);
		loginTmdb.setOnClickListener(this);
		registerTmdb.setOnClickListener(this);
		logout.setOnClickListener(this);

		// Only the list layout is returned; the header v is attached to the list later, in
		// onViewCreated.
		return vi;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The application context outlives the activity, so the async tasks and Prefs calls can
		// keep using it.
		context = getActivity().getApplicationContext();
	}

	private void setCounts() {
		if (getActivity() != null)
			Prefs.getListCount(context, Conf.LIST_RATED);

	}

	private void setupPro() {
		if (Rabbits.whereWhiteRabbit(context)) {
		}
	}


	private void accOptionsSetup() {
		accInfo.setVisibility(View.VISIBLE);
		runAccountTask();
	}

	private void guestOptionsSetup() {
		// Switches the header to the login links and rebuilds the adapter with only the main
		// options, which drops any TMDB or Trakt items left from a previous account.
		loginLayout.setVisibility(View.VISIBLE);
		accInfo.setVisibility(View.GONE);

		optionsAdapter = new OptionsAdapter(getActivity());
		optionsAdapter.setMainOptions();
		getListView().setAdapter(optionsAdapter);
	}

	private void runAccountTask() {
		 // With no session id the account request would have nothing to authenticate with, so no
		 // task is started.
		 if (StringHelper.isValueNotEmpty(sessionId)) {
				accountCountsTask = new OptionsSetup();
				accountCountsTask.execute();
			}	
	}


	@Override
	public void onResume() {
		super.onResume();
		// The state is recomputed on every resume so that a login or logout done elsewhere shows
		// up. If both a TMDB session and a Trakt profile are stored, TMDB wins.
		context = getActivity().getApplicationContext();
		sessionId = Prefs.getMdbSessionId(context);
		String traktProfile=Prefs.getTraktProfile(context);
		if (!TextUtils.isEmpty(sessionId)) {
			optionsAdapter.setMDBitems();
			accInfo.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.GONE);
			setUserInfoTMDB();
		}else if (!TextUtils.isEmpty(traktProfile)) {
			accountTraktSetup(traktProfile);
		} else{
			guestOptionsSetup();
		}
	}

	@Override
	public void onTraktLogin() {
		// Re-reads the profile from Prefs; if it is still empty, the screen stays in its current
		// state.
		String traktProfile=Prefs.getTraktProfile(context);
		if (!TextUtils.isEmpty(traktProfile)) {
			accountTraktSetup(traktProfile);
		}	
	}

	@Override
	public void onTMDBLogin() {
		// Same steps as the TMDB branch of onResume, run right after the dialog reports a
		// successful login.
		sessionId = Prefs.getMdbSessionId(context);
		optionsAdapter.setMDBitems();
		accInfo.setVisibility(View.VISIBLE);
		loginLayout.setVisibility(View.GONE);
		setUserInfoTMDB();
		
	}

	/**
	 * Runs the TMDB account request, stores the raw response, then fetches the favorite, rated and
	 * watchlist lists to store their total counts. The returned object decides whether
	 * onPostExecute refreshes the header.
	 */
	private class OptionsSetup extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			String url = "https://api.themoviedb.org/3/account?session_id="
					+ sessionId + "&api_key=" + "YOUR_TMDB_API_KEY";
			DLJson dl = new DLJson(url);
			JSONObject object = null;
			try {
				object = new JSONObject(dl.getJsonData());
				// A task cancelled at logout writes nothing more.
				if (isCancelled()) return null;
				// Raw JSON is stored as received; setUserInfoTMDB later reads the account from
				// Prefs.
				Prefs.setMdbAccountInfo(context, dl.getJsonData());

				url = TMDBUserList.getUrl("favorite_movies", getActivity());						
				// With no list URL, the result is nulled so onPostExecute does not call
				// setUserInfoTMDB again for this run.
				if (url == null) {
					object = null;
				} else {
					// api_key= is appended directly, so the URL from getUrl has to end with a
					// query separator.
					DLJson dlFavorites = new DLJson(url + "api_key=" + "YOUR_TMDB_API_KEY");
					JSONObject favorites = new JSONObject(dlFavorites.getJsonData());
					if (isCancelled()) return null;
					// optInt gives 0 when total_results is missing, so a malformed list response
					// stores a count of 0 rather than failing.
					Prefs.setListCount(getActivity(), Conf.LIST_FAVORITES,
							favorites.optInt("total_results"));

					url = TMDBUserList.getUrl("rated_movies", getActivity());
					DLJson dlRated = new DLJson(url + "api_key=" + "YOUR_TMDB_API_KEY");
					JSONObject rated = new JSONObject(dlRated.getJsonData());
					if (isCancelled()) return null;
					Prefs.setListCount(getActivity(), Conf.LIST_RATED,
							rated.optInt("total_results"));

					url = TMDBUserList.getUrl("movie_watchlist", getActivity());
					DLJson dlWatchlist = new DLJson(url + "api_key=" + "YOUR_TMDB_API_KEY");
					JSONObject watchlist = new JSONObject(dlWatchlist.getJsonData());
					if (isCancelled()) return null;
					Prefs.setListCount(getActivity(), Conf.LIST_PLAN,
							watchlist.optInt("total_results"));
					// The notifications count is taken from local NotifyHelper data, not from a
					// request.
					Prefs.setListCount(getActivity(), Conf.LIST_NOTIFIES,
							NotifyHelper.getNotifies().size());
				}

			} catch (JSONException e) {
				// A parse failure after the account step still returns the parsed account object.
				// For example, if the favorites response is invalid, the result is non-null and
				// the header is refreshed anyway.
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return object;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null){

				 setUserInfoTMDB();
			}
		}
	}

	private void accountTraktSetup(String profile) {
		// The cached profile is shown at once while TraktProfileInfo refreshes it in the
		// background. Only the stats from that refresh reach the adapter; the name and avatar
		// shown here are not redrawn.
		new TraktProfileInfo().execute();
		accInfo.setVisibility(View.VISIBLE);
		loginLayout.setVisibility(View.GONE);

		try {
			JSONObject userProfile = new JSONObject(profile);			
			JSONObject stats = userProfile.optJSONObject("stats");
			Dr.e("pro " + userProfile);
			if (stats != null) {
				optionsAdapter.setTraktitems(stats);
			}
			// The full name is the title with the username beneath it; without a full name, the
			// username becomes the title.
			if (StringHelper.isValueNotEmpty(userProfile.optString("full_name"))) {
				accountName.setText(userProfile.optString("full_name"));
				accountUser.setText(userProfile.optString("username"));
			} else {
				accountName.setText(userProfile.optString("username"));
				accountUser.setText(userProfile.optString(""));
			}
			// The avatar load is skipped for a missing or blank URL, so the header keeps whatever
			// image it already shows.
			if (userProfile.optString("avatar").trim().length() > 0) {
				Picasso.with(context).load(userProfile.optString("avatar")).into(accountPic);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		accInfo.setVisibility(View.VISIBLE);
		loginLayout.setVisibility(View.GONE);

	}

	private class TraktProfileInfo extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			// The fresh profile is written back to Prefs, so the next onResume shows it. A null
			// profile leaves the stored one unchanged and sends null stats to the adapter.
			JSONObject profile=TraktAccount.userProfile(Prefs.getTraktUser(context), context);
			if (profile!=null){
			Prefs.setTraktProfile(context,profile.toString());
			}
			JSONObject stats = null;
			if (profile!=null){
			stats = profile.optJSONObject("stats");
			}
			return stats;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			optionsAdapter.setTraktitems(result);
		}
		
	}

	private void setUserInfoTMDB() {
		// When no account JSON is stored, OptionsSetup is started and this method returns early.
		// The task's onPostExecute calls back here once its result is non-null.
		String userData=Prefs.getPrefs(context).getString("tmdbUser", null);
		JSONObject object = null;
		if (null == userData) {
			// The task stores the account and calls back here once it has it.
			accountCountsTask = new OptionsSetup();
			accountCountsTask.execute();
			return;
		} else {
			try {
				object = new JSONObject(userData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String name=object.optString("name");
		// The display name is preferred over the username, matching the Trakt header layout.
		if (StringHelper.isValueNotEmpty(name)) {
			accountName.setText(object.optString("name"));
			accountUser.setText(object.optString("username"));
		} else {
			accountName.setText(object.optString("username"));
			accountUser.setText(object.optString(""));
		}


	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context,
				ActivityGrid.class);
		switch (v.getId()) {
		case R.id.logout:
			// The task is cancelled first so its isCancelled checks stop it from writing account
			// data back after the prefs below are cleared.
			if (accountCountsTask != null)
				accountCountsTask.cancel(true);
			// Both TMDB and Trakt credentials are cleared, so the next onResume falls through to
			// the guest state.
			Prefs.setMdbAccountInfo(context, null);
			Prefs.setMdbAccountId(context, null);
			Prefs.setMdbSessionId(context, null);
			Prefs.setTraktAccount(getActivity(), null, null);
			Prefs.setTraktProfile(context, null);
			guestOptionsSetup();
			break;
		case R.id.login_trakt:
			new TraktLoginDialog().showLogin(getActivity(), this);
			break;
		case R.id.register_trakt:
			new TraktLoginDialog().showSignUp(getActivity(), this);
			break;
		case R.id.loginTmdb:
			new TMDBLoginDialog().showLogin(getActivity(), this);
			break;
		case R.id.registerTmdb:
			 // Sign-up for TMDB opens an in-app web view instead of a dialog.
			 intent = new Intent(getActivity(), WebViewRegistration.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}


}
