/*
 * Shows a rating dialog with a star bar and a text view showing the value to at most one decimal.
 * It reports the chosen value to a RateListener and posts it to TMDB and Trakt when the user has
 * the matching stored login. Both public overloads lead into one private show: one passes a media
 * type with no TV object, the other a TV object with no media type.
 */
package com.talsalor.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidhelper.Dr;
import com.welratec.dialog.WelratecDialogBuilder;
import com.talsalor.main.Prefs;
import com.talsalor.movieroll.R;
import com.talsalor.tmdb.TMDBUser;
import com.talsalor.trakt.TVObject;
import com.talsalor.trakt.TraktAccount;

import java.text.DecimalFormat;

public class RateMovieDialog {

    /**
     * Movie or media-type path: tvObject is null, so Trakt gets a TVObject built from the id
     * alone.
     */
    public static void show(String mediaType, float rating, String id, Activity activity, RateListener listener) {
        show(mediaType, rating, id, activity, null, listener);
    }

    /**
     * TV-object path: mediaType is null and Trakt gets the given TVObject.
     */
    public static void show(float rating, String id, Activity activity, TVObject tvObject, RateListener listener) {
        show(null, rating, id, activity, tvObject, listener);
    }

    private static void show(String mediaType, float rating, String id, Activity activity, TVObject tvObject, RateListener listener) {
        View customView = View.inflate(activity.getApplicationContext(), R.layout.dialog_rate, null);
        final TextView ratingText = (TextView) customView.findViewById(R.id.rating);
        RatingBar ratingBar = (RatingBar) customView.findViewById(R.id.ratingBar);
        // "#.#" keeps at most one decimal and drops a trailing zero, so 3.5 shows "3.5" and 4.0
        // shows "4".
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        String ratingToPost = decimalFormat.format(rating);
        ratingText.setText(ratingToPost);
        ratingBar.setRating(rating);
        // A one-element array lets the anonymous listeners change the value while the variable
        // stays final. It holds the latest bar value, or the starting rating if the bar is never
        // touched.
        final float[] ratingChange = {rating};
        Dr.e("RATE " + rating);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float ratingCh, boolean fromUser) {
                DecimalFormat decimalFormat = new DecimalFormat("#.#");
                String ratingToPost = decimalFormat.format(ratingCh);
                ratingText.setText(ratingToPost);
                ratingChange[0] = ratingCh;
                Dr.e("RATECH " + ratingChange[0]);
            }
        });
        final WelratecDialogBuilder welratecDialogBuilder = new WelratecDialogBuilder(activity)
                .setTitleColor("#FFFFFF")
                .setDividerColor("#FA54FC")
                .setCustomView(customView);
        welratecDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling reports -1, so the caller can tell that no rating was chosen.
                listener.onRate(-1);
            }
        }).setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Dr.e("RATECHXXX " + ratingChange[0]);
                // The listener hears the new value before either background post starts.
                listener.onRate(ratingChange[0]);
                // TMDB is posted to only when a session id is stored; on the TV-object path,
                // mediaType is null here.
                if (Prefs.getMdbSessionId(activity.getApplicationContext()) != null) {
                    TMDBUser.rateMovieAsync(mediaType, id, ratingChange[0], activity.getApplicationContext(), null);
                }
                if (Prefs.getTraktUser(activity.getApplicationContext())!=null && (tvObject != null || !"tv".equals(mediaType))) {
                    // On the movie path the item is the movie named by its TMDB id alone; a TMDB
                    // show id names no Trakt show, so a "tv" rating goes to TMDB only.
                    TraktAccount.postRatingAsync(activity.getApplicationContext(), null,
                            tvObject != null ? tvObject : new TVObject("", "", "", "", id), ratingChange[0]);
                }
            }
        });
        // Nothing is posted until OK is pressed; cancelling only notifies the listener.
        welratecDialogBuilder.show();
    }

    public interface RateListener {
        void onRate(float rating);
    }
}
