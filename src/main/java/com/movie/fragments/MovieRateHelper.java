/*
 * Wires the rating, favorite, watchlist and list controls of a movie or show detail view to
 * whichever account the user has signed in with. showOrHideRate picks the visible control group
 * from the stored Trakt user and MDB session id, and the Trakt user wins when both exist.
 * setAccount later inspects the loaded JSON and routes to setupTrakt, setupNotFound or setMDBInfo,
 * which seed the widgets from that JSON and attach listeners. Ratings go through RateMovieDialog,
 * whose callback either restores or commits the bar value. Favorites, watchlist and Trakt toggles
 * post in the background and use each widget's selected flag as the record of account state.
 */
package com.movie.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidhelper.Dr;
import com.talsalor.dialogs.AddToList;
import com.talsalor.dialogs.CheckinDialog;
import com.talsalor.dialogs.RateMovieDialog;
import com.talsalor.main.AAHelper;
import com.talsalor.main.Prefs;
import com.talsalor.main.Toasts;
import com.talsalor.movieroll.R;
import com.talsalor.tmdb.TMDBMoviesPost;
import com.talsalor.trakt.TVObject;
import com.talsalor.trakt.TraktAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers with no fields; each listener keeps its widgets and running values in
 * its own closure, so nothing is shared between calls except the views passed in.
 */
public class MovieRateHelper {
    /**
     * Checks the Trakt user before the MDB session, so a user signed in to both services sees only
     * the Trakt controls.
     */
    public static void showOrHideRate(View v, Activity activity, String movieId) {
        if (Prefs.getTraktUser(activity.getApplicationContext()) != null) {
            v.findViewById(R.id.mdbControls).setVisibility(View.GONE);
            v.findViewById(R.id.traktControls).setVisibility(View.VISIBLE);
        } else if (Prefs.getMdbSessionId(activity.getApplicationContext()) != null) {
            v.findViewById(R.id.mdbControls).setVisibility(View.VISIBLE);
            v.findViewById(R.id.traktControls).setVisibility(View.GONE);
        } else {
            // With no account at all, the rating controls are hidden; the details stay.
            Dr.e("setAccount");
            v.findViewById(R.id.mdbControls).setVisibility(View.GONE);
            v.findViewById(R.id.traktControls).setVisibility(View.GONE);
            // Only this branch hides the rating bar; the other two leave its visibility as the
            // layout set it.
            v.findViewById(R.id.ratingBar).setVisibility(View.GONE);
        }
    }

    /**
     * Routes to one setup path. The Trakt path needs an object type of 6 or 7 from
     * AAHelper.objectCheck plus a stored Trakt user, and inside it a missing rating_advanced key
     * sends the view to the not-found handlers. Otherwise the MDB path runs only when a session id
     * exists and the JSON carries account_states; if neither matches, no listeners are attached.
     */
    public static void setAccount(View v, Activity activity, Bundle args, JSONObject rate) {
        Dr.e("TRAKT " + Prefs.getTraktUser(activity.getApplicationContext()));
        Dr.e("MDB " + Prefs.getMdbSessionId(activity.getApplicationContext()));
        int objectType = AAHelper.objectCheck(rate);
        Dr.e("objectType " + objectType);
        Dr.e("objectType " + rate);
        // For example, a type of 8 with both accounts stored skips this branch and falls through
        // to the MDB check.
        if ((objectType == 7 || objectType == 6) && Prefs.getTraktUser(activity.getApplicationContext()) != null) {
            if (rate.has("rating_advanced")) {
                setupTrakt(v, activity, args, rate);
            } else {
                setupNotFound(activity.getApplicationContext(), v);
            }
        } else if (Prefs.getMdbSessionId(activity.getApplicationContext()) != null && rate.has("account_states")) {
            setMDBInfo(v, activity, rate);
        }
    }

    /**
     * Keeps the Trakt controls visible but makes every one of them show the same not-found toast
     * instead of acting.
     */
    private static void setupNotFound(final Context context, View v) {
        TextView traktSeen = (TextView) v.findViewById(R.id.traktSeen);
        TextView traktCheckin = (TextView) v.findViewById(R.id.traktCheckin);
        TextView traktCollection = (TextView) v.findViewById(R.id.traktCollection);
        TextView traktWatchlist = (TextView) v.findViewById(R.id.traktWatchlist);
        TextView traktList = (TextView) v.findViewById(R.id.traktList);
        final RatingBar progressBar = (RatingBar) v.findViewById(R.id.ratingBar);

        View.OnClickListener buttonsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toasts.show(context, context.getString(R.string.trakt_account_movie_notfound));
            }
        };

        progressBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only user drags are undone: resetting the progress to 0 fires this listener
                // again with fromUser false, and this check ignores it, so no second toast
                // appears.
                if (fromUser) {
                    progressBar.setProgress(0);
                    Toasts.show(context, context.getString(R.string.trakt_account_movie_notfound));
                }
            }
        });

        traktSeen.setOnClickListener(buttonsListener);
        traktCollection.setOnClickListener(buttonsListener);
        traktList.setOnClickListener(buttonsListener);
        traktWatchlist.setOnClickListener(buttonsListener);
        traktCheckin.setOnClickListener(buttonsListener);
    }

    /**
     * Reads account_states into the rating bar, heart and eye icons, then attaches listeners whose
     * posts use the id taken from the JSON rather than from the fragment arguments.
     */
    private static void setMDBInfo(View v, final Activity activity, JSONObject rate) {
        Dr.i("MDB rate " + rate);
        final RatingBar progressBar = (RatingBar) v.findViewById(R.id.ratingBar);
        LinearLayout addToList = (LinearLayout) v.findViewById(R.id.addtolist);
        View favorite = v.findViewById(R.id.favorite);
        View watch = v.findViewById(R.id.watch);
        final ImageView star = (ImageView) v.findViewById(R.id.star);
        final ImageView eye = (ImageView) v.findViewById(R.id.eye);

        if (rate.has("account_states")) {
            // Held in an array so the rating listener can update it
            final int[] currentRating = {0};
            JSONObject acc = rate.optJSONObject("account_states");
            if (acc.optJSONObject("rated") != null) {
                // The rated value is parsed as a float and truncated, so "7.5" becomes 7; when
                // rated is not an object, the bar keeps its layout value and the committed rating
                // stays 0.
                currentRating[0] = (int) Float.parseFloat(acc.optJSONObject("rated").optString("value"));
                progressBar.setProgress(currentRating[0]);
            }
            boolean isFavorited = acc.optBoolean("favorite");
            boolean inWatchlist = acc.optBoolean("watchlist");
            if (isFavorited) {
                star.setImageResource(R.drawable.heart);
                star.setSelected(true);
            }
            if (inWatchlist) {
                eye.setImageResource(R.drawable.watched);
                eye.setSelected(true);
            }

            final String movieId = rate.optString("id");

            // A rate of -1 is treated as a cancel and puts the bar back to the last committed
            // rating. Any other value is truncated, shown and remembered, so 6.0 sets progress 6
            // and becomes the value a later cancel returns to.
            final RateMovieDialog.RateListener listener = new RateMovieDialog.RateListener() {
                @Override
                public void onRate(float rate) {
                    if (rate == -1) {
                        progressBar.setProgress(currentRating[0]);
                    } else {
                        progressBar.setProgress((int) rate);
                        currentRating[0] = (int) rate;
                    }
                }
            };

            int objectType = AAHelper.objectCheck(rate);
            // Only object type 8 posts as tv; every other type, including 6 and 7, posts as movie.
            final String type = objectType == 8 ? "tv" : "movie";

            progressBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // fromUser filters out the setProgress calls made above and in the dialog
                    // callback, so only a drag by the user opens the dialog.
                    if (fromUser) {
                        RateMovieDialog.show(type, rating, movieId, activity, listener);
                    }
                }
            });

            // The star's selected flag is seeded from account_states and flipped here as soon as
            // the post is started, without waiting for its result; the next click reads it to
            // choose between "true" and "false".
            favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!star.isSelected()) {
                        // The bounce plays only when turning the favorite on; turning it off just
                        // swaps the icon.
                        Animation bounce = AnimationUtils.loadAnimation(activity.getApplicationContext().getApplicationContext(),
                                R.anim.bounce);
                        star.startAnimation(bounce);
                        star.setImageResource(R.drawable.heart);
                        new TMDBMoviesPost(activity.getApplicationContext(), "favorite", type).execute(movieId, "true");
                        star.setSelected(true);
                    } else {
                        star.setImageResource(R.drawable.heart_w);
                        new TMDBMoviesPost(activity.getApplicationContext(), "favorite", type).execute(movieId, "false");
                        star.setSelected(false);
                    }
                }
            });

            watch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!eye.isSelected()) {
                        Animation bounce = AnimationUtils.loadAnimation(activity.getApplicationContext().getApplicationContext(),
                                R.anim.bounce);
                        eye.startAnimation(bounce);
                        eye.setImageResource(R.drawable.watched);
                        // The same movie_watchlist action name is sent for both tv and movie; only
                        // the type argument differs.
                        new TMDBMoviesPost(activity.getApplicationContext(), "movie_watchlist", type).execute(movieId, "true");
                        eye.setSelected(true);
                    } else {
                        eye.setImageResource(R.drawable.watch);
                        new TMDBMoviesPost(activity.getApplicationContext(), "movie_watchlist", type).execute(movieId, "false");
                        eye.setSelected(false);
                    }
                }
            });

            addToList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AddToList(activity, movieId).MdbLists();
                }
            });
        }
    }

    /**
     * Builds one TVObject from the JSON's title, year and ids, shared by every Trakt action.
     * movieId comes from the fragment arguments and is passed only to the rating dialog.
     */
    private static void setupTrakt(View v, final Activity activity, final Bundle args, final JSONObject rate) {
        final RatingBar ratingBar = (RatingBar) v.findViewById(R.id.ratingBar);
        // Step size 1 keeps the bar on whole values, matching the integer rating_advanced it is
        // seeded with.
        ratingBar.setStepSize(1);
        TextView traktSeen = (TextView) v.findViewById(R.id.traktSeen);
        TextView traktCheckin = (TextView) v.findViewById(R.id.traktCheckin);
        TextView traktCollection = (TextView) v.findViewById(R.id.traktCollection);
        TextView traktWatchlist = (TextView) v.findViewById(R.id.traktWatchlist);
        TextView traktList = (TextView) v.findViewById(R.id.traktList);

        String title = rate.optString("title");
        String year = rate.optString("year");
        String tvdb_id = rate.optString("tvdb_id");
        String imdb_id = rate.optString("imdb_id");
        String tmdb_id = rate.optString("tmdb_id");

        Dr.e("TV t" + title);
        final String movieId = args.getString("id");
        final TVObject tvObject = new TVObject(title, year, imdb_id, tvdb_id, tmdb_id);

        View.OnClickListener buttonsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seen, collection and watchlist send the add endpoint when the view is not
                // selected and the matching removal endpoint when it is; the view itself is
                // flipped only later, by TraktPostTask once a reply arrives.
                switch (v.getId()) {
                    case R.id.traktSeen:
                        if (!v.isSelected()) {
                            new TraktPostTask("seen/YOUR_TRAKT_API_KEY", v, activity, tvObject, args).execute();
                        } else {
                            new TraktPostTask("unseen/YOUR_TRAKT_API_KEY", v, activity, tvObject, args).execute();
                        }
                        break;
                    case R.id.traktCollection:
                        if (!v.isSelected()) {
                            new TraktPostTask("library/YOUR_TRAKT_API_KEY", v, activity, tvObject, args).execute();
                        } else {
                            new TraktPostTask("unlibrary/YOUR_TRAKT_API_KEY", v, activity, tvObject, args).execute();
                        }
                        break;
                    case R.id.traktWatchlist:
                        if (!v.isSelected()) {
                            new TraktPostTask("watchlist/YOUR_TRAKT_API_KEY", v, activity, tvObject, args).execute();
                        } else {
                            new TraktPostTask("unwatchlist/YOUR_TRAKT_API_KEY", v, activity, tvObject, args).execute();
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

        // optInt yields 0 when rating_advanced is not a number, although setAccount routes here
        // only when the key exists.
        final int[] currentRating = {rate.optInt("rating_advanced")};
        final RateMovieDialog.RateListener listener = new RateMovieDialog.RateListener() {
            @Override
            public void onRate(float rate) {
                if (rate == -1) {
                    ratingBar.setProgress(currentRating[0]);
                } else {
                    ratingBar.setProgress((int) rate);
                    currentRating[0] = (int) rate;
                }
            }
        };

        // Seeding the bar before the change listener is attached keeps this initial value from
        // opening the rating dialog.
        ratingBar.setRating(currentRating[0]);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (fromUser) {
                    RateMovieDialog.show(rating, movieId, activity, tvObject, listener);
                }
            }
        });

        // These flags decide which endpoint the first click on each button sends.
        traktSeen.setSelected(rate.optBoolean("watched"));
        traktWatchlist.setSelected(rate.optBoolean("in_watchlist"));
        traktCollection.setSelected(rate.optBoolean("in_collection"));
    }

    /**
     * Posts one Trakt action off the main thread and, when the reply's status is not failure,
     * toggles the selected state of the button that started it.
     */
    private static class TraktPostTask extends AsyncTask<Void, Void, String> {
        private final View view;
        private Activity activity;
        private TVObject tvObject;
        private String url;

        /**
         * The base path is movie/ unless the call argument equals the given API root, in which
         * case it is show/; the endpoint is then appended, so a show call yields the show/ base
         * followed by endPost. The call key must be present in args, because equals is invoked on
         * it.
         */
        public TraktPostTask(String endPost, View view, Activity activity, TVObject tvObject, Bundle args) {
            this.view = view;
            this.activity = activity;
            this.tvObject = tvObject;
            url = "https://api.trakt.tv/movie/";
            if (args.getString("call").equals("http://api.trakt.tv/")) {
                url = "https://api.trakt.tv/show/";
            }
            url = url + endPost;
        }

        @Override
        protected String doInBackground(Void... params) {
            Dr.i("TV " + tvObject.tvdb_id);
            Dr.i("TV " + tvObject.title);
            Dr.i("TV " + tvObject);
            // Runs on a background thread; only the URL, the application context and the TVObject
            // are used, and the returned string is handed to onPostExecute.
            return TraktAccount.postAccountStats(url, activity.getApplicationContext(), tvObject);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // posted starts as failure, so a reply that cannot be parsed as JSON leaves the button
            // unchanged.
            String posted = "failure";
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("error")) {
                    json.optString("error", "error");
                } else {
                    json.optString("message", "error");
                }
                // A reply without a status field yields an empty string, which is not failure and
                // so still toggles the button.
                posted = json.optString("status");
                if (json.optString("status").equals("success")) {
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Any status other than "failure" toggles the button state
            if (!posted.equals("failure")) {
                // Toggling rather than setting keeps the view in step with the add or remove
                // choice the click listener made from this same selected flag.
                if (view.isSelected()) {
                    view.setSelected(false);
                } else {
                    view.setSelected(true);
                }
            }
        }
    }
}
