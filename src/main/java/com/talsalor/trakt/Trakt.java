/*
 * Builds Trakt API endpoint URLs as string constants and fetches JSON lists from them. Every
 * endpoint is BASE plus a resource path with API_KEY_TRAKT spliced in. GET endpoints that need an
 * id, username or query end in "/" or "?query=", so the caller appends that value, as getUserUrl
 * does with the stored user. getItemList downloads through DLJson with the short cache setting and
 * flattens the reply into a list of JSONObjects. image rewrites a picture URL to a sized variant.
 */
package com.talsalor.trakt;

import android.content.Context;

import com.talsalor.main.DLJson;
import com.talsalor.main.Prefs;
import com.talsalor.main.StringHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Trakt {

	public static final String API_KEY_TRAKT = "YOUR_TRAKT_API_KEY";
	public static final String STATUS_SUCCESS = "success";
	public static final String STATUS_FAIL = "failure";
	public static final String BASE = "https://api.trakt.tv/";
	/**
	 * Prefixes for per-title GET endpoints and for the END_POST_* suffixes; for example BASE_MOVIE
	 * + END_POST_CHECKIN gives the checkin URL that TraktAccount.postCheckin posts to.
	 */
	public static final String BASE_MOVIE = BASE + "movie/";
	public static final String BASE_TV = BASE + "show/";
	public static final String EXTENDED = "/extended";

	/** Movie and TV top level lists **/
	public static final String TRENDING_MOVIES = BASE + "movies/trending.json/" + API_KEY_TRAKT;
	public static final String TRENDING_SHOWS = BASE + "shows/trending.json/" + API_KEY_TRAKT;
	/**
	 * Summary, season and related URLs end in "/" so the caller appends a title id.
	 */
	public static final String MOVIE_SUMMARY = BASE_MOVIE + "summary.json/" + API_KEY_TRAKT + "/";
	public static final String TV_SUMMARY = BASE_TV + "summary.json/" + API_KEY_TRAKT + "/";
	public static final String TV_SEASON = BASE_TV + "season.json/" + API_KEY_TRAKT + "/";
	/**
	 * Ends with the query parameter name, so the search text is appended directly and has to be
	 * URL-encoded already.
	 */
	public static final String SEARCH_SHOWS = BASE + "search/shows.json/" + API_KEY_TRAKT + "?query=";

	public static final String CALENDAR_PREMIERE = BASE + "calendar/premieres.json/" + API_KEY_TRAKT;

	public static final String MOVIE_RELATED = BASE_MOVIE + "related.json/" + API_KEY_TRAKT + "/";
	public static final String SHOW_RELATED = BASE_TV + "related.json/" + API_KEY_TRAKT + "/";

	/** User specific  **/
	public static final String USER_END_WATCHLIST = "watchlist.json/" + API_KEY_TRAKT + "/";
	public static final String USER_END_WATCHED = "watched.json/" + API_KEY_TRAKT + "/";
	public static final String USER_END_COLLECTION = "collection.json/" + API_KEY_TRAKT + "/";
	public static final String USER_END_ALL = "all.json/" + API_KEY_TRAKT + "/";

	/**
	 * Full user-library URLs ending in "/" so getUserUrl can append the username.
	 */
	public static final String USER_MOVIES_WATCHLIST = BASE + "user/watchlist/movies.json/" + API_KEY_TRAKT + "/";
	public static final String USER_MOVIES_WATCHED = BASE + "user/library/movies/watched.json/" + API_KEY_TRAKT + "/";
	public static final String USER_MOVIES_COLLECTION = BASE + "user/library/movies/collection.json/" + API_KEY_TRAKT + "/";
	public static final String USER_MOVIES_ALL = BASE + "user/library/movies/all.json/" + API_KEY_TRAKT + "/";
	public static final String USER_MOVIES_RATINGS = BASE + "user/ratings/movies.json/" + API_KEY_TRAKT + "/";

	public static final String USER_SHOWS_WATCHLIST = BASE + "user/watchlist/shows.json/" + API_KEY_TRAKT + "/";
	public static final String USER_SHOWS_WATCHED = BASE + "user/library/shows/watched.json/" + API_KEY_TRAKT + "/";
	public static final String USER_SHOWS_COLLECTION = BASE + "user/library/shows/collection.json/" + API_KEY_TRAKT + "/";
	public static final String USER_SHOWS_ALL = BASE + "user/library/shows/all.json/" + API_KEY_TRAKT + "/";
	public static final String USER_SHOWS_RATINGS = BASE + "user/ratings/shows.json/" + API_KEY_TRAKT + "/";

	/**
	 * These have no trailing slash or .json part because TraktAccount posts episode bodies to the
	 * episode ones rather than appending anything to the path.
	 */
	public static final String USER_SEASON_SEEN = BASE + "show/season/seen/" + API_KEY_TRAKT + "";
	public static final String USER_EPISODE_SEEN = BASE + "show/episode/seen/" + API_KEY_TRAKT + "";
	public static final String USER_EPISODE_UNSEEN = BASE + "show/episode/unseen/" + API_KEY_TRAKT + "";

	public static final String USER_PROFILE = BASE + "user/profile.json/" + API_KEY_TRAKT + "/";
	public static final String USER_LISTS = BASE + "user/lists.json/" + API_KEY_TRAKT + "/";
	public static final String USER_PROGRESS_WATCHED = BASE + "user/progress/watched.json/" + API_KEY_TRAKT + "/";
	public static final String USER_LIST = BASE + "user/list.json/" + API_KEY_TRAKT + "/";

	/**
	 * List and account endpoints receive credentials in the POST body, so nothing is appended to
	 * them.
	 */
	public static final String LIST_DELETE = BASE + "lists/delete/" + API_KEY_TRAKT;
	public static final String LIST_NEW = BASE + "lists/add/" + API_KEY_TRAKT;
	public static final String LIST_ADD_ITEM = BASE + "lists/items/add/" + API_KEY_TRAKT;
	public static final String LIST_DELETE_ITEM = BASE + "lists/items/delete/" + API_KEY_TRAKT;

	public static final String ACCOUNT_CREATE = BASE + "account/create/" + API_KEY_TRAKT;
	public static final String ACCOUNT_TEST = BASE + "account/test/" + API_KEY_TRAKT;
	public static final String ACCOUNT_SETTINGS = BASE + "account/settings/" + API_KEY_TRAKT;

	public static final String USER_START_MOVIES = BASE + "user/library/movies/";
	public static final String USER_START_SHOWS = BASE + "user/library/shows/";

	/** POST to trakt api **/
	public static final String END_POST_SEEN = "seen/" + API_KEY_TRAKT;
	public static final String END_POST_UNSEEN = "unseen/" + API_KEY_TRAKT;
	public static final String END_POST_LIBRARY = "library/" + API_KEY_TRAKT;
	public static final String END_POST_UNLIBRARY = "unlibrary/" + API_KEY_TRAKT;
	public static final String END_POST_WATCHLIST = "watchlist/" + API_KEY_TRAKT;
	public static final String END_POST_UNWATCHLIST = "unwatchlist/" + API_KEY_TRAKT;
	public static final String END_POST_CHECKIN = "checkin/" + API_KEY_TRAKT;
	public static final String END_POST_UNCHECKIN = "cancelcheckin/" + API_KEY_TRAKT;
	
	/**
	 * COMMENT_* are POST targets, while COMMENTS_* are GET lists ending in "/" for a title id.
	 */
	public static final String COMMENT_MOVIE = BASE + "comment/movie/" + API_KEY_TRAKT;
	public static final String COMMENT_SHOW = BASE + "comment/show/" + API_KEY_TRAKT;
	public static final String COMMENT_EPISODE = BASE + "comment/episode/" + API_KEY_TRAKT;
	public static final String COMMENTS_MOVIE = BASE + "movie/comments.json/" + API_KEY_TRAKT+"/";
	public static final String COMMENTS_SHOW = BASE + "show/comments.json/" + API_KEY_TRAKT+"/";
	public static final String COMMENTS_EPISODE = BASE + "show/episode/comments.json/" + API_KEY_TRAKT+"/";
	
	public static final String RATE_SHOW = BASE + "rate/show/" + API_KEY_TRAKT;
	public static final String RATE_MOVIE = BASE + "rate/movie/" + API_KEY_TRAKT;
	public static final String RATE_EPISODE = BASE + "rate/episode/" + API_KEY_TRAKT;
	
	/**
	 * Size tags for image(), which inserts them just before ".jpg".
	 */
	public static final String IMAGE_POSTER_138 = "-138";
	public static final String IMAGE_FANART_218 = "-218";
	public static final String IMAGE_POSTER_300 = "-300";
	public static final String IMAGE_FANART_940 = "-940";
	
	/** Gets the url with the current trakt user appended to the end */
	public static String getUserUrl(Context mContext, String url) {
		// The username is read from Prefs on every call and passed through StringHelper.toUtf
		// before being appended to the given prefix.
		StringBuilder builder = new StringBuilder(url);
		builder.append(StringHelper.toUtf(Prefs.getTraktUser(mContext)));
		return builder.toString();
	}
	
	/**
	 * Expects a top-level JSON array. A JSONException or NullPointerException is caught, and the
	 * list collected so far is returned, so a failed download looks the same as an empty result.
	 * Non-object elements are added as null by optJSONObject.
	 */
	public static ArrayList<JSONObject> getItemList(String trakt_url, Context mContext) {
		DLJson mDL = new DLJson(trakt_url, mContext, DLJson.CACHE_SHORT);
		ArrayList<JSONObject> mArray = new ArrayList<JSONObject>();
		try {
			JSONArray array = new JSONArray(mDL.getJsonData());
			for (int i = 0; i < array.length(); i++) {
				mArray.add(array.optJSONObject(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e){
			e.printStackTrace();
		}
		return mArray;
	}

	/**
	 * Reads an object reply and takes the array stored under array_name. Entries with a "type" key
	 * plus a "movie" or "show" key are unwrapped to that nested object, with movie checked first;
	 * for example {"type":"movie","movie":{...}} becomes the inner object. Other entries are added
	 * unchanged.
	 */
	public static ArrayList<JSONObject> getItemList(String trakt_url, Context mContext, String array_name) {
		DLJson mDL = new DLJson(trakt_url, mContext, DLJson.CACHE_SHORT);
		ArrayList<JSONObject> mArray = new ArrayList<JSONObject>();
		try {
			JSONObject entry = new JSONObject(mDL.getJsonData());
			// optJSONArray returns null for a missing key, so array.length() throws and the catch
			// below returns an empty list.
			JSONArray array = entry.optJSONArray(array_name);
			for (int i = 0; i < array.length(); i++) {
				// A non-object element gives null here, and the has() call then throws, ending the
				// loop with only the entries read before it.
				JSONObject object = array.optJSONObject(i);
				if(object.has("type") && object.has("movie")){
					object = object.optJSONObject("movie");
				} else if(object.has("type") && object.has("show")){
					object = object.optJSONObject("show");
				}
				mArray.add(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e){
			e.printStackTrace();
		}
		return mArray;
	}
	
	/**
	 * String.replace rewrites every ".jpg", and a URL without one comes back unchanged; for
	 * example "poster.jpg" with IMAGE_POSTER_138 becomes "poster-138.jpg".
	 */
	public static String image(String url, String size){
		return url.replace(".jpg", size + ".jpg");
	}
}
