/*
 * Adds or removes a movie in an account list in the background; list and media type are fixed at
 * construction, the movie id and modify value come from execute, and the result string is only
 * logged.
 */
package com.talsalor.tmdb;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class TMDBMoviesPost extends AsyncTask<String, Void, String> {
    public static final String FAVORITE = "favorite";
    public static final String WATCHLIST = "movie_watchlist";
    public static final String MOVIE = "";

    private Context context;
    private String listType, mediaType;

    public TMDBMoviesPost(Context context, String listType, String mediaType) {
        this.context = context;
        this.listType = listType;
        this.mediaType = mediaType;
    }

    @Override
    protected String doInBackground(String... params) {
        // execute needs at least two strings, id first, then the modify value.
        String id = params[0];
        String modify = params[1];
        String isFavorited = TMDBUser.modifyMovies(listType, mediaType, id, modify, context);
        return isFavorited;
    }

    @Override
    protected void onPostExecute(String isFavorited) {
        super.onPostExecute(isFavorited);
        Log.w("Fav", "isFavorited " + isFavorited);
    }

}
