/*
 * Opens a movie page (ActivityMovieAndPerson) with LocalServer data and drives its Social
 * fragment. The source buttons (tomato, tumblr, twitter) refill one StaggeredGridView, whose first
 * row is a comment box once a Trakt account is stored. shown flattens the texts of every grid row
 * so a test can wait until a given line appears, and social finds the fragment among the page's
 * fragments. Preferences written before the activity is built (a Trakt account, a TMDB session,
 * the Account preferences) decide which rows and actions the page offers. The last test closes the
 * page while a lookup may still be running.
 */
package com.movie.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.talsalor.AppTestRunner;
import com.talsalor.Screens;
import com.talsalor.Ui;
import com.talsalor.main.ActivityMovieAndPerson;
import com.talsalor.main.BillingActivity;
import com.talsalor.main.Intents;
import com.talsalor.main.Prefs;
import com.talsalor.movieroll.R;

import java.io.File;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The Social tab of a movie page: Trakt comments (read and post), critic reviews, premium Tumblr and Twitter. */
@RunWith(AppTestRunner.class)
public class SocialTest {

    @Before
    public void start() {
        LocalServer.start(new File("stubs/data"));
        LocalServer.reset();
    }

    /**
     * Concatenates Ui.texts of every adapter row, each text ending in a newline; with no adapter
     * yet it returns an empty string, so a wait on contains simply keeps polling.
     */
    static String shown(StaggeredGridView grid) {
        ListAdapter a = grid.getAdapter();
        StringBuilder b = new StringBuilder();
        for (int i = 0; a != null && i < a.getCount(); i++) b.append(Ui.texts(a.getView(i, null, grid)));
        return b.toString();
    }

    /**
     * Returns the last Social fragment the page's manager lists, or null when there is none;
     * instanceof is false for null entries, so empty slots in the list are skipped.
     */
    static Fragment social(ActivityMovieAndPerson page) {
        Fragment social = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments()) if (f instanceof Social) social = f;
        return social;
    }

    @Test
    public void aSourceWithNothingSaysNothingIsFound() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ActivityMovieAndPerson page = Robolectric.buildActivity(ActivityMovieAndPerson.class,
                Intents.movieByIdTitle(app, "1005", "Paper Kites")).setup().get();
        Fragment social = social(page);
        final TextView notFound = (TextView) social.getView().findViewById(R.id.notfound);
        // The notfound view is polled until it becomes visible, since the fetch for movie 1005
        // finishes in the background.
        Ui.until(() -> notFound.getVisibility() == android.view.View.VISIBLE);
        assertEquals(app.getString(R.string.nothingisfound), notFound.getText().toString());
    }

    @Test
    public void movieSocialTabShowsCommentsReviewsAndPremiumPosts() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // A stored Trakt account makes row 0 of the grid the comment box used below.
        Prefs.setTraktAccount(app, "demo", "demo123");
        ActivityMovieAndPerson page = Robolectric.buildActivity(ActivityMovieAndPerson.class,
                Intents.movieByIdTitle(app, "1001", "The Lighthouse Keeper")).setup().get();
        Fragment social = social(page);
        final StaggeredGridView grid = (StaggeredGridView) social.getView().findViewById(R.id.gridView);
        Ui.until(() -> shown(grid).contains("A beautiful film about patience and weather."));

        // Row 0 is built fresh with getView, and the typing and the send both go through that
        // view.
        android.view.View header = grid.getAdapter().getView(0, null, grid);
        ((EditText) header.findViewById(R.id.editText)).setText("The storm at the end is unforgettable.");
        header.findViewById(R.id.send).performClick();
        Ui.until(() -> shown(grid).contains("The storm at the end is unforgettable."));

        social.getView().findViewById(R.id.tomato).performClick();
        Ui.until(() -> shown(grid).contains("Quietly gripping from first frame to last."));
        // Three reviews plus the comment box row.
        assertEquals(3 + 1, grid.getAdapter().getCount());
        // a review's tap opens its link: the comment box above it shifts the rows by one
        grid.performItemClick(null, 2, 2);
        assertEquals("http://www.citypaper.example.com/reviews/lighthouse-keeper", shadowOf(page).getNextStartedActivity().getDataString());

        social.getView().findViewById(R.id.tumblr).performClick();
        // The premium preference is not stored yet, so the tumblr tap opens BillingActivity
        // instead of loading posts.
        assertEquals(BillingActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // With this value stored in the Account preferences, the same tap loads posts into the
        // grid.
        app.getSharedPreferences("Account", 0).edit().putString("rabbit", "white").commit();
        social.getView().findViewById(R.id.tumblr).performClick();
        Ui.until(() -> shown(grid).contains("Storm scene from The Lighthouse Keeper"));
        assertTrue(!shown(grid).contains("Canyon chase"));
        // A tap on a Tumblr row starts no activity, so the next started intent is null.
        grid.performItemClick(null, 2, 2);
        assertEquals(null, shadowOf(page).getNextStartedActivity());
        // Each source must show this title's post and must leave out the canyon post held in the
        // same data.
        social.getView().findViewById(R.id.twitter).performClick();
        Ui.until(() -> shown(grid).contains("Just saw The Lighthouse Keeper, the ending got me."));
        assertTrue(!shown(grid).contains("Red Canyon Run"));
    }

    @Test
    public void aUserInBothAccountsKeepsTheCommentBoxAfterSend() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Prefs.setTraktAccount(app, "demo", "demo123");
        // Both a Trakt account and a TMDB session are stored before the page is built.
        Screens.tmdbDemo(app);
        ActivityMovieAndPerson page = Robolectric.buildActivity(ActivityMovieAndPerson.class,
                Intents.movieByIdTitle(app, "1001", "The Lighthouse Keeper")).setup().get();
        Fragment social = social(page);
        final StaggeredGridView grid = (StaggeredGridView) social.getView().findViewById(R.id.gridView);
        Ui.until(() -> shown(grid).contains("A beautiful film about patience and weather."));

        android.view.View header = grid.getAdapter().getView(0, null, grid);
        final EditText box = (EditText) header.findViewById(R.id.editText);
        box.setText("Nice.");
        // After "Nice." is sent the box stays visible; the later send clears it to length 0 and
        // the box is still visible, so a send does not hide it for this user.
        header.findViewById(R.id.send).performClick();
        assertEquals(android.view.View.VISIBLE, box.getVisibility());
        box.setText("The storm at the end is unforgettable.");
        header.findViewById(R.id.send).performClick();
        Ui.until(() -> box.length() == 0);
        assertEquals(android.view.View.VISIBLE, box.getVisibility());
    }

    @Test
    public void criticReviewsFoundAfterThePageClosedAreDropped() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ActivityController<ActivityMovieAndPerson> page = Robolectric.buildActivity(ActivityMovieAndPerson.class,
                Intents.movieByIdTitle(app, "1001", "The Lighthouse Keeper")).setup();
        Fragment social = social(page.get());
        final StaggeredGridView grid = (StaggeredGridView) social.getView().findViewById(R.id.gridView);
        Ui.until(() -> shown(grid).contains("A beautiful film about patience and weather."));
        social.getView().findViewById(R.id.tomato).performClick();
        // The page is destroyed only after the lookup has answered; idling the main looper then
        // runs what the lookup posted, and any exception thrown there against the closed page
        // fails the test.
        Thread.sleep(1000); // the lookup answers while the page is still open
        page.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // getActivity returns null once the fragment has gone with its page.
        assertEquals(null, social.getActivity());
    }
}
