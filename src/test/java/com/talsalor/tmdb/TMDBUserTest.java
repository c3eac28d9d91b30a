/*
 * Exercises TMDB account writes through the app's own dialogs and screens against a reset local
 * server. It covers rating, favourite and watchlist toggles, adding to and removing from a user
 * list, creating and deleting lists, error replies in the lists dialog, and the rate screen's seek
 * bar. Each write is read back by opening the account's list screens through the Screens helpers,
 * so reads take the same path as the app's. Several reads are served from the app's cache, so
 * tests clear it before reading again.
 */
package com.talsalor.tmdb;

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
import static org.junit.Assert.assertNull;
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
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.androidhelper.IO;
import com.movie.adapters.MovieAdapter;
import com.talsalor.dialogs.AddToList;
import com.talsalor.dialogs.RateMovieDialog;
import com.talsalor.main.ActivityGrid;
import com.talsalor.main.ActivityRate;
import com.talsalor.main.Intents;
import com.talsalor.main.Prefs;
import com.talsalor.movieroll.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** TMDB account writes as their callers make them, each read back from the account's lists. */
@RunWith(AppTestRunner.class)
public class TMDBUserTest {

    /**
     * Host activity and context for every dialog and adapter, built again before each test.
     */
    private Activity activity;

    @Before
    public void signedIn() throws Exception {
        // Resetting after start stops one test's writes, such as item counts, from reaching the
        // next.
        LocalServer.start(new File("stubs/data"));
        LocalServer.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app's theme is set so views inflated from this context find its style attributes.
        activity.setTheme(R.style.Theme_MovieRoll);
        tmdbDemo(activity);
    }

    /**
     * Builds a fresh row view with nothing to recycle, so its checked state comes from the
     * adapter's data and not from a view already tapped.
     */
    private static CheckedTextView row(ListView list, int position) {
        return (CheckedTextView) list.getAdapter().getView(position, null, list).findViewById(R.id.singleItem);
    }

    @Test
    public void ratingShowsInTheRatedListAndAsTheCachedBadge() throws Exception {
        // An array holds the callback's value because the lambda can capture only effectively
        // final locals.
        final float[] told = {0};
        RateMovieDialog.show("movie", 0f, "1002", activity, rating -> told[0] = rating);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(7.5f);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The post runs in the background; the rated_movies cache entry appearing marks it done.
        // By then the callback has received 7.5.
        until(() -> IO.readCacheData(activity, "rated_movies") != null);
        assertEquals(7.5f, told[0], 0);

        List<JSONObject> rated = listed(Intents.rated(activity));
        assertEquals(7.5, byKey(rated, "id", "1002").optDouble("rating"), 0);

        // a row without a rating of its own, bound in a recycled row view, shows the cached rating
        ArrayList<JSONObject> rows = new ArrayList<JSONObject>();
        // Row 0 is a rated entry from the account, and row 1 has an id but no rating. Binding row
        // 1 into the view made for row 0 must show 7.5 from the cached ratings, not row 0's
        // leftover rating.
        rows.add(byKey(rated, "id", "1001"));
        rows.add(new JSONObject("{\"id\":1002,\"title\":\"Red Canyon Run\"}"));
        MovieAdapter adapter = new MovieAdapter(activity, rows);
        View row = adapter.getView(0, null, new FrameLayout(activity));
        adapter.getView(1, row, new FrameLayout(activity));
        assertEquals("7.5", ((TextView) row.findViewById(R.id.rating)).getText().toString());
    }

    @Test
    public void favouriteAndWatchlistTogglesOnTheRateScreen() throws Exception {
        ActivityRate rate = rateScreen(activity, new JSONObject("{\"id\":1003,\"title\":\"Orbit of Glass\",\"release_date\":\"2014-11-07\"}"), MovieAdapter.MDB);
        // Opened with the MDB source, the screen shows TMDB's controls, and the star starts as the
        // heart drawable.
        assertEquals(View.VISIBLE, rate.findViewById(R.id.mdbControls).getVisibility());
        assertEquals(R.drawable.heart, shadowOf(((android.widget.ImageView) rate.findViewById(R.id.star)).getDrawable()).getCreatedFromResId());

        // Each tap flips the movie's current state. Afterwards 1003 is absent from favourites and
        // present on the watchlist.
        rate.findViewById(R.id.favorite).performClick();
        rate.findViewById(R.id.watch).performClick();

        assertNull(byKey(listed(Intents.favorites(activity)), "id", "1003"));
        assertNotNull(byKey(listed(Intents.planToWatch(activity)), "id", "1003"));
    }

    @Test
    public void userListsAddRemoveCreateAndDelete() throws Exception {
        ActivityRate rate = rateScreen(activity, new JSONObject("{\"id\":1002,\"title\":\"Red Canyon Run\",\"release_date\":\"2015-02-20\"}"), MovieAdapter.MDB);
        rate.findViewById(R.id.addtolist).performClick();
        // The list holds the create row at 0 and then the user's lists, so three entries means
        // both lists have loaded.
        final Dialog lists = ShadowDialog.getLatestDialog();
        final ListView choices = (ListView) lists.findViewById(R.id.list);
        until(() -> choices.getAdapter().getCount() == 3);
        CheckedTextView weekend = row(choices, 1);
        assertEquals("Weekend Picks", weekend.getText().toString());
        assertFalse(weekend.isChecked());

        // Tapping an unchecked list adds the movie, and the progress bar hides once the reply is
        // handled. A count of 4 after the add matches the 3 read after the removal below.
        weekend.performClick();
        until(() -> lists.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertTrue(row(choices, 1).isChecked()); // drawn again, the row keeps the tap
        JSONObject picks = byKey(listed(Intents.accountLists(activity)), "name", "Weekend Picks");
        assertEquals(4, picks.optInt("item_count"));
        // the list's own screen, as a tap on it opens it
        List<JSONObject> inside = listed(Intents.mediaByObject(activity, picks, Intents.accountLists(activity).getExtras()));
        assertNotNull(byKey(inside, "id", "1002"));

        // The second tap removes it. The lists were read before, so the cache is cleared to make
        // the next read reach the server.
        weekend.performClick();
        until(() -> lists.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertFalse(lists.findViewById(R.id.text).isShown());
        Prefs.clearCache(activity); // the lists were read before: read them again, not from the cache
        assertEquals(3, byKey(listed(Intents.accountLists(activity)), "name", "Weekend Picks").optInt("item_count"));

        // row 0 creates a list
        row(choices, 0).performClick();
        AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
        // The create dialog's view holds the name field first and the description second.
        ViewGroup fields = (ViewGroup) shadowOf(create).getView();
        ((EditText) fields.getChildAt(0)).setText("Late Night");
        ((EditText) fields.getChildAt(1)).setText("After ten");
        create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the create request's result post. Three lists afterwards means the new one
        // joined the two existing.
        shadowOf(Looper.getMainLooper()).idle();
        Prefs.clearCache(activity);
        List<JSONObject> mine = listed(Intents.accountLists(activity));
        assertEquals(3, mine.size());
        JSONObject lateNight = byKey(mine, "name", "Late Night");
        assertEquals("After ten", lateNight.optString("description"));

        // a long press on its row of the Lists screen deletes it, from the screen and the account
        ActivityGrid screen = Robolectric.buildActivity(ActivityGrid.class, Intents.accountLists(activity)).setup().get();
        // Idle once so the fragment starts loading, then wait for its loading image to hide before
        // reading the grid.
        shadowOf(Looper.getMainLooper()).idle();
        final View shown = screen.getSupportFragmentManager().findFragmentById(R.id.fragments).getView();
        until(() -> shown.findViewById(R.id.loadingImage).getVisibility() == View.GONE);
        GridView grid = (GridView) shown.findViewById(R.id.gridView);
        // The position is found by name because the list's place in the grid follows the server's
        // order.
        int row = ((MovieAdapter) grid.getAdapter()).getData().indexOf(byKey(((MovieAdapter) grid.getAdapter()).getData(), "name", "Late Night"));
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, row, row);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The grid drops the row as soon as the delete is confirmed. The server's deletion is
        // polled, clearing the cache on every try so that each check fetches again.
        assertEquals(2, grid.getAdapter().getCount());
        until(() -> {
            Prefs.clearCache(activity);
            return listed(Intents.accountLists(activity)).size() == 2;
        });
        assertTrue(byKey(listed(Intents.accountLists(activity)), "name", "Late Night") == null);
    }

    @Test
    public void listsDialogFinishesWhenEitherListsReplyIsAnError() throws Exception {
        // a movie the server does not know: its lists reply is an error, the user's lists still show
        new AddToList(activity, "9999").MdbLists();
        // The movie's list-status reply is an error, yet the three rows still load and the list
        // row stays unchecked.
        final ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        until(() -> choices.getAdapter().getCount() == 3);
        assertFalse(row(choices, 1).isChecked());

        // a session the server no longer knows: the user's lists reply is an error, row 0 alone shows
        Prefs.setMdbSessionId(activity, "expired");
        // With an unknown session the user-lists reply fails; the dialog still stops loading and
        // shows only the create row.
        new AddToList(activity, "1002").MdbLists();
        final Dialog lists = ShadowDialog.getLatestDialog();
        until(() -> lists.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(1, ((ListView) lists.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void rateScreenBarPostsItsRatingWhenReleased() throws Exception {
        // with both accounts the screen shows TMDB's controls and the bar's half-star scale
        Prefs.setTraktAccount(activity, "demo", "demo123");
        // With a Trakt account also set, the MDB screen still shows TMDB's controls. The bar
        // counts half stars, so progress 15 reads 7.5.
        ActivityRate rate = rateScreen(activity, new JSONObject("{\"id\":1002,\"title\":\"Red Canyon Run\",\"release_date\":\"2015-02-20\"}"), MovieAdapter.MDB);
        SeekBar bar = (SeekBar) rate.findViewById(R.id.seekBar);
        bar.setProgress(15);
        assertEquals("7.5", ((TextView) rate.findViewById(R.id.ratingMdb)).getText().toString());
        // The rating posts only when tracking stops, so the listener is called directly;
        // setProgress alone only changes the label.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        until(() -> IO.readCacheData(activity, "rated_movies") != null);
        assertEquals(7.5, byKey(listed(Intents.rated(activity)), "id", "1002").optDouble("rating"), 0);
    }
}
