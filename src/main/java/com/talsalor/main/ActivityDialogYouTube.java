/*
 * Plays a trailer in an embedded YouTube player, using the "title", "year", "trailer" and
 * "trailerlist" extras. If the YouTube app is installed and a trailer id was given, the player is
 * initialised at once. Without an id, parseYoutubeTrailer searches by title and year in the
 * background, takes the first result, fills the list and then initialises the player. Without the
 * app, the player is hidden and a get-YouTube prompt appears. onInitializationSuccess keeps the
 * player so that later list taps can load other results into it, and the onClick handlers open
 * search, share, store and overview screens.
 */
package com.talsalor.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.movie.adapters.TrailerAdapter;
import com.movie.parsing.YouTubeParse;
import com.movie.parsing.YoutubeTrailers;
import com.talsalor.movieroll.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityDialogYouTube extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
	/**
	 * Request code passed to the player library's recovery dialog in onInitializationFailure.
	 */
	private static final int RECOVERY_DIALOG_REQUEST = 1;
	private static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";
	private YouTubePlayer player;
	/**
	 * Reference to this activity, passed to the TrailerAdapter created inside the background task.
	 */
	private YouTubeBaseActivity activity;
	private TextView title;
	private TextView overview;
	private TextView getYouTube;
	private TextView nothing;
	private View progressBar;
	private ListView list;
	/**
	 * Search results from parseYoutubeTrailer; list taps read them by position, and the field
	 * stays null when an id was supplied and no search ran.
	 */
	private ArrayList<JSONObject> items;
	private String mYoutubeId;
	private String mTitle;
	private String mYear;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.abc_fade_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();

		// use the list layout when a trailer list was requested
		if (bundle.getString("trailerlist") != null)
			setContentView(R.layout.youtube_list_activity);
		else
			setContentView(R.layout.youtube_activity);

		title = (TextView) findViewById(R.id.title);
		title.setSelected(true);
		getYouTube = (TextView) findViewById(R.id.getYoutube);
		overview = (TextView) findViewById(R.id.overview);
		nothing = (TextView) findViewById(R.id.nothing);
		list = (ListView) findViewById(R.id.youtube_items);
		progressBar = findViewById(R.id.progressBar);
		
		mTitle = bundle.getString("title");
		mYear = bundle.getString("year");
		mYoutubeId = bundle.getString("trailer");
		
		// Must run after mTitle, mYear and mYoutubeId are read, because it chooses between
		// searching and playing based on mYoutubeId.
		youtubeAppSetup();
		
		// Set after youtubeAppSetup starts the task, but the task's onPostExecute runs on the main
		// thread only after onCreate returns, so the field is ready by then.
		activity = this;
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject item = items.get(position);
				// optString returns an empty string, not null, when a key is missing.
				mYoutubeId = item.optString("id");
				mTitle = item.optString("title");
				
				title.setText(mTitle);
				
				if (mYoutubeId != null)
					player.loadVideo(mYoutubeId);
			}
		});
	}
	
	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
		// Recoverable errors show the library's own dialog with request code 1; any other error
		// shows its text in a long toast.
		if (errorReason.isUserRecoverableError()) {
			errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
		} else {
			String errorMessage = errorReason.toString();
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		// On a restored player the video is not reloaded; either way this.player is the one the
		// list taps load into.
		this.player = player;
		if (!wasRestored) {
			this.player.loadVideo(mYoutubeId);
		}
	}

	/**
	 * Both layouts must contain youtube_view, because initializePlayer always looks the provider
	 * up by that id.
	 */
	protected YouTubePlayer.Provider getYouTubePlayerProvider() {
		return (YouTubePlayerView) findViewById(R.id.youtube_view);
	}
	
	public void onClickOverview(View v) {
		Intent intent = new Intent(this, ActivityMovieAndPerson.class);
		// mTitle is overwritten with the cleaned title, so later search and share actions use the
		// cleaned form as well.
		mTitle = YoutubeTrailers.cleanMovieTitle(mTitle);
		intent.putExtra("title", mTitle);
		intent.putExtra("year", mYear);
		startActivity(intent);
	}
	
	private void youtubeAppSetup() {
		// Installation is checked by package lookup; the result decides between playing here and
		// showing the store prompt.
		boolean youtubeInstalled = appInstalledOrNot("com.google.android.youtube");
		
		if (youtubeInstalled) {
			// A null trailer id means no video was chosen yet, so a search must first supply one.
			if (mYoutubeId == null) {
				new parseYoutubeTrailer().execute();
			} else {
				initializePlayer();
			}
		} else {
			title.setText(getResources().getString(R.string.button_youtube_get));
			getYouTube.setVisibility(View.VISIBLE);
			findViewById(R.id.youtube_view).setVisibility(View.GONE);
		}
	}
	
	private boolean appInstalledOrNot(String packageName) {
	    PackageManager pm = getApplicationContext().getPackageManager();
	    boolean app_installed = false;
	    try {
	        // Throws NameNotFoundException when the package is absent, which maps to false.
	        pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	        app_installed = true;
	    } catch (PackageManager.NameNotFoundException e) {
	        app_installed = false;
	    }
	    return app_installed;
	}
	
	private void initializePlayer() {
		// Initialisation is asynchronous and ends in onInitializationSuccess or
		// onInitializationFailure; findViewById returns null if the inflated layout has no
		// progressBar, hence the check.
		getYouTubePlayerProvider().initialize(DEVELOPER_KEY, this);
		title.setText(mTitle);

		if (progressBar != null)
			progressBar.setVisibility(View.GONE);
	}
	
	public void onClickGetYouTube(View v) {
		Intent goToMarket = new Intent(Intent.ACTION_VIEW)
		    .setData(Uri.parse("market://details?id=com.google.android.youtube"));
		startActivity(goToMarket);
	}
	
	public void onClickYoutube(View v) {
		try {
			String query = mTitle;
			String year = mYear;
		    Intent intent = new Intent(android.content.Intent.ACTION_SEARCH);
		    intent.setPackage("com.google.android.youtube");
		    // The query is "<title> Trailer <year>"; if no activity handles the app search, the
		    // catch opens the same words as a web search URL.
		    intent.putExtra("query", query + " Trailer " + year);
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Intent browse = new Intent(Intent.ACTION_VIEW,  
					Uri.parse("http://www.youtube.com/results?search_query=" + mTitle + " Trailer " + mYear));
			startActivity(browse);
		}
	}
	
	public void onClickShare(View v) {
		Intent viewIntent = new Intent();
		viewIntent.setAction(Intent.ACTION_SEND);
		// The shared link is built from whatever id is current, including one picked from the
		// list.
		viewIntent.putExtra(Intent.EXTRA_TEXT, "Hey, check out http://www.youtube.com/v/" + mYoutubeId + " via Movie Roll app.");
		viewIntent.setType("text/plain");
		startActivity(viewIntent);
	}
	
	private class parseYoutubeTrailer extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			String query = mTitle;
			
			// The query is the title alone, or "T Y" when title T has year Y.
			if (mYear != null)
				query = mTitle + " " + mYear;
			items = YouTubeParse.getItems(query, getApplicationContext(), mTitle);
			
			// The first result becomes both the video to play and the shown title.
			if (items != null && items.size() > 0) {
				JSONObject first = items.get(0);
				mYoutubeId = first.optString("id");
				mTitle = first.optString("title");
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The adapter is attached even when the search found nothing, so the list becomes
			// visible either way.
			TrailerAdapter adapter = new TrailerAdapter(activity, items);
			adapter.setTrailerType(1);
			list.setAdapter(adapter);
			list.setVisibility(View.VISIBLE);
			
			// With no result, the "nothing" message replaces the spinner and the player is never
			// initialised.
			if (mYoutubeId == null || items == null || items.size() == 0) {
				nothing.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				return;
			}
			
			initializePlayer();
		}
	}
}
