/*
 * Sends the user's rating for a media item in the background, then calls an optional listener on
 * the UI thread.
 */
package com.talsalor.tmdb;

import android.content.Context;
import android.os.AsyncTask;

import com.movie.interfaces.ProgressBarListener;

public class MdbRateMovieTask extends AsyncTask<String, Void, Void> {
    private Context context;
    private ProgressBarListener listener;
    private String id, mediaType;
    private float rating;

    public MdbRateMovieTask(String mediaType, String id, float rating, Context context, ProgressBarListener listener) {
        this.context = context;
        this.listener = listener;
        this.id = id;
        this.rating = rating;
        this.mediaType = mediaType;
    }

    @Override
    protected Void doInBackground(String... params) {
        // Any exception is swallowed, so onComplete fires whether or not the rating was stored;
        // arguments passed to execute are ignored.
        try {
            TMDBUser.rateMovie(mediaType, id, rating, context);
        } catch (Exception e) {
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (listener != null)
            listener.onComplete();
    }
}
