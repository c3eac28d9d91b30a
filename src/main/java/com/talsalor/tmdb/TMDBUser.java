/*
 * Builds account requests from Conf's base URL, a path and auth's query string, then passes them
 * with an optional JSON body to send. send executes the request and reduces the answer to a status
 * code. Each public method reports that code differently: rateMovie updates a local cache,
 * modifyMovies and itemToList return it as text, and the list calls discard it.
 */
package com.talsalor.tmdb;

import android.content.Context;

import com.androidhelper.Dr;
import com.androidhelper.IO;
import com.movie.interfaces.ProgressBarListener;
import com.talsalor.main.Conf;
import com.talsalor.main.Prefs;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes to the TMDB account of the stored session (Prefs). Every call blocks, so callers run them
 * off the UI thread.
 */
public class TMDBUser {
    private static final String BASE = Conf.BASE_MDB_BASE;
    /**
     * The {movie id: rating} map MovieAdapter reads for its rating badges.
     */
    private static final String RATED_CACHE = "rated_movies";

    private static String auth(Context c) {
        // Conf.API_KEY_MDB forms the first part of the query as it stands, followed by the session
        // id stored in Prefs.
        return "?" + Conf.API_KEY_MDB + "&session_id=" + Prefs.getMdbSessionId(c);
    }

    /**
     * TMDB ids go out as numbers.
     */
    private static Object mediaId(String id) {
        // A numeric id such as "550" goes out as the number 550. Anything that does not parse
        // stays a string.
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return id;
        }
    }

    private static boolean isTv(String mediaType) {
        return "tv".equals(mediaType);
    }

    /**
     * Sends the request with the body as JSON and returns the HTTP status, 0 when nothing answered.
     * (TraktAccount.postJSONObject returns only the body and cannot DELETE.)
     */
    private static int send(HttpRequestBase request, JSONObject body) {
        try {
            // Only a non-null body is attached. The cast means a body must come with a POST or
            // another entity-enclosing request; removeList's DELETE passes null.
            if (body != null) {
                StringEntity entity = new StringEntity(body.toString(), "UTF-8");
                entity.setContentType("application/json");
                ((HttpEntityEnclosingRequestBase) request).setEntity(entity);
            }
            // A new client is made for every call. The response body is read as text here and
            // never returned, so callers see only the status.
            HttpResponse response = new DefaultHttpClient().execute(request);
            if (response.getEntity() != null)
                Dr.i("Response: " + EntityUtils.toString(response.getEntity(), "UTF-8"));
            return response.getStatusLine().getStatusCode();
        } catch (IOException e) {
            e.printStackTrace();
            // 0 marks a failure to get any answer and cannot be confused with an HTTP status.
            return 0;
        }
    }

    public static void rateMovieAsync(String mediaType, String id, float rating, Context c, ProgressBarListener l) {
        // The listener goes to MdbRateMovieTask along with the rating arguments.
        new MdbRateMovieTask(mediaType, id, rating, c, l).execute();
    }

    /**
     * An empty or null mediaType rates a movie. A movie rating that was accepted also goes into the
     * rated_movies cache.
     */
    public static void rateMovie(String mediaType, String id, float rating, Context c) throws JSONException {
        // Any mediaType other than "tv" uses the movie path, for example movie/550/rating.
        String url = BASE + (isTv(mediaType) ? "tv/" : "movie/") + id + "/rating" + auth(c);
        int code = send(new HttpPost(url), new JSONObject().put("value", rating));
        // code / 100 == 2 accepts any 2xx, such as 201. A 0 or a 4xx fails the check. TV ratings
        // are sent but never cached.
        if (code / 100 == 2 && !isTv(mediaType)) {
            JSONObject rated = new JSONObject();
            try {
                // The cache is a JSON object keyed by id. If reading or parsing it fails, the
                // empty object is kept, so the first rating starts the cache.
                rated = new JSONObject(IO.readCacheData(c, RATED_CACHE));
            } catch (JSONException | NullPointerException e) {
                // no cache yet
            }
            // put replaces an earlier rating under the same id, so rating 550 a second time still
            // leaves one entry for 550.
            IO.writeCacheData(c, RATED_CACHE, rated.put(id, rating).toString());
        }
    }

    /**
     * listType is "favorite" or "movie_watchlist", modify "true" or "false". Returns the HTTP
     * status, null when nothing answered.
     */
    public static String modifyMovies(String listType, String mediaType, String id, String modify, Context c) {
        // Any listType other than "favorite" maps to watchlist. That word is used both as the path
        // segment and as the body key.
        String list = listType.equals("favorite") ? "favorite" : "watchlist";
        try {
            // parseBoolean is true only for "true", ignoring case. Any other text, null included,
            // sends false, which removes the item.
            JSONObject body = new JSONObject().put("media_type", isTv(mediaType) ? "tv" : "movie")
                    .put("media_id", mediaId(id)).put(list, Boolean.parseBoolean(modify));
            int code = send(new HttpPost(BASE + "account/" + Prefs.getMdbAccountId(c) + "/" + list + auth(c)), body);
            return code == 0 ? null : String.valueOf(code);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Adds (add true) or removes the movie. Returns the HTTP status on success, "401" when the
     * session is refused and "failure" otherwise.
     */
    public static String itemToList(Context c, String listId, String movieId, boolean add) {
        try {
            String url = BASE + "list/" + listId + (add ? "/add_item" : "/remove_item") + auth(c);
            int code = send(new HttpPost(url), new JSONObject().put("media_id", mediaId(movieId)));
            // A failed send (0) and statuses such as 404 or 500 all collapse into "failure".
            return code == 401 || code / 100 == 2 ? String.valueOf(code) : "failure";
        } catch (JSONException e) {
            return "failure";
        }
    }

    public static void removeList(Context c, String listId) {
        // The status is discarded, so the caller gets no outcome for the delete.
        send(new HttpDelete(BASE + "list/" + listId + auth(c)), null);
    }

    public static void createList(Context c, String name, String description) {
        try {
            // Posts to list with no id. Name and description are sent as given, and the status is
            // discarded.
            send(new HttpPost(BASE + "list" + auth(c)), new JSONObject().put("name", name).put("description", description));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
