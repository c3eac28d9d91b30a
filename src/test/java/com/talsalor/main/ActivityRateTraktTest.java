/*
 * Exercises ActivityRate and the rating and list dialogs with a Trakt account set, then reads
 * every change back from the local server through fresh screens, list intents and direct DLJson
 * requests. Each test starts from a reset server, with a bare Activity as the launch context. Taps
 * post in the background, so the checks wait with until rather than asserting at once. library and
 * summary query the server through the same intents and requests the app uses, so a value seen
 * there shows what the app's own posts stored.
 */
package com.talsalor.main;

import com.talsalor.Ui;

import com.talsalor.AppTestRunner;

import static com.talsalor.Screens.byKey;
import static com.talsalor.Screens.listed;
import static com.talsalor.Screens.rateScreen;
import static com.talsalor.Screens.tmdbDemo;
import static com.talsalor.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.androidhelper.IO;
import com.movie.adapters.MovieAdapter;
import com.talsalor.dialogs.AddToList;
import com.talsalor.dialogs.CommentMovieDialog;
import com.talsalor.dialogs.RateMovieDialog;
import com.talsalor.movieroll.R;
import com.talsalor.trakt.TVObject;
import com.talsalor.trakt.Trakt;
import com.talsalor.trakt.TraktAccount;

import java.io.File;
import java.util.List;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The rate screen signed in to Trakt: library toggles, love/hate, check-in and lists, read back. */
@RunWith(AppTestRunner.class)
public class ActivityRateTraktTest {

    /**
     * Launch context shared by the helpers, rebuilt before every test.
     */
    private Activity activity;

    @Before
    public void signedIn() {
        LocalServer.start(new File("stubs/data"));
        LocalServer.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.Theme_MovieRoll);
        // Signs in with the account the local server knows; a test that later changes the password
        // gets its next post refused.
        Prefs.setTraktAccount(activity, "demo", "demo123");
    }

    /**
     * Loads a user library path such as watchlist/movies through the same list intent the app
     * opens, with the URL filled by Trakt.getUserUrl, and returns the rows that list shows.
     */
    private List<JSONObject> library(String path) throws Exception {
        return listed(Intents.traktList(activity, Trakt.getUserUrl(activity, "https://api.trakt.tv/user/" + path + ".json/TRAKT_API_KEY/"), path));
    }

    /**
     * Taps a toggle, then waits until its selected state matches, so the background post has
     * settled before the next step.
     */
    private void clickUntil(final View v, final boolean selected) throws Exception {
        v.performClick();
        until(() -> v.isSelected() == selected);
    }

    /** The summary the rate screen reads, with the user's state. */
    private JSONObject summary(String imdbId) throws Exception {
        // Asks with TRAKT_AUTH, so the answer carries this user's own rating and flags for the
        // movie.
        return new JSONObject(new DLJson("https://api.trakt.tv/movie/summary.json/K/" + imdbId, activity, DLJson.TRAKT_AUTH).getJsonData());
    }

    @Test
    public void controlsPostToTraktAndAreReadBack() throws Exception {
        // The movie starts on the watchlist, so its watchlist toggle starts selected.
        JSONObject movie = byKey(library("watchlist/movies"), "imdb_id", "tt3100104");
        ActivityRate rate = rateScreen(activity, movie, MovieAdapter.TRAKT);
        assertEquals(View.VISIBLE, rate.findViewById(R.id.traktControls).getVisibility());
        assertTrue(rate.findViewById(R.id.traktWatchlist).isSelected());

        // Each toggle is awaited before the next tap, so the posts reach the server one after
        // another.
        clickUntil(rate.findViewById(R.id.traktSeen), true);
        clickUntil(rate.findViewById(R.id.traktWatchlist), false);
        clickUntil(rate.findViewById(R.id.traktCollection), true);
        clickUntil(rate.findViewById(R.id.like), true);

        // check-in: the titled dialog with its message box
        rate.findViewById(R.id.traktCheckin).performClick();
        // The check-in dialog's message EditText sits two ViewGroups deep inside customPanel; its
        // hint names the movie being watched.
        AlertDialog checkin = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New Checkin", ((TextView) checkin.findViewById(R.id.alertTitle)).getText().toString());
        assertTrue(checkin.findViewById(R.id.alertTitle).isShown());
        EditText message = (EditText) ((ViewGroup) ((ViewGroup) checkin.findViewById(R.id.customPanel)).getChildAt(0)).getChildAt(0);
        assertTrue(message.isShown());
        assertEquals("I'm watching Orbit of Glass II", message.getHint().toString());
        message.setText("Second time");
        checkin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the check-in button's work finish before the list dialog is
        // opened.
        shadowOf(Looper.getMainLooper()).idle();

        // add to the Favorites list, then create a list from row 0
        rate.findViewById(R.id.traktList).performClick();
        final Dialog lists = ShadowDialog.getLatestDialog();
        final ListView choices = (ListView) lists.findViewById(R.id.list);
        // the dialog's task appends its rows in the background and lays them out only once done:
        // wait for that without drawing frames in between
        for (long end = System.currentTimeMillis() + 20000; lists.findViewById(R.id.progressBar).getVisibility() != View.GONE
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
            // Each pass idles the looper, then the loop sleeps 50 ms. It gives up after 20
            // seconds, and the count assert below then reports the failure.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Row 0 is the create-list row and row 1 the user's Favorites list.
        assertEquals(2, choices.getAdapter().getCount());
        CheckedTextView favorites = (CheckedTextView) choices.getAdapter().getView(1, null, choices).findViewById(R.id.singleItem);
        assertEquals("Favorites", favorites.getText().toString());
        favorites.performClick();
        // The add runs in the background with the progress bar shown, so the next tap waits for
        // the bar to hide.
        until(() -> lists.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        ((CheckedTextView) choices.getAdapter().getView(0, null, choices).findViewById(R.id.singleItem)).performClick();
        // Row 0 opens a second dialog asking for the new list's name; its EditText is the first
        // child of that dialog's view.
        AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(create).getView()).getChildAt(0)).setText("Late Night");
        create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // read back: the screen again, the library lists, the user's lists and the profile
        ActivityRate again = rateScreen(activity, movie, MovieAdapter.TRAKT);
        assertTrue(again.findViewById(R.id.traktSeen).isSelected());
        assertTrue(again.findViewById(R.id.traktCollection).isSelected());
        assertFalse(again.findViewById(R.id.traktWatchlist).isSelected());
        assertTrue(again.findViewById(R.id.like).isSelected());
        assertEquals("10", ((TextView) again.findViewById(R.id.ratingMdb)).getText().toString());
        assertNotNull(byKey(library("library/movies/watched"), "imdb_id", "tt3100104"));
        assertNotNull(byKey(library("library/movies/collection"), "imdb_id", "tt3100104"));
        assertTrue(library("watchlist/movies").isEmpty());
        List<JSONObject> mine = listed(Intents.traktUserLists(activity));
        assertNotNull(byKey(mine, "name", "Late Night"));
        // Opens Favorites with the extras of the user-lists intent, so its entries load the way
        // the app shows a Trakt list.
        List<JSONObject> inside = listed(Intents.mediaByObject(activity, byKey(mine, "slug", "favorites"), Intents.traktUserLists(activity).getExtras()));
        assertNotNull(byKey(inside, "imdb_id", "tt3100104"));
        // The check-in appears in the user's profile as the movie now being watched.
        assertEquals("tt3100104", TraktAccount.userProfile("demo", activity).optString("watching"));
    }

    @Test
    public void listTapTheServerRefusesShowsTheErrorAndDropsTheCheck() throws Exception {
        // Opens the add-to-list dialog straight from a TVObject for a second movie, with no rate
        // screen.
        new AddToList(activity, new TVObject("Paper Kites", "2013", "tt3100105", "", "1005")).traktLists();
        final Dialog lists = ShadowDialog.getLatestDialog();
        final ListView choices = (ListView) lists.findViewById(R.id.list);
        until(() -> choices.getChildCount() == 2);
        // Changing the stored password after the lists have loaded makes the next post fail at the
        // server.
        Prefs.setTraktAccount(activity, "demo", "changed elsewhere");
        ((CheckedTextView) choices.getChildAt(1).findViewById(R.id.singleItem)).performClick();
        until(() -> lists.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // On failure the error text shows, and the tapped row loses its check again.
        assertTrue(lists.findViewById(R.id.text).isShown());
        until(() -> !((CheckedTextView) choices.getChildAt(1).findViewById(R.id.singleItem)).isChecked());
    }

    @Test
    public void rateScreenBarPostsItsRatingToTraktWhenReleased() throws Exception {
        JSONObject movie = byKey(library("watchlist/movies"), "imdb_id", "tt3100104");
        SeekBar bar = (SeekBar) rateScreen(activity, movie, MovieAdapter.TRAKT).findViewById(R.id.seekBar);
        bar.setProgress(7);
        // setProgress does not call onStopTrackingTouch, so the listener is called by hand, as
        // lifting a finger would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // The bar's progress is posted as the advanced rating: progress 7 reads back as 7, and a
        // new screen shows "7".
        until(() -> summary("tt3100104").optInt("rating_advanced") == 7);
        assertEquals("7", ((TextView) rateScreen(activity, movie, MovieAdapter.TRAKT).findViewById(R.id.ratingMdb)).getText().toString());
    }

    @Test
    public void ratingDialogsPostTheBarsValueToEachSignedInService() throws Exception {
        TVObject kites = new TVObject("Paper Kites", "2013", "tt3100105", "", "1005");
        // The callback is ignored; only the rating that reaches the server is checked.
        RateMovieDialog.show(0f, "1005", activity, kites, rating -> { });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(8f);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> summary("tt3100105").optInt("rating_advanced") == 8);

        // with TMDB too, CommentMovieDialog rates on both
        tmdbDemo(activity);
        CommentMovieDialog.show(8f, "1005", activity, kites);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(6f);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> summary("tt3100105").optInt("rating_advanced") == 6);
        // The TMDB side is read from the rated list only once the rated_movies cache file exists.
        until(() -> IO.readCacheData(activity, "rated_movies") != null);
        assertEquals(6, byKey(listed(Intents.rated(activity)), "id", "1005").optInt("rating"));

        // the movie dialog, opened with the TMDB id alone, rates on Trakt too
        RateMovieDialog.show("movie", 6f, "1005", activity, rating -> { });
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(3f);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> summary("tt3100105").optInt("rating_advanced") == 3);
    }
}
