/*
 * Shows a rating dialog with a bar preset to the given rating and a label that follows the bar as
 * it moves. Pressing OK posts the bar's current value to TMDB and to Trakt. Each post happens only
 * when the saved preferences hold a session or user for that service, so the rating may go to
 * both, one or neither. Both posts start through async helpers, and the dialog waits for neither.
 */
package com.talsalor.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welratec.dialog.WelratecDialogBuilder;
import com.talsalor.main.Prefs;
import com.talsalor.movieroll.R;
import com.talsalor.tmdb.TMDBUser;
import com.talsalor.trakt.TVObject;
import com.talsalor.trakt.TraktAccount;

import java.text.DecimalFormat;

public class CommentMovieDialog {

    public static void show(final float rating, final String id,
                            final Activity activity, final TVObject tvObject) {
        View customView = View.inflate(activity.getApplicationContext(), R.layout.dialog_rate, null);
        final TextView ratingText = (TextView) customView.findViewById(R.id.rating);
        final RatingBar ratingBar = (RatingBar) customView.findViewById(R.id.ratingBar);

        // "#.#" keeps at most one decimal place and drops a trailing zero, so 3.5 shows as "3.5"
        // and 4.0 shows as "4". This string is only displayed, never posted.
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        String ratingToPost = decimalFormat.format(rating);
        ratingText.setText(ratingToPost);

        ratingBar.setRating(rating);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                DecimalFormat decimalFormat = new DecimalFormat("#.#");
                String ratingToPost = decimalFormat.format(rating);
                ratingText.setText(ratingToPost);
            }
        });

        WelratecDialogBuilder welratecDialogBuilder = new WelratecDialogBuilder(activity)
                .setTitle(activity.getString(R.string.info_yourrating))
                .setTitleColor("#FFFFFF")
                .setDividerColor("#FA54FC")
                .setCustomView(customView);
        welratecDialogBuilder.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // post the rating currently selected on the bar
                float selectedRating = ratingBar.getRating();
                // id is used only for the TMDB call, and tvObject only for the Trakt call.
                if (Prefs.getMdbSessionId(activity.getApplicationContext()) != null) {
                    TMDBUser.rateMovieAsync("", id, selectedRating, activity
                            .getApplicationContext(), null);
                }
                if (Prefs.getTraktUser(activity.getApplicationContext()) != null) {
                    TraktAccount.postRatingAsync(activity.getApplicationContext(),
                            null, tvObject, selectedRating);
                }
            }
        });
        welratecDialogBuilder.show();
    }

}
