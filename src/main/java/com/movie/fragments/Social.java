/*
 * Shows social content for a movie, show, episode or person in a staggered grid, with source icons
 * for Tumblr, Twitter, Rotten Tomatoes and Trakt that each start a background DLtask. onCreateView
 * picks the mode from the "call" and "episode" arguments. Each DLtask fills one of four list
 * fields, so a later tap on the same source shows that list again without fetching. passStrings,
 * registered with the host in onAttach, supplies the IMDb id and title and starts the Trakt load
 * unless onCreateView already did. TomatoIdTask must find a Rotten Tomatoes id before the reviews
 * DLtask can run, and PostCommentTask posts a Trakt comment, then clears the Trakt list and
 * reloads it.
 */
package com.movie.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidhelper.Dr;
import com.etsy.android.grid.StaggeredGridView;
import com.movie.adapters.SocialAdapter;
import com.movie.interfaces.StringsListener;
import com.movie.parsing.RottenTomato;
import com.movie.parsing.Tumblr;
import com.movie.parsing.Twitter;
import com.talsalor.main.ActivityMovieAndPerson;
import com.talsalor.main.Connection;
import com.talsalor.main.Intents;
import com.talsalor.main.Prefs;
import com.talsalor.main.Rabbits;
import com.talsalor.main.StringHelper;
import com.talsalor.movieroll.R;
import com.talsalor.trakt.TVObject;
import com.talsalor.trakt.Trakt;
import com.talsalor.trakt.TraktAccount;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Social extends Fragment implements StringsListener, View.OnClickListener, AdapterView.OnItemClickListener {

	private View sendButton, progressBar, ivTomato;
	private View v, commentTraktHeader;
	private StaggeredGridView grid;
	private TextView commentCount, notFound, headerTitle;
	private String title, tomatoUrl, imdbId;
	private ImageView loadingImage, ivTumblr, ivTwitter, ivTrakt;
	/**
	 * One cache per source: null means not fetched yet, and DLtask then fetches and stores into
	 * the matching field; a non-null list is shown again as it is.
	 */
	private ArrayList<JSONObject> tumblrPosts, twitterPosts, tomatoPosts, traktPosts;
	private EditText editText;
	private SocialAdapter adapter;
	/**
	 * Set when onCreateView has already handled the first load (person or episode mode), so
	 * passStrings does not start a second Trakt load.
	 */
	private boolean loadOnCreate = false;
	/**
	 * The latest load; onClick cancels it before starting another, and a cancelled AsyncTask skips
	 * onPostExecute, so a slow earlier source cannot replace the grid.
	 */
	private AsyncTask<Void, Void, Void> dltask;
	/**
	 * Parsed from the "episode" argument; its season and episode numbers go into the Trakt comment
	 * URL and the TVObject for posting.
	 */
	private JSONObject episodeObject;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		v = inflater.inflate(R.layout.social, container, false);
		grid = (StaggeredGridView) v.findViewById(R.id.gridView);
		grid.setOnItemClickListener(this);
		notFound = (TextView) v.findViewById(R.id.notfound);
		loadingImage = (ImageView) v.findViewById(R.id.loadingImage);
		ivTumblr = (ImageView) v.findViewById(R.id.tumblr);
		ivTwitter = (ImageView) v.findViewById(R.id.twitter);
		ivTomato = v.findViewById(R.id.tomato);
		ivTrakt = (ImageView) v.findViewById(R.id.trakt);
		// Trakt is the default source, matching the header text set below.
		ivTrakt.setSelected(true);
		Animation rotation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotation);
		// The spinner only turns when online; offline it stays still until a load finishes and
		// hides it.
		if (Connection.isOnline(getActivity().getApplicationContext())) {
			loadingImage.startAnimation(rotation);
		}

		ivTumblr.setOnClickListener(this);
		ivTwitter.setOnClickListener(this);
		ivTomato.setOnClickListener(this);
		ivTrakt.setOnClickListener(this);

		headerTitle = (TextView) v.findViewById(R.id.socialTitle);
		headerTitle.setText(getString(R.string.social_trakt));

		// A person page is recognised by the TMDb person endpoint in the "call" argument.
		if (getArguments().getString("call").equals("http://api.themoviedb.org/3/person/")) {
			headerTitle.setText(getString(R.string.social_twitter));
			loadOnCreate = true;
			ivTomato.setVisibility(View.GONE);
			ivTrakt.setVisibility(View.GONE);
			title = getArguments().getString("name");
			title = StringHelper.toUtf(title);
			// Twitter loads only when Rabbits.whereWhiteRabbit returns true; otherwise the spinner
			// stops and the grid stays empty.
			if (Rabbits.whereWhiteRabbit(getActivity().getApplicationContext())) {
				dltask = new DLtask(twitterPosts, SocialAdapter.TWITTER);
				dltask.execute();
			} else {
				loadingImage.setVisibility(View.GONE);
				loadingImage.clearAnimation();
			}
		} else if (getArguments().containsKey("episode") && getArguments().getString("episode") != null) {
			Dr.e("YAY1");
			loadOnCreate = true;
			try {
				episodeObject = new JSONObject(getArguments().getString("episode"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A non-null comment type makes PostCommentTask use the postComment overload that
			// takes a type.
			addCommentHeader("https://api.trakt.tv/comment/episode/YOUR_TRAKT_API_KEY");

			// Joins show and episode titles with a space, e.g. "Show" and "Pilot" give "Show
			// Pilot".
			title = getArguments().getString("title") + " " + episodeObject.optString("title");
			imdbId = getArguments().getString("imdb_id");

			ivTomato.setVisibility(View.GONE);
			dltask = new DLtask(traktPosts, SocialAdapter.TRAKT);
			dltask.execute();
		} else if (getArguments().getString("call").equals("http://api.trakt.tv/")) {
			
			Dr.e("YAY");
			// A null comment type selects the postComment overload without a type.
			addCommentHeader(null);
			ivTomato.setVisibility(View.GONE);
		} else{
			Dr.e("YAY2");
			addCommentHeader(null);
		}
		return v;
	}

	/**
	 * Adds the comment box as a grid header only when a Trakt login is stored; otherwise
	 * commentTraktHeader stays null and DLtask skips its header handling.
	 */
	private void addCommentHeader(final String commentType) {
		if (Prefs.isLoginTrakt(getActivity().getApplicationContext())) {
			commentTraktHeader = View.inflate(getActivity().getApplicationContext(), R.layout.social_comment, null);

			editText = (EditText) commentTraktHeader.findViewById(R.id.editText);
			commentCount = (TextView) commentTraktHeader.findViewById(R.id.commentCount);

			sendButton = commentTraktHeader.findViewById(R.id.send);
			progressBar = commentTraktHeader.findViewById(R.id.progressBar);

			editText.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					Dr.e("HELLO");
					return true;
				}
			});

			Bundle extras = getArguments();

			String title = extras.getString("title");
			String year = extras.getString("year");
			String tvdb_id = extras.getString("tvdb_id");
			String imdb_id = extras.getString("imdb_id");
			String tmdb_id = extras.getString("tmdb_id");

			// For episodes, season and episode are stored as text, e.g. optInt 2 gives "2"; a
			// missing key gives "0".
			final TVObject tvObject = new TVObject(title, year, imdb_id, tvdb_id, tmdb_id);
			if (getArguments().containsKey("episode")) {

				tvObject.season = String.valueOf(episodeObject.optInt("season"));
				tvObject.episode = String.valueOf(episodeObject.optInt("episode"));
			}

			editText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Live character count of the comment being typed.
					commentCount.setText(s.length() + "");
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			sendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The box is hidden only while a comment posts; PostCommentTask shows it again.
					if (Prefs.isLoginMdb(getActivity().getApplicationContext()) && editText.length() > 10) {
						editText.setVisibility(View.GONE);
					}
					// Comments of 10 characters or fewer are ignored; 11 characters post.
					if (editText.length() > 10) {
						new PostCommentTask(tvObject, editText.getText().toString(), commentType).execute();
						// The spinner replaces the send button, which stays unclickable until
						// PostCommentTask finishes, so one tap posts once.
						progressBar.setVisibility(View.VISIBLE);
						sendButton.setVisibility(View.INVISIBLE);
						sendButton.setClickable(false);
					}
				}
			});

			grid.addHeaderView(commentTraktHeader);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			Context context = getActivity();
			((ActivityMovieAndPerson) context).stringListenerReviews = this;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement onSomeEventListener");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Dr.e(" onItemClick");
		// Only critic reviews open a link. The Trakt comment box, a header, shifts the positions.
		position -= grid.getHeaderViewsCount();
		if (!ivTomato.isSelected() || position < 0)
			return;
		// Opens the review's "links.review" address in a browser.
		String reviewUrl = tomatoPosts.get(position).optJSONObject("links").optString("review");
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(reviewUrl));
		startActivity(browserIntent);
	}

	@Override
	public void onClick(View v) {
		Dr.e(" onclick");

		if (!Rabbits.whereWhiteRabbit(getActivity().getApplicationContext()) && (v == ivTumblr || v == ivTwitter)) {
			runUnlock();
		} else {
			// Clears all icons so only the tapped one shows as selected.
			ivTwitter.setSelected(false);
			ivTomato.setSelected(false);
			ivTumblr.setSelected(false);
			ivTrakt.setSelected(false);

			v.setSelected(true);
			Animation rotation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotation);
			if (Connection.isOnline(getActivity().getApplicationContext())) {
				loadingImage.setVisibility(View.VISIBLE);
				loadingImage.startAnimation(rotation);
				grid.setVisibility(View.GONE);
				notFound.setVisibility(View.GONE);
			}

			if (dltask != null)
				dltask.cancel(true);

			// Each branch passes the cached list, so a source fetched before is redrawn without a
			// network call.
			if (v == ivTumblr) {
				headerTitle.setText(getString(R.string.social_tumblr));
				dltask = new DLtask(tumblrPosts, SocialAdapter.TUMBLR);
				dltask.execute();
			} else if (v == ivTwitter) {
				headerTitle.setText(getString(R.string.social_twitter));
				dltask = new DLtask(twitterPosts, SocialAdapter.TWITTER);
				dltask.execute();
			} else if (v == ivTomato) {
				headerTitle.setText(getString(R.string.social_rotten_tomatoes));
				// Reviews need a Rotten Tomatoes id first, so TomatoIdTask runs and then starts
				// the REVIEWS DLtask itself.
				dltask = new TomatoIdTask();
				dltask.execute();
			} else if (v == ivTrakt) {
				headerTitle.setText(getString(R.string.social_trakt));
				dltask = new DLtask(traktPosts, SocialAdapter.TRAKT);
				dltask.execute();
			}
			Dr.e("execute");
		}
	}

	/**
	 * Opens the upgrade screen with a scale-in transition.
	 */
	private void runUnlock() {

		startActivity(Intents.upgrade(getActivity().getApplicationContext()));
		getActivity().overridePendingTransition(R.anim.scale_in, 0);

	}

	/**
	 * Loads one source off the main thread and binds it to the grid with an adapter of the
	 * matching type.
	 */
	private class DLtask extends AsyncTask<Void, Void, Void> {
		private ArrayList<JSONObject> listTofill;
		private int adapterType;

		public DLtask(ArrayList<JSONObject> listTofill, int adapterType) {
			this.listTofill = listTofill;
			this.adapterType = adapterType;
		}

		@Override
		protected Void doInBackground(Void... params) {
			Dr.e("doInBackground");
			// Only a null list is fetched; a cached list goes straight to onPostExecute.
			if (listTofill == null) {
				Dr.e("execute");
				listTofill = new ArrayList<JSONObject>();
				listTofill.clear();
				if (adapterType == SocialAdapter.TUMBLR) {
					listTofill.addAll(Tumblr.getPosts(title));
					tumblrPosts = listTofill;
				} else if (adapterType == SocialAdapter.TWITTER) {

					// The title is passed through StringHelper.toUtf again before it becomes the
					// search term.
					title = StringHelper.toUtf(title);

					listTofill.addAll(Twitter.getListFromSearch(title));
					twitterPosts = listTofill;
				} else if (adapterType == SocialAdapter.REVIEWS) {
					listTofill.addAll(RottenTomato.getReviews(tomatoUrl));
					tomatoPosts = listTofill;
				} else if (adapterType == SocialAdapter.TRAKT) {

					// The fragment may have detached during the background run, so the activity is
					// checked before its intent is read.
					if (getActivity() != null) {
						// Show comments when the activity's "call" is the Trakt base; episode
						// comments append season and episode, e.g. imdbId/1/4; otherwise movie
						// comments.
						if (getActivity().getIntent().getExtras().getString("call") != null && getActivity().getIntent().getExtras().getString("call").equals("http://api.trakt.tv/")) {
							listTofill.addAll(Trakt.getItemList("https://api.trakt.tv/show/comments.json/YOUR_TRAKT_API_KEY/" + imdbId, null));
						} else if (getArguments().containsKey("episode") && getArguments().getString("episode") != null) {
							String url = "https://api.trakt.tv/show/episode/comments.json/YOUR_TRAKT_API_KEY/" + imdbId + "/" + episodeObject.optInt("season") + "/"
									+ episodeObject.optInt("episode");
							listTofill.addAll(Trakt.getItemList(url, null));
						} else {
							listTofill.addAll(Trakt.getItemList("https://api.trakt.tv/movie/comments.json/YOUR_TRAKT_API_KEY/" + imdbId, null));
						}
					}

					traktPosts = listTofill;
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Results are dropped if the fragment has detached meanwhile.
			if (getActivity() != null) {
				adapter = new SocialAdapter(getActivity(), listTofill);
				adapter.setAdapterType(adapterType);
				grid.setAdapter(adapter);
				grid.setVisibility(View.VISIBLE);
				loadingImage.clearAnimation();
				loadingImage.setVisibility(View.GONE);

				// An empty list shows the not-found text, replaced by a network alert when
				// offline.
				if (listTofill.size() == 0) {
					notFound.setVisibility(View.VISIBLE);
					if (!Connection.isOnline(getActivity())) {
						notFound.setText(getResources().getString(R.string.alert_check_net));
					}
				} else if (commentTraktHeader != null) {
					if (adapterType != SocialAdapter.TRAKT) {
						commentTraktHeader.setVisibility(View.GONE);
					} else {
						commentTraktHeader.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Posts one comment, then restores the comment box and reloads Trakt comments so the new one
	 * can appear.
	 */
	private class PostCommentTask extends AsyncTask<Void, Void, Void> {

		private TVObject tvObject;
		private String comment;
		private String commentType;

		public PostCommentTask(TVObject tvObject, String comment, String commentType) {
			this.tvObject = tvObject;
			this.comment = comment;
			this.commentType = commentType;
		}

		@Override
		protected Void doInBackground(Void... params) {

			// A null type comes from show and movie pages, a URL from episode pages.
			if (commentType == null) {
				TraktAccount.postComment(getActivity().getApplicationContext(), tvObject, comment);
			} else {
				TraktAccount.postComment(commentType, getActivity().getApplicationContext(), tvObject, comment);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			Dr.e("EXECu");
			progressBar.setVisibility(View.GONE);
			editText.setText("");
			editText.setVisibility(View.VISIBLE);
			commentCount.setText("");
			sendButton.setVisibility(View.VISIBLE);
			sendButton.setClickable(true);
			// Clearing the cache makes the new DLtask fetch instead of reusing the old list.
			traktPosts = null;
			dltask = new DLtask(traktPosts, SocialAdapter.TRAKT);
			dltask.execute();
		}
	}

	/**
	 * Looks up the Rotten Tomatoes movie by IMDb id only when reviews are not cached, then builds
	 * the reviews URL and starts a REVIEWS DLtask.
	 */
	private class TomatoIdTask extends AsyncTask<Void, Void, Void> {
		private JSONObject firstTomato;

		@Override
		protected Void doInBackground(Void... params) {

			if (tomatoPosts == null) {

				RottenTomato tomato = new RottenTomato();
				firstTomato = tomato.requestObject(imdbId,getActivity().getApplicationContext());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// With no cached reviews and no lookup result, or once detached, the spinner stops and
			// the offline message may show.
			if (((tomatoPosts == null && firstTomato == null) || getActivity() == null)) {
				loadingImage.clearAnimation();
				loadingImage.setVisibility(View.GONE);
				if (getActivity() != null && !Connection.isOnline(getActivity())) {
					notFound.setText("Check internet connection");
				}

			} else {
				// The URL is built once from the first lookup and reused; page_limit=50 asks for
				// at most 50 reviews.
				if (tomatoUrl == null) {

					String tomatoId = firstTomato.optString("id");
					tomatoUrl = "http://api.rottentomatoes.com/api/public/v1.0/movies/" + tomatoId
							+ "/reviews?page_limit=50&review_type=all&apikey=YOUR_ROTTEN_TOMATOES_API_KEY";
				}
				dltask = new DLtask(tomatoPosts, SocialAdapter.REVIEWS);
				dltask.execute();

			}

		}
	}

	@Override
	public void passStrings(String... strings) {
		imdbId = strings[0];
		title = strings[1];

		// Skipped when onCreateView already loaded, so the grid is not filled twice.
		if (!loadOnCreate) {
			dltask = new DLtask(traktPosts, SocialAdapter.TRAKT);
			dltask.execute();
		}
	}
}
