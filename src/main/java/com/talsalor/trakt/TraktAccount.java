/*
 * Sends Trakt account, rating, comment, checkin, list and watched-state changes as JSON POST
 * requests. Most methods start from accountBody, which holds the stored username and password from
 * Prefs. They add title fields through putMovieBody plus keys for the action, then pass the object
 * to postJSONObject, which blocks until the reply text arrives. The *Async methods wrap that call
 * in PostJsonTask so it runs off the UI thread; the others must already run on a background
 * thread. Account creation, login and settings instead hash a raw password in accountPostResponse.
 */
package com.talsalor.trakt;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.androidhelper.Dr;
import com.movie.interfaces.ProgressBarListener;
import com.talsalor.main.Prefs;
import com.talsalor.main.StringHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TraktAccount {

	/**
	 * Argument order matters: accountPostResponse reads the URL, name, raw password and then email
	 * by position.
	 */
	public static JSONObject createAccount(String name, String pwd, String email) {
		String trakt_url = Trakt.ACCOUNT_CREATE;
		JSONObject mObj = accountPostResponse(trakt_url, name, pwd, email);
		return mObj;
	}

	/**
	 * Sends only the username and the password hashed by StringHelper.sha1Hash. Returns the parsed
	 * reply, or null when the request or parse fails.
	 */
	public static JSONObject loginCheck(String name, String pwd) {
		String trakt_url = Trakt.ACCOUNT_TEST;
		JSONObject mObj = accountPostResponse(trakt_url, name, pwd);
		return mObj;
	}
	
	public static JSONObject settings(String name, String pwd) {
		String trakt_url = Trakt.ACCOUNT_SETTINGS;
		JSONObject mObj = accountPostResponse(trakt_url, name, pwd);
		return mObj;
	}
	
	/**
	 * Unlike the other account calls, this appends u_name to the path, so the profile requested
	 * can differ from the stored credentials sent in the body. Returns null if there is no reply
	 * or it is not a JSON object.
	 */
	public static JSONObject userProfile(String u_name, Context context){
		String url = Trakt.USER_PROFILE + u_name;
		// The stored password is already hashed, so the account body is sent as every other call sends it.
		JSONObject mObj = null;
		try {
			mObj = new JSONObject(postJSONObject(url, accountBody(context)));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return mObj;
	}

	/**
	 * An empty tvdb_id marks the item as a movie and switches to the movie rating URL. The
	 * listener's onComplete runs on the UI thread once the post ends, whatever the reply.
	 */
	public static void postRatingAsync(Context context, ProgressBarListener listener, TVObject movie, float rating){
		String trakt_url = Trakt.RATE_SHOW;
		if(TextUtils.isEmpty(movie.tvdb_id)) trakt_url = Trakt.RATE_MOVIE;
		JSONObject body = movieAccountBody(context, movie);
		try {
			body.put("rating", rating);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new PostJsonTask(trakt_url, body, listener).execute();
	}
	
	/**
	 * The caller chooses the endpoint, and the rating is sent as a string here, not as the float
	 * that postRatingAsync sends.
	 */
	public static String postRating(String trakt_url, Context context, TVObject movie, String rating){
		JSONObject body = movieAccountBody(context, movie);
		try {
			body.put("rating", rating);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postJSONObject(trakt_url, body);
	}
	
	/**
	 * season and episode are written after putMovieBody, so they replace any season or episode the
	 * TVObject carried.
	 */
	public static String postRating(Context context, TVObject movie, String rating, int season_num, int episode_num){
		String trakt_url = Trakt.RATE_EPISODE;
		JSONObject body = movieAccountBody(context, movie);
		try {
			body.put("rating", rating);
			body.put("season", season_num);
			body.put("episode", episode_num);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postJSONObject(trakt_url, body);
	}
	
	public static String postComment(String trakt_url, Context context, TVObject movie,  String comment){
		JSONObject body = movieAccountBody(context, movie);
		try {
			body.put("comment", comment);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postJSONObject(trakt_url, body);
	}
	/**
	 * Same choice as postRatingAsync: an item without tvdb_id gets a movie comment.
	 */
	public static String postComment(Context context, TVObject movie,  String comment){
		String trakt_url = Trakt.COMMENT_SHOW;
		if(TextUtils.isEmpty(movie.tvdb_id))
			trakt_url = Trakt.COMMENT_MOVIE;
		return postComment(trakt_url, context, movie,  comment);
	}

	public static String postCheckin(Context context, TVObject movie,
			String message, boolean isCheckin) {
		// The URL is always built on BASE_MOVIE, whatever tvdb_id holds; isCheckin only picks
		// checkin or cancelcheckin.
		String trakt_url = Trakt.BASE_MOVIE;
		if (isCheckin)
			trakt_url = trakt_url + Trakt.END_POST_CHECKIN;
		else
			trakt_url = trakt_url + Trakt.END_POST_UNCHECKIN;

		JSONObject body = movieAccountBody(context, movie);
		try {
			body.put("message", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postJSONObject(trakt_url, body);
	}

	public static String createList(String name, String desc, boolean isCreate,
			Context context) {
		if (context == null)
			return null;
		String trakt_url = "";
		if (isCreate)
			trakt_url = Trakt.LIST_NEW;
		else
			trakt_url = Trakt.LIST_DELETE;
		JSONObject body = accountBody(context);
		try {
			// putOpt skips null values, so a null name or description is left out. Privacy is
			// always "public", and delete sends the same body.
			body.putOpt("name", name);
			body.putOpt("description", desc);
			body.putOpt("privacy", "public");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postJSONObject(trakt_url, body);
	}

	public static String addToList(String u_slug, boolean isAdd,
			Context context, TVObject movie) {
		if (context == null)
			return null;
		// Defaults to removal and switches to the add URL when isAdd is set. The item goes in a
		// one-element "items" array built by movieBody, with no credentials inside it.
		String trakt_url = Trakt.LIST_DELETE_ITEM;
		if (isAdd)
			trakt_url = Trakt.LIST_ADD_ITEM;
		JSONObject body = accountBody(context);
		try {
			body.putOpt("slug", u_slug);
			JSONArray array = new JSONArray();
			JSONObject object = movieBody(movie);
			array.put(object);
			body.putOpt("items", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postJSONObject(trakt_url, body);
	}

	/**
	 * Flattens the season-to-episodes map into one entry per episode; for example {1:[2,3]}
	 * becomes [{season:1,episode:2},{season:1,episode:3}]. Every key must map to a non-null set.
	 * Nothing is posted when all sets are empty, and the request runs on the calling thread.
	 */
	public static void postEpisodes(boolean seen, Context context, TVObject tv, Map<Integer, Set<Integer>> episodes){
		if(context == null)
			return;
		String trakt_url = Trakt.USER_EPISODE_UNSEEN;
		if(seen)
			trakt_url = Trakt.USER_EPISODE_SEEN;
		JSONObject body = movieAccountBody(context, tv);

		try {
			JSONArray array = new JSONArray();
			for(int s : episodes.keySet()){
				if(episodes.get(s).isEmpty())
					continue;
				for(Integer e : episodes.get(s)){
					JSONObject obj = new JSONObject();
					obj.put("season", s);
					obj.put("episode", e);
					array.put(obj);
				}
			}
			if(array.length() == 0)
				return;
			body.putOpt("episodes", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postJSONObject(trakt_url, body);
	}
	
	/**
	 * episode comes before season in the parameters. Sends a one-entry "episodes" array through
	 * PostJsonTask with no listener.
	 */
	public static void seenEpisodeAsync(boolean seen, Context context, TVObject tv, int episode, int season){
		if(context == null)
			return;
		String trakt_url = Trakt.USER_EPISODE_UNSEEN;
		if(seen)
			trakt_url = Trakt.USER_EPISODE_SEEN;
		JSONObject body = movieAccountBody(context, tv);
		try {
			JSONArray array = new JSONArray();
			JSONObject obj = new JSONObject();
			obj.put("season", season);
			obj.put("episode", episode);
			array.put(obj);
			body.putOpt("episodes", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new PostJsonTask(trakt_url, body).execute();
	}
	
	/**
	 * Credentials and title fields share one flat object, which is the layout the rating, comment,
	 * checkin and episode calls send.
	 */
	private static JSONObject movieAccountBody(Context context, TVObject mvItem) {
		JSONObject body = accountBody(context);
		body = putMovieBody(body, mvItem);
		return body;
	}

	private static JSONObject movieBody(TVObject mvItem) {
		JSONObject body = new JSONObject();
		body = putMovieBody(body, mvItem);
		return body;
	}

	/**
	 * Changes and returns the same object it is given. season and episode are written only when
	 * non-null, so a body for an item without them carries neither key.
	 */
	private static JSONObject putMovieBody(JSONObject body, TVObject mvItem) {
		try {
			body.put("title", mvItem.title);
			body.put("year", mvItem.year);
			body.put("imdb_id", mvItem.imdb_id);
			body.put("tvdb_id", mvItem.tvdb_id);
			body.put("tmdb_id", mvItem.tmdb_id);
			if(mvItem.season != null){
				body.put("season", mvItem.season);
			}
			if(mvItem.episode != null){
				body.put("episode", mvItem.episode);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}

	/**
	 * Credentials are read from Prefs on every call, so a changed login applies to the next
	 * request.
	 */
	private static JSONObject accountBody(Context context) {
		JSONObject body = new JSONObject();
		String user_name = Prefs.getTraktUser(context);
		String pwd = Prefs.getTraktPass(context);

		try {
			body.put("username", user_name);
			body.put("password", pwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}

	/** Either POST or UNPOST. Pass in the correct url **/
	public static String postAccountStats(String trakt_url, Context context,
			TVObject mvItem) {

		if (context == null)
			return null;
		JSONObject body = new JSONObject();
		String user_name = Prefs.getTraktUser(context);
		String pwd = Prefs.getTraktPass(context);

		try {
			body.put("username", user_name);
			body.put("password", pwd);
			JSONObject movie = new JSONObject();
			// There are two body layouts. Normally the title is wrapped in a one-element "shows"
			// or "movies" array. The exception is an item with a tvdb_id posted to exactly the
			// show library or show seen URL: its title fields go flat into the body and are posted
			// at once. For example, a show sent to BASE_TV + END_POST_WATCHLIST takes the wrapped
			// "shows" form.
			if (TextUtils.isEmpty(mvItem.tvdb_id)
					|| (!trakt_url
							.equals(Trakt.BASE_TV + Trakt.END_POST_LIBRARY)
					&& !trakt_url
							.equals(Trakt.BASE_TV + Trakt.END_POST_SEEN))) {
				movie.put("imdb_id", mvItem.imdb_id);
				movie.put("tvdb_id", mvItem.tvdb_id);
				movie.put("title", mvItem.title);
				movie.put("year", mvItem.year);
				// last_played is the current time in milliseconds since the epoch.
				long timestamp = System.currentTimeMillis();
				if (timestamp != 0) {
					movie.put("last_played", timestamp);
				}

				JSONArray movie_array = new JSONArray();
				movie_array.put(movie);

				if(!TextUtils.isEmpty(mvItem.tvdb_id)){
					body.put("shows", movie_array);
				} else {
					body.put("movies", movie_array);
				}
			} else {
				body.put("imdb_id", mvItem.imdb_id);
				body.put("tvdb_id", mvItem.tvdb_id);
				body.put("title", mvItem.title);
				body.put("year", mvItem.year);
				return postJSONObject(trakt_url, body);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return postJSONObject(trakt_url, body);
	}

	/**
	 * Positional arguments are the URL, username, raw password and an optional email. The password
	 * is replaced by its StringHelper.sha1Hash value before sending, and the email key is written
	 * only when a fourth argument exists.
	 */
	private static JSONObject accountPostResponse(String... args) {
		String trakt_url = args[0];
		String user_name = args[1];
		String pwd = StringHelper.sha1Hash(args[2]);
		String email = null;
		if (args.length > 3) {
			email = args[3];
		}
		JSONObject body = new JSONObject();
		try {
			body.put("username", user_name);
			body.put("password", pwd);
			if (args.length > 3)
				body.put("email", email);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A null or non-object reply ends in one of the catches below, leaving the result null.
		String strResponse = postJSONObject(trakt_url, body);
		JSONObject mObj = null;
		try {
			mObj = new JSONObject(strResponse);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e){
			e.printStackTrace();
		}
		return mObj;
	}

	/**
	 * The request runs on the calling thread, which Android forbids on the main thread, so UI code
	 * goes through PostJsonTask. Each call creates a new DefaultHttpClient. Returns the reply body
	 * decoded as UTF-8 whatever the HTTP status, or null on an encoding, parse or I/O failure.
	 */
	public static String postJSONObject(String trakt_url, JSONObject body) {
		String strResponse = null;
		HttpResponse httpResponse;
		try {
			HttpPost httpost = new HttpPost(trakt_url);
			StringEntity postEntity = new StringEntity(body.toString(), "UTF-8");
			postEntity.setContentType("application/json");
			httpost.setEntity(postEntity);
			HttpClient httpClient = new DefaultHttpClient();
			httpResponse = httpClient.execute(httpost);
			strResponse = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			Dr.i("Response: "+ strResponse);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strResponse;
	}

	/**
	 * Runs postJSONObject in doInBackground. The reply text is discarded, and only the optional
	 * listener learns that the post ended.
	 */
	private static class PostJsonTask extends AsyncTask<Void, Void, String> {

		JSONObject object;
		String url;
		ProgressBarListener progressBarListener;
		
		public PostJsonTask(String url, JSONObject object){
			this.url = url;
			this.object = object;
		}
		
		public PostJsonTask(String url, JSONObject object, ProgressBarListener listener){
			this.url = url;
			this.object = object;
			this.progressBarListener = listener;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			return postJSONObject(url, object);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only the three-argument constructor sets the listener, so posts from
			// seenEpisodeAsync finish without any callback.
			if(progressBarListener != null){
				progressBarListener.onComplete();
			}
		}
		
	}
	
}
