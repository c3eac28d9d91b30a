/*
 * Shows a rating and tracking screen for one movie or show whose identifiers come from the
 * launching intent's extras. checkAccounts picks one of three panels from saved account state. If
 * there is neither a TMDB session nor a Trakt user, it shows login and register prompts. If a TMDB
 * session exists, it shows favorite, watchlist, list and half-star rating controls. Otherwise it
 * shows Trakt seen, collection, watchlist, list, check-in and like/dislike controls. Account state
 * loads on background AsyncTasks whose onPostExecute writes into shared fields and views. When
 * Rabbits.whereWhiteRabbit returns true, release-date rows let the user set or cancel theater,
 * DVD, custom-date and calendar reminders.
 */
package com.talsalor.main;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.movie.interfaces.ProgressBarListener;
import com.movie.parsing.CacheJSONArray;
import com.movie.parsing.DVDReleaseDateTask;
import com.talsalor.dialogs.AddToList;
import com.talsalor.dialogs.CheckinDialog;
import com.talsalor.dialogs.TraktLoginDialog;
import com.talsalor.movieroll.R;
import com.talsalor.notificate.CheckDate;
import com.talsalor.notificate.NotificationSaver;
import com.talsalor.notificate.NotifyHelper;
import com.talsalor.tmdb.TMDBMoviesPost;
import com.talsalor.tmdb.TMDBUser;
import com.talsalor.tmdb.WebViewRegistration;
import com.talsalor.trakt.PostRatingTask;
import com.talsalor.trakt.TVObject;
import com.talsalor.trakt.TraktAccount;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TraktLoginDialog.OnTraktLogin so a finished Trakt login can switch this screen to the
 * Trakt panel, and ProgressBarListener so an outside task can hide the spinner through onComplete.
 */
public class ActivityRate extends DrawerFragmentActivity implements TraktLoginDialog.OnTraktLogin, ProgressBarListener {

	/**
	 * Identifiers read from extras in onCreate. movieId, tvdb_id, imdb_id, title and year can
	 * later be replaced by values from setMDBInfo or TraktInfoTask.
	 */
	private String title, year, tvdb_id, imdb_id, movieId, 
	theaterRelease, dvdRelease, backdropUrl, tmdb_id;
	
	/**
	 * Text form of the current seek-bar rating, or the empty_number string when the rating is zero
	 * or the bar has not moved yet.
	 */
	private String ratingToPost;
	
	private TextView traktCollection, traktSeen, traktWatchlist, traktList;
	private TextView traktCheckin;
	
	/**
	 * Local mirror of the TMDB favorite and watchlist states. setMDBInfo seeds it, and the click
	 * handlers flip it as soon as they post, without waiting for a server reply.
	 */
	private boolean isFavorited = false;
	private boolean inWatchlist = false;
	
	private ImageView star, eye;
	
	private TextView alarmTheater, alarmDVD, alarmCustom, alarmCalendar, ratingText;
	
	private RatingBar ratingBar;
	private SeekBar seekBar;
	private LinearLayout notifyLayout, addToList, watch, favorite;
	
	/**
	 * Kept as a field so setupNotifications can read the release-date extras after onCreate.
	 */
	private Bundle extras;
	/**
	 * Self reference for use inside anonymous listeners, where this means the listener.
	 */
	private ActivityRate activity;
	
	private ProgressBar progress;
	private ImageView likeView, dislikeView;
	private TextView likes, dislikes, upgrade, proFeature;
	
	/**
	 * Built once from the extras. Because Java stores references, later reassigning the String
	 * fields does not change what this object holds.
	 */
	private TVObject tvObject;
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
    	overridePendingTransition(0, R.anim.fadeout);
	}
	
	@Override
	protected void setCustomTheme() {
		setTheme(R.style.Theme_Transparent);
	}
	
	/**
	 * TMDB wins when both accounts exist. The Trakt panel appears only when there is no TMDB
	 * session but there is a Trakt user. With neither account, only the login prompts are shown.
	 */
	private void checkAccounts() {
		
		if (Prefs.getMdbSessionId(getApplicationContext()) == null &&
				Prefs.getTraktUser(getApplicationContext()) == null) {
			setupLoginBoth();
		} else if (Prefs.getMdbSessionId(getApplicationContext()) != null) {
			
			findViewById(R.id.loginBoth).setVisibility(View.GONE);
			findViewById(R.id.mdbControls).setVisibility(View.VISIBLE);
			
			// A caller can pass already fetched account state as "movieInfo" to skip the network
			// call. Otherwise MdbInfoTask fetches it and then calls setMDBInfo with the same kind
			// of JSON.
			String movieInfo = getIntent().getExtras().getString("movieInfo");
			
			if (movieInfo == null) {
				MdbInfoTask mdbInfo = new MdbInfoTask();
				mdbInfo.execute(movieId);
			} else {
				setMDBInfo(movieInfo);
			}
			
		} else if (Prefs.getTraktUser(getApplicationContext()) != null) {
			setupTrakt();
		} 
		
	}
	
	/**
	 * Every view is looked up before checkAccounts runs, because setupLoginBoth, setupTrakt and
	 * setMDBInfo touch progress, ratingBar, seekBar and the Trakt views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rate_main);
				
		drawerSetup();
		
		getSupportActionBar().hide();
		
		activity = this;
		
		// The code requires extras to be present and "title" to be non-null, since both are
		// dereferenced directly.
		extras = getIntent().getExtras();
		
		title = extras.getString("title");
		year = extras.getString("year");
		tvdb_id = extras.getString("tvdb_id");
		imdb_id = extras.getString("imdb_id");
		tmdb_id = extras.getString("tmdb_id");
		movieId = extras.getString("id");
		tvObject = new TVObject(title, year, imdb_id, tvdb_id, tmdb_id);
		
		TextView tvTitle = (TextView) findViewById(R.id.title);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		ratingText = (TextView) findViewById(R.id.ratingMdb);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		addToList = (LinearLayout) findViewById(R.id.addtolist);
		favorite = (LinearLayout) findViewById(R.id.favorite);
		star = (ImageView) findViewById(R.id.star);
		eye = (ImageView) findViewById(R.id.eye);
		watch = (LinearLayout) findViewById(R.id.watch);
		alarmTheater = (TextView) findViewById(R.id.alarmTheater);
		alarmDVD = (TextView) findViewById(R.id.alarmDvd);
		alarmCustom = (TextView) findViewById(R.id.alarmCustom);
		alarmCalendar = (TextView) findViewById(R.id.alarmCalendar);
		notifyLayout = (LinearLayout) findViewById(R.id.notifyLayout);
		progress = (ProgressBar) findViewById(R.id.progressBar);
		traktSeen = (TextView) findViewById(R.id.traktSeen);
		traktCheckin = (TextView) findViewById(R.id.traktCheckin);
		traktCollection = (TextView) findViewById(R.id.traktCollection);
		traktWatchlist = (TextView) findViewById(R.id.traktWatchlist);
		traktList = (TextView) findViewById(R.id.traktList);
		upgrade = (TextView) findViewById(R.id.upgrade);
		proFeature = (TextView) findViewById(R.id.proFeature);
		likeView = (ImageView) findViewById(R.id.like);
		dislikeView = (ImageView) findViewById(R.id.dislike);
		likes = (TextView) findViewById(R.id.likes);
		dislikes = (TextView) findViewById(R.id.dislikes);
		
		upgrade.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(Intents.upgrade(activity));
			}
			
		});
		
		checkAccounts();
		
		// Locale.US keeps upper-casing the same on every device locale, for example for the
		// Turkish dotted i.
		tvTitle.setText(title.toUpperCase(Locale.US));
        
    	// The notification rows are set up only when this check is true. Otherwise the upgrade and
    	// proFeature links keep their layout visibility.
    	if (Rabbits.whereWhiteRabbit(getApplicationContext())) {
    		setupNotifications();
    	}
        
    	seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
    		
    		// Holds the value last computed by onProgressChanged, so onStopTrackingTouch posts the
    		// rating at the point where the finger lifted.
    		private float rating;
			
    		@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
    			
    			if (ratingToPost == null)
    				ratingToPost = getResources().getString(R.string.empty_number);

    			// The rating goes to the account the screen shows, as RateMovieDialog posts it.
    			if (Prefs.getMdbSessionId(getApplicationContext()) != null)
    				TMDBUser.rateMovieAsync(null, movieId, rating, getApplicationContext(), null);
    			else if (Prefs.getTraktUser(getApplicationContext()) != null)
    				TraktAccount.postRatingAsync(getApplicationContext(), null, tvObject, rating);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				// The seek bar is read on two scales. For a TMDB session progress is halved into a
				// half-star rating, so progress 7 gives 3.5. On the Trakt controls, setupTrakt sets
				// the maximum to 10 and progress is used unchanged, so 7 stays 7.
				rating = (float) progress / 2.0f;
				if (seekBar.getMax() == 10)
					rating = (float) progress;
					
				// Zero shows the placeholder string. Any other value goes through DecimalFormat
				// "#.#", which drops a trailing zero, so 3.0 shows "3" and 3.5 shows "3.5".
				if (rating != 0.0) {
					DecimalFormat decimalFormat = new DecimalFormat("#.#");  
					ratingToPost = decimalFormat.format(rating);
				} else {
					ratingToPost = getResources().getString(R.string.empty_number);
					
				}
				
				ratingText.setText(ratingToPost);
				// The rating bar only mirrors the seek bar. On the Trakt panel its step size is 1.
				ratingBar.setRating(rating);
				
			}
		});
    	
    	proFeature.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(Intents.upgrade(getApplicationContext()));
			}
			
		});
    	
    	// Toggles the TMDB favorite flag by posting "true" or "false" for movieId. The heart icon
    	// and isFavorited change before the request finishes, and the bounce plays only when
    	// adding.
    	favorite.setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View arg0) {
    			if (!isFavorited) {
    				Animation bounce =  AnimationUtils.loadAnimation(getApplicationContext().
    						getApplicationContext(), R.anim.bounce); 
    				star.startAnimation(bounce);
    				star.setImageResource(R.drawable.heart);
    				new TMDBMoviesPost(getApplicationContext(), "favorite", "")
        			.execute(movieId, "true");
    				isFavorited = true;
    			} else {
    				star.setImageResource(R.drawable.heart_w);
    				new TMDBMoviesPost(getApplicationContext(), "favorite", "")
					.execute(movieId, "false");
    				isFavorited = false;
    			}
          	}
        });
    		
        // Works like the favorite toggle but posts to "movie_watchlist" and swaps the eye icon.
        watch.setOnClickListener(new OnClickListener() {
        		
        		@Override
                public void onClick(View arg0) {
        			if (!inWatchlist) {
        				Animation bounce =  AnimationUtils.loadAnimation(getApplicationContext().
        						getApplicationContext(), R.anim.bounce); 
        				eye.startAnimation(bounce);
        				eye.setImageResource(R.drawable.watched);
        				new TMDBMoviesPost(getApplicationContext(), "movie_watchlist", "")
            			.execute(movieId, "true");
            			inWatchlist = true;
        			} else {
        				eye.setImageResource(R.drawable.watch);
        				new TMDBMoviesPost(getApplicationContext(), "movie_watchlist", "")
            			.execute(movieId, "false");
            			inWatchlist = false;
        			}
            	}
            });
        
        // A final copy of this is needed so the anonymous listener below can hand the activity to
        // AddToList.
        final ActivityRate rateActivity = this;
        addToList.setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View arg0) {
    			new AddToList(rateActivity, movieId).MdbLists();
          	}
        });

	}

	/**
	 * Callers that take a ProgressBarListener use this to hide the spinner when they finish.
	 */
	@Override
	public void onComplete() {
		progress.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the reminder rows and hides the upgrade links. The date rows stay visible only for
	 * dates that are set and not yet released.
	 */
	private void setupNotifications() {
		
		notifyLayout.setVisibility(View.VISIBLE);
		proFeature.setVisibility(View.GONE);
		upgrade.setVisibility(View.GONE);
		
		theaterRelease = extras.getString("theater");
		dvdRelease = extras.getString("dvd"); 
		backdropUrl = extras.getString("backdrop");
    	
    	// Only the DVD date goes through CheckDate.convertDateFormat. The theater date is used as
    	// it came in the extras.
    	if (StringHelper.isValueNotEmpty(dvdRelease)) {
    		dvdRelease = CheckDate.convertDateFormat(dvdRelease);
		}
    	
    	// Notification ids are movieId plus "1" for DVD and plus "0" for theater. For example,
    	// movie "550" gives "5501" and "5500". The cancel calls below rely on the same suffixes.
    	setNotifications(alarmDVD, dvdRelease, movieId + "1");
    	setNotifications(alarmTheater, theaterRelease, movieId + "0");
    	
    	// A DVD date is looked up only when the extras carried none and the item has no tvdb_id,
    	// meaning it is not a show. setDvdRelease is the public way to refresh the DVD row once a
    	// date is known.
    	if (getIntent().getExtras().getString("dvd") == null && TextUtils.isEmpty(tvdb_id)) {
    		
    		DVDReleaseDateTask dvdTask = new DVDReleaseDateTask(this);
    		dvdTask.execute(movieId);
    	}
    	
		alarmDVD.setText(getResources().getString(R.string.info_ondvd) + " " + dvdRelease);
    	alarmTheater.setText(getResources().getString(R.string.info_intheatres) + " " + theaterRelease);
    	
    	alarmTheater.setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View arg0) {
    			
    			// Theater notification
    			if (!isTheaterAlarm) {
    				NotifyHelper.setAlarm(getApplicationContext(), movieId, title, NotifyHelper.THEATER, theaterRelease);
    				NotificationSaver.put(getApplicationContext(), title, theaterRelease, NotifyHelper.THEATER, movieId, backdropUrl);
    				alarmTheater.setTextColor(0XFFAA66CC);
    				isTheaterAlarm = true;
    				
    			} else {
    				NotifyHelper.cancelAlarm(getApplicationContext(), movieId + "0");
    				NotificationSaver.remove(getApplicationContext(), NotifyHelper.THEATER, movieId);
    				alarmTheater.setTextColor(0XFFFFFFFF);
    				isTheaterAlarm = false;
    			}
          	}
    	});
    	
		alarmDVD.setOnClickListener(new OnClickListener() {
        	 
        	 @Override
             public void onClick(View arg0) {
        		 
           		// DVD notification
        		 if (!isDvdAlarm) {
        			 NotifyHelper.setAlarm(getApplicationContext(), movieId, title, NotifyHelper.DVD, dvdRelease); 
                	 NotificationSaver.put(getApplicationContext(), title, dvdRelease, NotifyHelper.DVD, movieId, backdropUrl);
                	 alarmDVD.setTextColor(0XFFAA66CC);
                	 isDvdAlarm = true;
                	 
        		 } else {
        			 NotifyHelper.cancelAlarm(getApplicationContext(), movieId + "1");
        			 NotificationSaver.remove(getApplicationContext(), NotifyHelper.DVD, movieId);
        			 alarmDVD.setTextColor(0XFFFFFFFF);
        			 isDvdAlarm = false;
        		 }
        		 
           	}
         });
		
		// The fragment is a static class with no access to this activity's fields, so movieId,
		// title and backdropUrl go in its arguments bundle, which also survives recreation.
		alarmCustom.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 DialogFragment newFragment = new DatePickerFragment();
				 Bundle args = new Bundle();
				 args.putString("movieId", movieId);
				 args.putString("title", title);
				 args.putString("backdropUrl", backdropUrl);
				 newFragment.setArguments(args);
			     newFragment.show(getSupportFragmentManager(), "datePicker");
			}

		});
		
		// Opens a calendar event editor prefilled with the current time and the title. The catch
		// covers devices where no app handles the intent, which would otherwise crash the tap.
		alarmCalendar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				Intent intent = new Intent(Intent.ACTION_EDIT);
				intent.setType("vnd.android.cursor.item/event");
				intent.putExtra("beginTime", cal.getTimeInMillis());
				intent.putExtra("allDay", false);
				intent.putExtra("title", title);
				try {
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Set to true by setNotifications when a saved record exists for that row's id, and flipped by
	 * each tap on the row.
	 */
	private boolean isDvdAlarm = false;
	private boolean isTheaterAlarm = false;
	
	/**
	 * Ignores empty input. Otherwise it converts the date, stores it for the DVD tap handler,
	 * updates the label, and reruns setNotifications so the row's visibility and highlight match
	 * the new date.
	 */
	public void setDvdRelease(String dvd) {
		if (StringHelper.isValueNotEmpty(dvd)) {
			String s = CheckDate.convertDateFormat(dvd);
			dvdRelease = s;
			alarmDVD.setText(getResources().getString(R.string.info_ondvd) + " " + s);
	    	setNotifications(alarmDVD, s, movieId + "1");
		}

	}
	
	/**
	 * Shows a row only for a non-empty, not-yet-released date, and highlights it when a record
	 * under notificationId is cached. The identity check decides which flag to set. This method
	 * only ever sets flags to true.
	 */
	private void setNotifications(TextView alarm, String date, String notificationId) {
		if (StringHelper.isValueNotEmpty(date) && !CheckDate.isReleased(date)) {
			alarm.setVisibility(View.VISIBLE);
			if (CacheJSONArray.isObjectCached(notificationId)) {
				alarm.setTextColor(0XFFAA66CC);
				if (alarm == alarmDVD)
					isDvdAlarm = true;
				else if (alarm == alarmTheater)
					isTheaterAlarm = true;
			}	
		} else {
			alarm.setVisibility(View.GONE);
		}
	}

	/**
	 * The flow is onDateSet storing the picked date, then onDismiss scheduling a CUSTOM alarm and
	 * saving a record. Back or an outside tap goes through onCancel first, which sets isCanceled
	 * so that onDismiss schedules nothing.
	 */
	public static class DatePickerFragment extends DialogFragment
	        implements DatePickerDialog.OnDateSetListener {
		
		private String customRelease;
		private String movieId;
		private String title;
		private String backdropUrl;
		private boolean isCanceled = false;

	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        
	        // The picker opens on today's date.
	        final Calendar c = Calendar.getInstance();
	        int year = c.get(Calendar.YEAR);
	        int month = c.get(Calendar.MONTH);
	        int day = c.get(Calendar.DAY_OF_MONTH);
	        
	        return new DatePickerDialog(getActivity(), this,
	             year, month, day);
	    }
	    
		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			if (!isCanceled) {
				NotifyHelper.setAlarm(getActivity().getApplicationContext(), movieId, title, NotifyHelper.CUSTOM, customRelease); 
				NotificationSaver.put(getActivity().getApplicationContext(), title, customRelease, NotifyHelper.CUSTOM, movieId, backdropUrl);
			}
		}
		
		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			isCanceled = true;
		}
	
	    /**
	     * The arguments are read here, not in onCreateDialog, so the fields are filled just before
	     * onDismiss uses them.
	     */
	    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	    	Bundle args = getArguments();
	    	movieId = args.getString("movieId");
	    	title = args.getString("title");
	    	backdropUrl = args.getString("backdropUrl");
	    	// The month index is zero-based, so 1 is added. Nothing is zero-padded: monthOfYear 0
	    	// and dayOfMonth 9 give "<year>-1-9".
	    	customRelease = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
	    }
	}
	
	/**
	 * Loads Trakt summary data for the item. The id is chosen in this order: tvdb_id for a show,
	 * then imdb_id, then movieId. The task returns null when all three are empty.
	 */
	private class TraktInfoTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			
			String url;
			
			if (!TextUtils.isEmpty(tvdb_id)) {
				url = "https://api.trakt.tv/show/summary.json/YOUR_TRAKT_API_KEY/" + tvdb_id;
				
			} else if (!TextUtils.isEmpty(imdb_id)) {
				url = "https://api.trakt.tv/movie/summary.json/YOUR_TRAKT_API_KEY/" +  imdb_id;
				
			} else if (!TextUtils.isEmpty(movieId)) {
				url = "https://api.trakt.tv/movie/summary.json/YOUR_TRAKT_API_KEY/" +  movieId;
				
			} else {
				return null;
			}
			
			DLJson dl = new DLJson(url, getApplicationContext(), DLJson.TRAKT_AUTH);

			JSONObject object = null;
			// A null or malformed body leaves object null instead of throwing out of the background
			// thread.
			try {
				object = new JSONObject(dl.getJsonData());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			
			return object;
		}

		/**
		 * The spinner is hidden on every outcome. A null result or a "failure" status only shows a
		 * toast. Any other response fills the Trakt controls.
		 */
		@Override
		protected void onPostExecute(JSONObject object) {
			super.onPostExecute(object);
			
			progress.setVisibility(View.GONE);
			
			if (object == null) {
				Toasts.show(getApplicationContext(), "Object is null");
			} else {
					
				if (object.optString("status").equals("failure")) {
					Toasts.show(getApplicationContext(), object.optString("error"));
				} else {

					Animation fadein = AnimationUtils.loadAnimation(getApplicationContext().
							getApplicationContext(), R.anim.fadein);
					ratingBar.startAnimation(fadein);
					ratingBar.setVisibility(View.VISIBLE);
					
					title = object.optString("title");
					year = object.optString("year");
					
					// Adopts the id from the response, preferring tvdb_id. Setting tvdb_id here
					// makes later TraktPostTask calls use the show endpoint.
					if (object.has("tvdb_id")) {
						movieId = object.optString("tvdb_id");
						tvdb_id = movieId;
					} else if (object.has("imdb_id")) {
						movieId = object.optString("imdb_id");
						imdb_id = movieId;
					}
					
					traktSeen.setSelected(object.optBoolean("watched"));
					traktWatchlist.setSelected(object.optBoolean("in_watchlist"));
					traktCollection.setSelected(object.optBoolean("in_collection"));
					
					// A missing or zero "rating_advanced" shows the placeholder. Other values are
					// whole numbers, which match the step size of 1 set in setupTrakt.
					int rating = object.optInt("rating_advanced");
					if (rating == 0) {
						ratingText.setText(getResources().getString(R.string.empty_number));
					} else {
						ratingText.setText("" + rating);
					}
					ratingBar.setRating(rating);
					
					// A "love" or "hate" value preselects the matching thumb, and any other value
					// leaves both unselected.
					String ratingSimple = object.optString("rating");
					if (ratingSimple.equals("love")) {
						likeView.setSelected(true);
					} else if (ratingSimple.equals("hate")) {
						dislikeView.setSelected(true);
					}
					
					if (object != null) {
						JSONObject ratings = object.optJSONObject("ratings");
						likes.setText("" + ratings.optInt("loved"));
						dislikes.setText("" + ratings.optInt("hated"));
					}
				}	
			}
		}
	}
	
	/**
	 * Applies TMDB account state. Malformed JSON returns early and leaves the spinner as it is.
	 * The "id" value becomes movieId even when missing, since optString then gives "".
	 */
	private void setMDBInfo(String movieInfo) {
		if (movieInfo != null) {
			JSONObject object = null;
			try {
				object = new JSONObject(movieInfo);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			
			movieId = object.optString("id");
			
			Animation fadein = AnimationUtils.loadAnimation(getApplicationContext().
					getApplicationContext(), R.anim.fadein);
			ratingBar.startAnimation(fadein);
			ratingBar.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			
			try {
				isFavorited = object.optBoolean("favorite");
				inWatchlist = object.optBoolean("watchlist");
				
				// When there is no "rated" object, optJSONObject returns null, and the
				// NullPointerException is caught to show the placeholder instead.
				String rating = object.optJSONObject("rated").optString("value");
				
				float r = Float.parseFloat(rating);
				// TMDB ratings are doubled into seek-bar steps, the reverse of the halving in
				// onProgressChanged. For example, a value of 3.5 gives progress 7.
				r = r * 2;
				
				seekBar.setProgress((int)r);
							
			} catch (NullPointerException npe) {
				ratingText.setText(getResources().getString(R.string.empty_number));
			}
			
			// The icons change here only for true states.
			if (isFavorited)
				star.setImageResource(R.drawable.heart);
			
			if (inWatchlist) 
				eye.setImageResource(R.drawable.watched);
		}
	}
	
	/**
	 * Fetches TMDB account_states for the movie. The session id comes from the "Account"
	 * preferences key "session" and defaults to an empty string when none is saved.
	 */
	private class MdbInfoTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... params) {
			String movieId = params[0];
			SharedPreferences prefs = getSharedPreferences("Account", MODE_PRIVATE);
			String sessionId = prefs.getString("session", "");
			String url = "https://api.themoviedb.org/3/movie/" + movieId +
					"/account_states?api_key=YOUR_TMDB_API_KEY&session_id=" + sessionId;
			
			DLJson dl = new DLJson(url);
			String movieInfo = dl.getJsonData();
			return movieInfo;
		}

		@Override
		protected void onPostExecute(String movieInfo) {
			super.onPostExecute(movieInfo);
			setMDBInfo(movieInfo);
		}	
	}

	/**
	 * Posts one Trakt account change for this item, built from a base URL plus the endPost path.
	 * On success it flips the selected state of the tapped view.
	 */
	private class TraktPostTask extends AsyncTask<Void, Void, String> {
		
		private final View view;
		private String url;
		
		public TraktPostTask(String endPost, View view) {
			this.view = view;
			url = "https://api.trakt.tv/movie/";
			
			// A show, which has a tvdb_id, posts to the show endpoint; anything else to the movie one.
			if (!TextUtils.isEmpty(tvdb_id))
				url = "https://api.trakt.tv/show/";
			
			url = url + endPost;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			
			String response = TraktAccount.postAccountStats(url, activity.getApplicationContext(), tvObject);
			return response;
		}

		/**
		 * responseMsg prefers "error", then "message". A "success" status replaces it with
		 * "success". Unparsable text keeps both values at "failure", so the toast says "failure"
		 * and the view does not change.
		 */
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			
			String responseMsg = "failure";
			String status = responseMsg;
			
			try {
				JSONObject object = new JSONObject(response);
				
				if (object.has("error")) {
					responseMsg = object.optString("error", "error"); 
				} else {
					responseMsg = object.optString("message", "error"); 
				}
				
				status = object.optString("status");
				
				if (object.optString("status").equals("success"))
					responseMsg = "success";
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Toasts.show(getApplicationContext(), responseMsg);
			
			// Only a literal "failure" status blocks the toggle. A response with no status gives
			// optString "", which still flips the view.
			if (!status.equals("failure")) {
				if(view.isSelected()) {
					view.setSelected(false);
				} else {
					view.setSelected(true);
				}
			}	
		}
	}

	/**
	 * Called after a Trakt login completes, replacing the login prompts with the Trakt panel.
	 */
	@Override
	public void onTraktLogin() {
		setupTrakt();
	}
	
	/**
	 * All four prompts share one listener that switches on the view id. Trakt login and sign-up
	 * open TraktLoginDialog with this activity as the callback. TMDB login and sign-up open
	 * WebViewRegistration.
	 */
	private void setupLoginBoth() {
		progress.setVisibility(View.GONE);
		findViewById(R.id.loginBoth).setVisibility(View.VISIBLE);
		TextView loginTmdb = (TextView) findViewById(R.id.loginTmdb);
		TextView registerTmdb = (TextView) findViewById(R.id.registerTmdb);
		TextView loginTrakt = (TextView) findViewById(R.id.login_trakt);
		TextView registerTrakt = (TextView) findViewById(R.id.register_trakt);

		OnClickListener buttonsListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId()) {
				
					case R.id.login_trakt:
						new TraktLoginDialog().showLogin(activity, activity);
					break;

					case R.id.register_trakt:
						new TraktLoginDialog().showSignUp(activity, activity);
					break;
					
					case R.id.loginTmdb: {
						// The "login" extra tells WebViewRegistration to open for login. The
						// register case below starts it without that extra.
						Intent intent = new Intent(activity, WebViewRegistration.class);
						intent.putExtra("login", "login");
						startActivity(intent);
					}
					break;
					
					case R.id.registerTmdb: {
						Intent intent = new Intent(activity, WebViewRegistration.class);
						startActivity(intent);
					}	
					break;
				}
			}
		};
		
		loginTrakt.setOnClickListener(buttonsListener);
		registerTrakt.setOnClickListener(buttonsListener);
		
		loginTmdb.setOnClickListener(buttonsListener);
		registerTmdb.setOnClickListener(buttonsListener);
	}
	
	/**
	 * Wires the Trakt buttons, then shows the panel. Setting max to 10 before TraktInfoTask starts
	 * is what makes onProgressChanged use whole-number ratings.
	 */
	private void setupTrakt() {
		
		findViewById(R.id.loginBoth).setVisibility(View.GONE);
		
		OnClickListener buttonsListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				switch(v.getId()) {
					
					// Each toggle posts the add or remove endpoint according to the view's current
					// selected state. The state itself flips only when TraktPostTask gets a
					// non-failure reply.
					case R.id.traktSeen:
						if(!v.isSelected()) {
							new TraktPostTask("seen/YOUR_TRAKT_API_KEY", v)
							.execute();
						} else {
							new TraktPostTask("unseen/YOUR_TRAKT_API_KEY", v)
							.execute();
						}
					break;
					
					case R.id.traktCollection:
						if(!v.isSelected()) {
							new TraktPostTask("library/YOUR_TRAKT_API_KEY", v)
							.execute();
						} else {
							new TraktPostTask("unlibrary/YOUR_TRAKT_API_KEY", v)
							.execute();
						}
					break;
					
					case R.id.traktWatchlist:
						if(!v.isSelected()) {
							new TraktPostTask("watchlist/YOUR_TRAKT_API_KEY", v)
							.execute();
						} else {
							new TraktPostTask("unwatchlist/YOUR_TRAKT_API_KEY", v)
							.execute();
						}
					break;
					
					case R.id.traktList:
						new AddToList(activity, tvObject).traktLists();
					break;
					
					case R.id.traktCheckin:
						new CheckinDialog(activity).show(tvObject);
					break;
				}
			}
		};
		
		traktSeen.setOnClickListener(buttonsListener);
		traktCollection.setOnClickListener(buttonsListener);
		traktList.setOnClickListener(buttonsListener);
		traktWatchlist.setOnClickListener(buttonsListener);
		traktCheckin.setOnClickListener(buttonsListener);	
		
		findViewById(R.id.traktControls).setVisibility(View.VISIBLE);
		
		ratingBar.setStepSize(1.0f);
		seekBar.setMax(10);
		
		TraktInfoTask traktInfo = new TraktInfoTask();
		traktInfo.execute();
		
		// Sends "love", or "unrate" when like is already selected, and plays the matching bounce.
		// PostRatingTask gets both thumb views so it can update them together.
		likeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation bounce;
				String rate = "love";
				bounce =  AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_slow); 
				if (likeView.isSelected()) {
					rate = "unrate";
					bounce =  AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_slow_down); 
				}
				v.startAnimation(bounce);
				new PostRatingTask(getApplicationContext(), likeView, dislikeView, rate, tvObject).execute();
			}
			
		});
		
		// Same as the like handler, but sends "hate" or "unrate".
		dislikeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation bounce;
				String rate = "hate";
				bounce =  AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_slow); 
				if (dislikeView.isSelected()) {
					rate = "unrate";
					bounce =  AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_slow_down); 
				}
				v.startAnimation(bounce);
				new PostRatingTask(getApplicationContext(), likeView, dislikeView, rate, tvObject).execute();
			}
			
		});
	}
}
