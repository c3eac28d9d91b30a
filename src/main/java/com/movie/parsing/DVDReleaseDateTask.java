/*
 * Runs the lookup off the main thread. An id starting with tt goes straight to OMDb; any other id
 * is first resolved to its IMDb id through the TMDB object. The OMDb DVD field is then converted
 * with the same pattern for input and output. The result, or null, reaches
 * ActivityRate.setDvdRelease on the main thread.
 */
package com.movie.parsing;

import android.os.AsyncTask;

import com.talsalor.main.ActivityRate;
import com.talsalor.main.StringHelper;

import org.json.JSONObject;

/**
 * Looks up the DVD date (OMDb "DVD", "dd MMM yyyy") of an IMDb id, or of a TMDB id through its
 * imdb_id, and hands it to the rate screen.
 */
public class DVDReleaseDateTask extends AsyncTask<String, Void, String> {

    private static final String DVD_FORMAT = "dd MMM yyyy";
    private final ActivityRate activity;

    public DVDReleaseDateTask(ActivityRate activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... params) {
        String id = params[0];
        WrapperMovie wrapper = new WrapperMovie(activity.getApplicationContext());
        if (id != null && !id.startsWith("tt")) {
            JSONObject movie = wrapper.getTheMovieDBObject(id);
            id = movie == null ? null : movie.optString("imdb_id");
        }
        if (!StringHelper.isValueNotEmpty(id))
            return null;
        JSONObject omdb = wrapper.getOMDBObject(id);
        // OMDb answers "N/A" when it has no date; only a real date passes
        return omdb == null ? null : StringHelper.convertDate(omdb.optString("DVD"), DVD_FORMAT, DVD_FORMAT);
    }

    @Override
    protected void onPostExecute(String dvd) {
        super.onPostExecute(dvd);
        // Skips the update when the screen is closing, since the task can outlive it.
        if (!activity.isFinishing())
            activity.setDvdRelease(dvd);
    }
}
