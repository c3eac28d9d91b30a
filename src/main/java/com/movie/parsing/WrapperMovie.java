/*
 * Downloads one title's details from TMDB, Trakt or OMDb and returns the parsed JSON, or null when
 * the request or parse fails. Each public getter passes an id and a source constant to
 * createObject. createObject's switch builds that source's URL and calls requestObject, which
 * downloads through DLJson and parses the text. TMDB results get a space-separated genres_list
 * added, and TV results also get movie-style title and release_date keys. The title search keeps
 * the encoded title and a retry flag as instance state that createObject reads for its fallback
 * search.
 */
package com.movie.parsing;

import android.content.Context;

import com.androidhelper.Dr;
import com.talsalor.dialogs.LanguageChooser;
import com.talsalor.main.DLJson;
import com.talsalor.main.Prefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WrapperMovie {

    /**
     * Source selectors for createObject; OMDB takes an id, while OMDB_NO_ID takes a title followed
     * by "&y=" and a year.
     */
    public static final int
            MOVIEDB = 0,
            OMDB = 1,
            OMDB_NO_ID = 2,
            MOVIEDB_TV = 3,
            TRAKT_TV = 4,
            TRAKT_MOVIE = 5;

    private final Context context;
    /**
     * Built once per instance, so the language suffix is the one in effect when the object was
     * created.
     */
    private final String urlAppend = "&append_to_response=credits,external_ids,account_states,keywords,images&include_image_language=en,null" + LanguageChooser.getLanguageAppend();
    /**
     * Set on the first title search that finds nothing and never cleared, so each instance makes
     * at most one fallback search.
     */
    private boolean searchWithoutYear = false;
    /**
     * URL-encoded title without the year, kept for the fallback search in createObject.
     */
    private String title;

    public WrapperMovie(Context context) {
        this.context = context;
    }

    private String setupRootDir(Context context) {
        Context appContext = context.getApplicationContext();
        String dir = null;
        if (appContext != null) {
            dir = appContext.getCacheDir().getAbsolutePath();
            File file = new File(dir);
            if (!file.exists())
                file.mkdirs();
        }
        return dir;
    }

    public JSONObject getTheMovieDBObject(String id) {

        JSONObject object = createObject(id, MOVIEDB);

        return object;
    }

    public JSONObject getMdbTVObject(String id) {

        JSONObject object = createObject(id, MOVIEDB_TV);

        return object;
    }

    public JSONObject getTraktTV(String id) {

        JSONObject object = createObject(id, TRAKT_TV);

        return object;
    }

    public JSONObject getTraktMovie(String id) {

        JSONObject object = createObject(id, TRAKT_MOVIE);

        return object;
    }

    public JSONObject getOMDBObject(String id) {

        JSONObject object = createObject(id, OMDB);

        return object;
    }

    public JSONObject getOMDBObjectByTitle(String title, String year) {

        try {
            // URLEncoder turns "Star Wars" into "Star+Wars"; with year 1977 the id becomes
            // "Star+Wars&y=1977", which is placed after "t=" in the OMDb URL.
            title = URLEncoder.encode(title, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        this.title = title;
        String id = title + "&y=" + year;
        JSONObject object = createObject(id, OMDB_NO_ID);

        return object;
    }

    /**
     * Returns null when the download or parse fails, or for TV when an id containing "tt" has no
     * match.
     */
    private JSONObject createObject(String id, int param) {

        Dr.e("SOURCE " + param);
        JSONObject object = null;
        boolean cached = false;
        if (cached) {
            FileInputStream fin = null;
            String data = null;
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(fin, "UTF-8"), 8000);
                StringBuilder sb = new StringBuilder();
                while (true) {
                    String line = reader.readLine();
                    if (line == null)
                        break;
                    sb.append(line).append("\n");
                }
                fin.close();
                data = sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                object = new JSONObject(data);
            } catch (JSONException | NullPointerException e) {
            }
        } else
            switch (param) {

                case WrapperMovie.MOVIEDB:
                    // The session parameter is appended last, after the extras in urlAppend.
                    String request = "https://api.themoviedb.org/3/movie/" + id + "?" + "api_key=YOUR_TMDB_API_KEY" + urlAppend + Prefs.appendSessionParam(context);
                    Dr.e(request);
                    Dr.e(Prefs.appendSessionParam(context));
                    object = requestObject(request, DLJson.TMDB_AUTH);

                    // fast fix for rare themoviedb.org response
                    try {
                        // Any failure here, including a null object, is ignored, and the object is
                        // returned as it is.
                        JSONArray genresArray = object.getJSONArray("genres");
                        String genres = "";
                        // Genres [Drama, Crime] give "Drama Crime " with a trailing space.
                        for (int i = 0; i < genresArray.length(); i++)
                            genres += genresArray.optJSONObject(i).optString("name") + " ";

                        putStringIntoJson(object, "genres_list", genres);
                    } catch (JSONException ignored) {
                    } catch (NullPointerException ignored) {
                    }
                    break;

                case WrapperMovie.MOVIEDB_TV:
                    // an imdb id is first resolved to the themoviedb tv id
                    String imdbId = null;
                    // Any id containing "tt" is looked up as an IMDb id, and only the first TV
                    // match is used.
                    if (id != null && id.contains("tt")) {
                        imdbId = id;
                        String url = "https://api.themoviedb.org/3/find/" + id + "?" + "external_source=imdb_id&" + "api_key=YOUR_TMDB_API_KEY";
                        JSONObject result = requestObject(url);
                        JSONArray foundedIds = result == null ? null : result.optJSONArray("tv_results");
                        // With no match, the break leaves object null.
                        if (foundedIds == null || foundedIds.length() == 0)
                            break;
                        id = foundedIds.optJSONObject(0).optString("id");
                    }

                    request = "https://api.themoviedb.org/3/tv/" + id + "?" + "api_key=YOUR_TMDB_API_KEY" + urlAppend + Prefs.appendSessionParam(context);
                    Dr.e(request);
                    Dr.e(Prefs.appendSessionParam(context));
                    object = requestObject(request, DLJson.TMDB_AUTH);
                    try {
                        // putOpt stores empty strings too, so title becomes "" when name is
                        // missing.
                        object.putOpt("title", object.optString("name"));
                        object.putOpt("release_date", object.optString("first_air_date"));
                        // optString on an array gives its JSON text, so ["US"] is stored as that
                        // bracketed string.
                        object.putOpt("production_countries", object.optString("origin_country"));

                        // Puts back the IMDb id that was used for the lookup.
                        if (imdbId != null)
                            object.putOpt("imdb_id", imdbId);

                        JSONArray genresArray = object.getJSONArray("genres");
                        String genres = "";
                        for (int i = 0; i < genresArray.length(); i++)
                            genres += genresArray.optJSONObject(i).optString("name") + " ";

                        putStringIntoJson(object, "genres_list", genres);
                    } catch (JSONException ignored) {
                    } catch (NullPointerException ignored) {
                    }

                    break;

                case WrapperMovie.TRAKT_TV:
                    String url = "https://api.trakt.tv/show/summary.json/" + "YOUR_TRAKT_API_KEY/" + id + "/extended";
                    // Trakt results get no genres_list and no renamed keys.
                    object = requestObject(url, DLJson.TRAKT_AUTH);
                    break;

                case WrapperMovie.TRAKT_MOVIE:
                    url = "https://api.trakt.tv/movie/summary.json/" + "YOUR_TRAKT_API_KEY/" + id;
                    object = requestObject(url, DLJson.TRAKT_AUTH);
                    break;

                case WrapperMovie.OMDB:
                    String req = String.format("https://www.omdbapi.com/?i=%s&tomatoes=true", id);

                    object = requestObject(req);

                    break;

                case WrapperMovie.OMDB_NO_ID:
                    req = String.format("https://www.omdbapi.com/?t=%s&tomatoes=true", id);

                    object = requestObject(req);

                    // retry once by title only when nothing was found with the year
                    if (object != null && !searchWithoutYear && object.optString("Response").equals("False")) {
                        searchWithoutYear = true;
                        // The stored title has no year, and the flag set above stops further
                        // recursion.
                        object = createObject(title, OMDB_NO_ID);
                    }
                    break;
            }
        return object;
    }

    private JSONObject requestObject(String request) {

        // Mode 0 is used for the OMDb requests and the TMDB find lookup.
        return requestObject(request, 0);

    }

    private JSONObject requestObject(String request, int param) {
        JSONObject object = null;

        try {
            DLJson dl = new DLJson(request, context, param);
            // A null or non-JSON download is caught here and yields null.
            object = new JSONObject(dl.getJsonData());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return object;
    }

    private void putStringIntoJson(JSONObject object, String key, String value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
