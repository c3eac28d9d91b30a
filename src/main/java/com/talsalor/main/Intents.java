/*
 * Builds the Intents the app uses to move between its screens and to hand off to outside apps, and
 * starts a few of them itself. Most methods fill an ActivityGrid intent with a title, a "call"
 * base and a "request" query, and read the stored TMDb or Trakt account data through Prefs,
 * TMDBUserList or Trakt. mediaByObject ties these together. It turns a tapped JSON item into a
 * details or list intent, and it reads the "call" and "ol" extras that the list builders placed in
 * the calling grid's bundle. Methods named start* launch the activity and set its enter animation,
 * and the rest only return an intent for the caller to start.
 */
package com.talsalor.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.androidhelper.Dr;
import com.movie.parsing.ImageUrl;
import com.talsalor.movieroll.R;
import com.talsalor.tmdb.TMDBUserList;
import com.talsalor.trakt.Trakt;

import org.json.JSONObject;

public class Intents {

	/**
	 * Opens ActivityRate from either of two JSON shapes. An item that has both "alternate_ids" and
	 * "posters" gets its id built as "tt" plus alternate_ids.imdb, and its theater date comes from
	 * release_dates. Any other item is read as a flat record with id, tvdb_id, imdb_id and
	 * release_date fields. The base argument is passed on unchanged as the "call" extra.
	 */
	public static void startRateMovie(Activity a, JSONObject obj, String dvdRelease, String base, String tvdb_id, String imdb_id) {
		Intent i = new Intent(a.getApplicationContext(), ActivityRate.class);

		Dr.e("base " + base + " tvdb_id "  + tvdb_id +  " imdb_id " + imdb_id + obj);
		
		i.putExtra("title", obj.optString("title"));

		// These parameter values last only on the first shape. On the flat shape, the else branch
		// below writes both keys again.
		if (tvdb_id != null)
			i.putExtra("tvdb_id", tvdb_id);
		if (imdb_id != null)
			i.putExtra("imdb_id", imdb_id);

		// An explicit "year" field wins. Otherwise the year is the first four characters of
		// release_date, so "2014-05-16" gives "2014". Shorter strings, including the empty string
		// optString returns for a missing key, give no year.
		if (obj.has("year")) {
			i.putExtra("year", obj.optString("year"));
		} else if (obj.has("release_date") && obj.optString("release_date") != null && obj.optString("release_date").length() > 3) {
			i.putExtra("year", obj.optString("release_date").substring(0, 4));
		}

		if (obj.has("alternate_ids") && obj.has("posters")) {
			i.putExtra("id","tt" + obj.optJSONObject("alternate_ids").optString("imdb"));
			i.putExtra("theater", obj.optJSONObject("release_dates").optString("theater"));
		} else {
			// Here the flat record's own tvdb_id and imdb_id replace the ones passed in, even when
			// the record lacks them and optString yields an empty string. "id" is also copied to
			// tmdb_id.
			i.putExtra("id", obj.optString("id"));
			i.putExtra("tvdb_id", obj.optString("tvdb_id"));
			i.putExtra("imdb_id", obj.optString("imdb_id"));
			i.putExtra("tmdb_id", obj.optString("id"));
			i.putExtra("theater", obj.optString("release_date"));
			i.putExtra("backdrop", new ImageUrl().getBackdropOrPoster(obj));
			if (dvdRelease != null)
				i.putExtra("dvd", dvdRelease);
		}

		i.putExtra("call", base);
		a.startActivity(i);
		// overridePendingTransition only takes effect when called right after startActivity, so it
		// must stay after the launch.
		a.overridePendingTransition(R.anim.fadein, 0);
	}

	public static void startLoginAlert(Activity a) {
		Intent i = new Intent(a.getApplicationContext(), ActivityLogin.class);
		a.startActivity(i);
		a.overridePendingTransition(R.anim.fadein, 0);
	}
	
	/**
	 * Starts the trailer dialog with the title and, when release_date is long enough, the year.
	 * The inner catch drops only the year for a short or missing date. The outer catch abandons
	 * the launch on a NullPointerException, such as a null obj.
	 */
	public static void startYoutube(Activity a, JSONObject obj) {
		try{
		Intent i = new Intent(a.getApplicationContext(), ActivityDialogYouTube.class);
		i.putExtra("title", obj.optString("title"));
		try {
			i.putExtra("year", obj.optString("release_date").substring(0, 4));
		} catch(Exception e){}
		a.startActivity(i);
		a.overridePendingTransition(R.anim.fadein, 0);
		}catch (NullPointerException e){
			
		}
	}
	
	/**
	 * Only builds the keyword grid intent, and the caller must start it. The request ends in "?"
	 * so that query parameters can be appended, and "call" carries the discover endpoint instead
	 * of the keyword one.
	 */
	public static Intent movieTag(Activity a, String id, String tagname) {
		// start keywords
		Intent i = new Intent(a.getApplicationContext(), ActivityGrid.class);
		String request = "http://api.themoviedb.org/3/keyword/" + id + "/movies?";
		i.putExtra("request", request);
		i.putExtra("call", "http://api.themoviedb.org/3/discover/movie?");
		i.putExtra("listTitle", tagname);
		return i;

	}

	public static Intent twitter(String name) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/" + name));
	}
	
	public static Intent googleMap(String name) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:?q=" + name));
	}

	/**
	 * Returns null on devices without the telephony feature, so callers must check for null before
	 * starting it. ACTION_CALL places the call directly instead of opening the dialer.
	 */
	public static Intent phoneCall(Context context, String number) {
		boolean isTelephone = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		Intent intent = null;
		
		if (isTelephone) {
			intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + number));
		}
		
		return intent;
	}
	
	public static Intent url(String name) {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		intent.setData(Uri.parse(name));
		
		return intent;
	}

	
	/**
	 * Builds the account-lists request from the stored TMDb account and session ids. If either is
	 * not stored, string concatenation inserts the text "null" in its place. The "ol" extra is
	 * later read back by mediaByObject as the base URL for list items opened from this grid.
	 */
	public static Intent accountLists(Context context) {
		String acc = Prefs.getMdbAccountId(context);
		String session = Prefs.getMdbSessionId(context);
		String request = "https://api.themoviedb.org/3/account/" + acc + "/lists?session_id=" + session + "&";

		Intent intent = new Intent(context, ActivityGrid.class);
		intent.putExtra("call", "http://api.themoviedb.org/3/search/");
		intent.putExtra("ol", "http://api.themoviedb.org/3/list/");
		intent.putExtra("listtype", Conf.LIST_ACCOUNT);
		intent.putExtra("request", request);
		intent.putExtra("listTitle", context.getResources().getString(R.string.lists));

		return intent;

	}

	public static Intent shareApp(Context context) {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_TEXT, "Discover movies with Movie Roll app for Android: http://short.example/app");
		i.setType("text/plain");

		return i;

	}

	/**
	 * The message/rfc822 type limits the targets to mail apps, and the chooser makes the user pick
	 * one each time.
	 */
	public static Intent contactMail(Context context) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name) + " report");
		return Intent.createChooser(emailIntent, "Send mail...");

	}

	public static Intent playIntent(Context context) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.talsalor.movieroll"));
		return i;
	}

	public static Intent twitterMovieRoll(Context context) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("https://twitter.com/ExampleApp"));
		return i;
	}

	/**
	 * "call" holds the keyword "settings" instead of an API base, and the intent carries no
	 * request.
	 */
	public static Intent settings(Context context) {
		Intent intent = new Intent(context, ActivityGrid.class);
		intent.putExtra("listTitle", context.getString(R.string.settings));
		intent.putExtra("call", "settings");
		return intent;
	}

	/**
	 * Opens a grid for an already-built Trakt request. Because "call" is set to the Trakt base,
	 * mediaByObject later sends items picked from this grid (other than type 9) to its Trakt
	 * branch.
	 */
	public static Intent traktList(Context context, String request, String title) {
		Intent intent = new Intent(context, ActivityGrid.class);
		intent.putExtra("listTitle", title);
		intent.putExtra("call", "http://api.trakt.tv/");
		intent.putExtra("request", request);
		intent.putExtra("acclist", true);
		return intent;
	}
	
	
	/**
	 * Builds the user's Trakt lists request through Trakt.getUserUrl. It also sets "ol", so a type
	 * 3 list picked from this grid gets its request from that base in mediaByObject.
	 */
	public static Intent traktUserLists(Context context) {
		String request = Trakt.getUserUrl(context, "https://api.trakt.tv/user/lists.json/YOUR_TRAKT_API_KEY/");
		
		Intent intent = new Intent(context, ActivityGrid.class);
		intent.putExtra("listTitle", context.getResources().getString(R.string.lists));
		intent.putExtra("call", "http://api.trakt.tv/");
		intent.putExtra("ol", "http://api.themoviedb.org/3/list/");
		intent.putExtra("request",request);
		intent.putExtra("acclist", true);
		return intent;
	}
	
	public static Intent traktAllMovies(Context context) {
		String request = "https://api.trakt.tv/user/library/movies/all.json/YOUR_TRAKT_API_KEY/";
		
		Intent intent = new Intent(context, ActivityGrid.class);
		intent.putExtra("listTitle", context.getResources().getString(R.string.trakt_movies));
		intent.putExtra("call", "http://api.trakt.tv/");
		intent.putExtra("request",request);
		intent.putExtra("acclist", true);
		return intent;
	}

	/**
	 * rated, favorites and planToWatch share one pattern and differ only in the list name given to
	 * TMDBUserList.getUrl, the title string and the Conf list type.
	 */
	public static Intent rated(Context context) {
		Intent intent = new Intent(context, ActivityGrid.class);
		String request = TMDBUserList.getUrl("rated_movies", context);
		Dr.e("request " + request);

		intent.putExtra("listTitle", context.getResources().getString(R.string.rated));
		intent.putExtra("call", "http://api.themoviedb.org/3/movie/");
		intent.putExtra("acclist", true);
		intent.putExtra("request", request);
		intent.putExtra("listtype", Conf.LIST_RATED);
		return intent;
	}

	/**
	 * The request here is a file path on external storage, not a URL, and "call" is "cache".
	 * Prefs.deleteHistory removes this same path.
	 */
	public static Intent history(Context context) {
		Intent intent = new Intent(context, ActivityGrid.class);
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/movie_roll/";
		String request = dir + "history";
		intent.putExtra("listTitle", context.getResources().getString(R.string.history));
		intent.putExtra("call", "cache");
		intent.putExtra("request", request);

		return intent;
	}

	public static Intent favorites(Context context) {
		Intent intent = new Intent(context, ActivityGrid.class);
		String request = TMDBUserList.getUrl("favorite_movies", context);

		intent.putExtra("listTitle", context.getResources().getString(R.string.favorites));
		intent.putExtra("call", "http://api.themoviedb.org/3/movie/");
		intent.putExtra("acclist", true);
		intent.putExtra("request", request);
		intent.putExtra("listtype", Conf.LIST_FAVORITES);
		return intent;
	}

	public static Intent planToWatch(Context context) {
		Intent intent = new Intent(context, ActivityGrid.class);
		String request = TMDBUserList.getUrl("movie_watchlist", context);

		intent.putExtra("listTitle", context.getResources().getString(R.string.plantowatch));
		intent.putExtra("call", "http://api.themoviedb.org/3/movie/");
		intent.putExtra("acclist", true);
		intent.putExtra("request", request);
		intent.putExtra("listtype", Conf.LIST_PLAN);
		return intent;
	}

	public static Intent home(Context context) {
		Intent intent = new Intent(context, ActivityMain.class);
		intent.putExtra("call", "home");
		return intent;
	}
	
	/**
	 * Opens the notifications grid. It sets no request extra, only the "alarms" call keyword and
	 * the list type.
	 */
	public static Intent notifies(Context context) {
		Intent intent = new Intent(context, ActivityGrid.class);
		intent.putExtra("call", "alarms");
		intent.putExtra("listTitle", context.getResources().getString(R.string.notifications));
		intent.putExtra("listtype", Conf.LIST_NOTIFIES);

		return intent;
	}

	public static Intent about(Context context) {
		Intent intent = new Intent(context, ActivityDialogAbout.class);
		return intent;
	}

	/**
	 * Restarts the current activity with the same class and extras. When the current intent has no
	 * extras, getExtras returns null and putExtras throws, so the catch lets the restart go ahead
	 * with no extras. The zero transitions remove the animations around finish.
	 */
	public static void startRefresh(Activity a) {
		Intent intent = new Intent(a, a.getClass());
		
		try {
			intent.putExtras(a.getIntent().getExtras());
		} catch (NullPointerException e) {}
		
		a.overridePendingTransition(0, 0);
		a.finish();
		a.overridePendingTransition(0, 0);
		a.startActivity(intent);
	}

	/**
	 * Unlike startUpgrade, this intent carries "call" = "upgrade" and has no animation applied,
	 * because the caller starts it.
	 */
	public static Intent upgrade(Context context) {
		Intent intent = new Intent(context, BillingActivity.class);
		intent.putExtra("call", "upgrade");
		return intent;
	}
	
	public static void startUpgrade(Activity a) {
		Intent intent = new Intent(a, BillingActivity.class);
		a.startActivity(intent);
		a.overridePendingTransition(R.anim.scale_in, 0);
	}
	
	public static Intent movieByIdTitle(Context context, String id, String title) {
		Intent intent = new Intent(context, ActivityMovieAndPerson.class);
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		return intent;
	}

	// type codes come from AAHelper.objectCheck
	public static Intent mediaByObject(Activity a, JSONObject resultObject, Bundle bundle) {
		Intent detailsIntent = null;
		int type = AAHelper.objectCheck(resultObject);

		if (type == 1 || type == 7) {
			detailsIntent = new Intent(a, ActivityMovieAndPerson.class);
			detailsIntent.putExtra("title", resultObject.optString("title"));

			// substring throws on a release_date shorter than four characters, including the empty
			// string for a missing key, and then the intent just has no year.
			try {
				detailsIntent.putExtra("year", resultObject.optString("release_date").substring(0, 4));
			} catch (Exception e) {}

			ImageUrl url = new ImageUrl();
			String bd = url.getBackdrop(resultObject);
			detailsIntent.putExtra("backdrop", bd);
			detailsIntent.putExtra("id", resultObject.optString("id"));

			// tmdb_id is first copied from the item's own "tmdb_id", which is empty if absent. It
			// is then replaced by "id" when the key is missing, so {"id":"550"} ends with tmdb_id
			// "550".
			detailsIntent.putExtra("imdb_id", resultObject.optString("imdb_id"));
			detailsIntent.putExtra("tmdb_id", resultObject.optString("tmdb_id"));

			if (!resultObject.has("tmdb_id")) {
				detailsIntent.putExtra("tmdb_id", resultObject.optString("id"));
			}
			Dr.e("TRUKT " + resultObject.optString("id") + "x" +  resultObject.optString("tmdb_id") + resultObject.optString("imdb_id"));

		} else if (type == 6 || (type != 9 && bundle != null && bundle.getString("call").equals("http://api.trakt.tv/"))) {
			detailsIntent = new Intent(a, ActivityMovieAndPerson.class);
			detailsIntent.putExtra("title", resultObject.optString("title"));
			
			try {
				detailsIntent.putExtra("year", resultObject.optString("year"));
			} catch (Exception e) {}
			
			// The backdrop comes from images.fanart, passed to Trakt.image with the "-940" suffix.
			// Without "images", no backdrop extra is set.
			if (resultObject.has("images")) {
				String bd = Trakt.image(resultObject.optJSONObject("images").optString("fanart"), "-940");
				detailsIntent.putExtra("backdrop", bd);
			}

			detailsIntent.putExtra("call", "http://api.trakt.tv/");
		
			// The id prefers imdb_id, then tvdb_id. If neither is non-empty, the intent carries no
			// "id" extra.
			if (StringHelper.isValueNotEmpty(resultObject.optString("imdb_id"))) {
				detailsIntent.putExtra("id", resultObject.optString("imdb_id"));
			} else if (StringHelper.isValueNotEmpty(resultObject.optString("tvdb_id"))) {
				detailsIntent.putExtra("id", resultObject.optString("tvdb_id"));
			} 

		} else if (type == 2) {
			detailsIntent = new Intent(a, ActivityMovieAndPerson.class);
			detailsIntent.putExtra("name", resultObject.optString("name"));
			detailsIntent.putExtra("personId", resultObject.optString("id"));
			detailsIntent.putExtra("personPhoto", resultObject.optString("profile_path"));
		} else if (type == 3) {
			detailsIntent = new Intent(a, ActivityGrid.class);
			detailsIntent.putExtra("listTitle", resultObject.optString("name"));

			String linkBase = null;

			if (bundle != null)
				linkBase = bundle.getString("ol");

			Dr.i("linkBase " + linkBase);

			if (type == 3 && linkBase != null) {
				Dr.e(type);
				detailsIntent.putExtra("call", linkBase);
				detailsIntent.putExtra("request", linkBase + resultObject.optString("id") + "?");
			} else {
				detailsIntent.putExtra("call", "http://api.themoviedb.org/3/list/");
				detailsIntent.putExtra("request", "http://api.themoviedb.org/3/list/" + resultObject.optString("id") + "?");
			}

			Dr.e(resultObject.optString("url"));

		} else if (type == 9) {
			detailsIntent = new Intent(a, ActivityGrid.class);
			detailsIntent.putExtra("listTitle", resultObject.optString("name"));
			detailsIntent.putExtra("call", "trakt_list");

			String request = Trakt.getUserUrl(a.getApplicationContext(), "https://api.trakt.tv/user/list.json/YOUR_TRAKT_API_KEY/");

			request = request + "/" + resultObject.optString("slug");
			detailsIntent.putExtra("request", request);

		} else if (type == 4) {
			detailsIntent = new Intent(a, ActivityMovieAndPerson.class);

			// A missing alternate_ids object makes optJSONObject return null. The
			// NullPointerException is caught after title and year are already set, so the intent
			// is still returned, without an id.
			try {
				detailsIntent.putExtra("title", resultObject.optString("title"));
				detailsIntent.putExtra("year", resultObject.optString("year"));
				detailsIntent.putExtra("id", "tt" + resultObject.optJSONObject("alternate_ids").optString("imdb"));
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		} else if (type == 8) {
			detailsIntent = new Intent(a, ActivityMovieAndPerson.class);
			detailsIntent.putExtra("title", resultObject.optString("title"));
			// The year extra here is the whole first_air_date string, not only its first four
			// characters.
			detailsIntent.putExtra("year", resultObject.optString("first_air_date"));

			detailsIntent.putExtra("tmdb_id", resultObject.optString("id"));
			detailsIntent.putExtra("call", "http://api.trakt.tv/");
		} else if (type == 20) {
			// start keywords
			detailsIntent = Intents.movieTag(a, resultObject.optString("id"), resultObject.optString("name"));

		} else if (type == 21) {
			// a company's movies, most popular first
			detailsIntent = new Intent(a, ActivityGrid.class);
			// The request filters discover by the company id, sorts by descending popularity and
			// ends in "&" for more parameters.
			detailsIntent.putExtra("listTitle", resultObject.optString("name"));
			detailsIntent.putExtra("call", "http://api.themoviedb.org/3/discover/movie?");
			detailsIntent.putExtra("request", "http://api.themoviedb.org/3/discover/movie?with_companies="
					+ resultObject.optString("id") + "&sort_by=popularity.desc&");
		} else if (type == 22) {
			// a collection's parts
			detailsIntent = new Intent(a, ActivityGrid.class);
			detailsIntent.putExtra("listTitle", resultObject.optString("name"));
			detailsIntent.putExtra("call", "http://api.themoviedb.org/3/collection/");
			detailsIntent.putExtra("request", "http://api.themoviedb.org/3/collection/" + resultObject.optString("id") + "?");
		}

		// Null when no branch matched, so callers must check before starting it.
		return detailsIntent;

	}

}
