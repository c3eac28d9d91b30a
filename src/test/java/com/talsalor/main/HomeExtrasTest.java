/*
 * Robolectric tests for three jobs on the home screen. The first seeds the launches counter in
 * Prefs before ActivityMain is built, clicks the rate bar and checks the store intent and the new
 * counter value. The second loads the trailer feed from the local server, opens one trailer in the
 * player and then switches the feed's language through the chooser dialog.
 */
package com.talsalor.main;

import com.talsalor.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.movie.fragments.MainMenu;
import com.talsalor.AppTestRunner;
import com.talsalor.movieroll.R;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * The home screen's other jobs: the rate-the-app bar, playing a trailer of the feed and changing the
 * feed's language.
 */
@RunWith(AppTestRunner.class)
public class HomeExtrasTest {

    @Test
    public void rateBarShowsOnTheCountedLaunchAndOpensTheStore() throws Exception {
        // commit() writes the value before the activity is built, so ActivityMain reads launches
        // as 1 on this launch.
        Prefs.getPrefs(RuntimeEnvironment.getApplication()).edit().putInt("launches", 1).commit();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();

        // The bar's text is looked up only after StartApp.settle(1100). The click goes to the
        // text's parent, which is the clickable row.
        StartApp.settle(1100);
        ((android.view.View) Ui.withText(main.getWindow().getDecorView(), "Like this app? Rate it!").getParent()).performClick();

        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("id=com.talsalor.movieroll"));
        // After the store opens, the counter holds -1.
        assertEquals(-1, Prefs.getPrefs(main).getInt("launches", 0));
    }

    @Test
    public void trailerFeedPlaysAndFollowsItsLanguage() throws Exception {
        // Unlike the tests in HomeButtonsAndDrawerTest, this test starts the local server itself.
        LocalServer.start(new File("stubs/data"));
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ListView trailers = (ListView) main.findViewById(R.id.list);
        // Ui.until waits for the first rows, and settle then lets the remaining loads finish, so
        // the count of 6 is checked only once all loads are done.
        Ui.until(() -> trailers.getAdapter().getCount() > 1);
        StartApp.settle(1000);
        // the start's loads show each trailer of the channel once
        assertEquals(6, trailers.getAdapter().getCount());

        trailers.performItemClick(null, 1, 1);
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityDialogYouTube.class.getName(), player.getComponent().getClassName());
        // The player receives the trailer in the trailer extra and a title that contains
        // "Trailer".
        assertNotNull(player.getStringExtra("trailer"));
        assertTrue(player.getStringExtra("title").contains("Trailer"));

        main.findViewById(R.id.trailerLocale).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the chooser stores de_DE as localeTrailer and reloads the feed.
        shadowOf(chooser).clickOnItem(0);
        MainMenu menu = (MainMenu) main.getSupportFragmentManager().findFragmentById(R.id.fragments);
        Ui.until(() -> trailers.getAdapter().getCount() == 2);
        assertEquals("de_DE", Prefs.getPrefs(main).getString("localeTrailer", null));
        // The adapter counts 2 while trailersItems holds 1, so the adapter has one row more than
        // the feed items.
        assertEquals(1, menu.trailersItems.size());
        assertTrue(menu.trailersItems.get(0).optJSONObject("title").optString("$t").contains("German"));
    }
}
