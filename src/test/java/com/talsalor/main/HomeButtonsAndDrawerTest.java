/*
 * Robolectric tests that drive ActivityMain and ActivityGrid the way a user would. They check
 * which activity each home button starts and with which extras, which fragment each drawer row
 * puts into R.id.fragments, and which fragment an ActivityGrid intent picks. Each test builds a
 * fresh activity, acts on it, then reads the started intent or the shown fragment. shownList
 * drains the main looper before each lookup, because fragment transactions and posted work only
 * run when the looper idles.
 */
package com.talsalor.main;

import com.talsalor.AppTestRunner;
import com.talsalor.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.movie.fragments.InfiniteLazyList;
import com.movie.fragments.LazyList;
import com.movie.fragments.MainMenu;
import com.talsalor.movieroll.R;
import com.talsalor.notificate.ListNotifications;

import java.io.File;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The home buttons open their screens and lists, and the drawer rows and list intents open their
 * lists through openList.
 */
@RunWith(AppTestRunner.class)
public class HomeButtonsAndDrawerTest {

    @Before
    public void servers() {
        // Runs before every test, so every screen built below that requests data has the files
        // under stubs/data to load from.
        LocalServer.start(new File("stubs/data"));
    }

    private Fragment shownList(ActivityButtonsMain activity) {
        // Without idling, pending fragment transactions would not have run yet, and
        // findFragmentById could still return the fragment from before the click.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragments);
    }

    @Test
    public void homeButtonsOpenTheirScreensAndLists() {
        // setup() takes the activity through create, start, resume and visible, so its views and
        // its home fragment exist before any click.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        View window = main.getWindow().getDecorView();

        Ui.withText(window, main.getString(R.string.button_whatmovie)).performClick();
        // getNextStartedActivity removes and returns the oldest recorded intent, so each click's
        // intent is read exactly once and in order.
        assertEquals(ActivityMovieGuess.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Ui.withText(window, main.getString(R.string.button_topdvd)).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityGrid.class.getName(), list.getComponent().getClassName());
        assertEquals(Conf.BASE_TOMATO_MOVIES, list.getStringExtra("call"));
        // ActivityGrid gets two extras: call holds the movie base, and request holds the DVD base
        // with top_rentals.json? appended.
        assertEquals(Conf.BASE_TOMATO_DVDS + "top_rentals.json?", list.getStringExtra("request"));

        Ui.withText(window, main.getString(R.string.button_random)).performClick();
        Intent random = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityMovieAndPerson.class.getName(), random.getComponent().getClassName());
        // The random button sets no title extra, so getStringExtra returns null.
        assertEquals(null, random.getStringExtra("title"));
    }

    @Test
    public void drawerRowsOpenTheirListsInPlace() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);

        // guest rows after the header: home, notifications, history, settings;
        // without premium, notifications opens the upgrade screen
        drawer.performItemClick(null, 2, 2);
        // The click only starts BillingActivity; the next check confirms the home MainMenu stays
        // in the fragment container.
        assertEquals(BillingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shownList(main) instanceof MainMenu);

        drawer.performItemClick(null, 3, 3);
        Fragment history = shownList(main);
        assertTrue(history instanceof LazyList);
        // History is a LazyList whose call argument is "cache".
        assertEquals("cache", history.getArguments().getString("call"));

        drawer.performItemClick(null, 4, 4);
        Fragment settings = shownList(main);
        assertTrue(settings instanceof ActivityButtonsMain.SettingsList);
        ListView rows = ((ActivityButtonsMain.SettingsList) settings).getListView();
        // A lower bound on the rows, so adding more settings rows does not break this check.
        assertTrue(rows.getAdapter().getCount() >= 6);

        // Back returns to the history LazyList rather than to home, so the settings row must put
        // its fragment on the back stack above history.
        main.onBackPressed();
        assertTrue(shownList(main) instanceof LazyList);
    }

    @Test
    public void listIntentsPickTheirFragment() {
        // The intent from Intents.notifies makes ActivityGrid show ListNotifications instead of a
        // plain list.
        ActivityGrid reminders = Robolectric.buildActivity(ActivityGrid.class,
                Intents.notifies(RuntimeEnvironment.getApplication())).setup().get();
        assertTrue(shownList(reminders) instanceof ListNotifications);

        Intent endless = new Intent(RuntimeEnvironment.getApplication(), ActivityGrid.class);
        // With call set to Conf.LIST_INFINITE, the grid shows an InfiniteLazyList and fills its
        // right drawer with at least one row.
        endless.putExtra("call", Conf.LIST_INFINITE);
        endless.putExtra("listTitle", "Endless");
        ActivityGrid grid = Robolectric.buildActivity(ActivityGrid.class, endless).setup().get();
        assertTrue(shownList(grid) instanceof InfiniteLazyList);
        assertTrue(((ListView) grid.findViewById(R.id.right_drawer)).getAdapter().getCount() > 0);
        // rotated: the restored list keeps its banner
        grid = Robolectric.buildActivity(ActivityGrid.class, endless).setup().recreate().get();
        // recreate() destroys and rebuilds the activity, as a rotation does, and the restored list
        // must still be an InfiniteLazyList.
        assertTrue(shownList(grid) instanceof InfiniteLazyList);
        // Exactly one child in adLayout means the rebuild left a single banner and did not add a
        // second one.
        assertEquals(1, ((ViewGroup) grid.findViewById(R.id.adLayout)).getChildCount());
    }
}
