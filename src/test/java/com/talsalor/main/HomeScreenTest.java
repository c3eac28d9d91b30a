/*
 * Drives the launcher activity against the local stub servers. It checks that the theaters row,
 * the TV row and the trailer list fill from the sample data, and that taps on their items start
 * the detail activity. A separate test checks that a menu row of the view-pager type builds a
 * pager holding its pages. The first test must start LocalServer before it builds the activity,
 * because the activity starts loading during setup. It then polls with Ui.until, because the lists
 * fill from background work.
 */
package com.talsalor.main;

import com.talsalor.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.movie.adapters.MainMenuAdapter;
import com.movie.adapters.OptionItem;
import com.talsalor.AppTestRunner;
import com.talsalor.movieroll.R;

import it.sephiroth.android.library.widget.HListView;
import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;

/**
 * The home job: the launcher screen fills its lists from the web services (here the local ones).
 */
@RunWith(AppTestRunner.class)
public class HomeScreenTest {

    /** The horizontal list's item views sit side by side in its one row. */
    private static int items(HListView list) {
        // Counts the children of the list's first child, so it assumes that child exists and holds
        // every item view side by side.
        return ((ViewGroup) list.getChildAt(0)).getChildCount();
    }

    @Test
    public void homeListsComeFromTheServices() throws Exception {
        LocalServer.start(new File("stubs/data"));
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        HListView theaters = (HListView) main.findViewById(R.id.hListTheaters);
        HListView tv = (HListView) main.findViewById(R.id.hListTV);
        ListView trailers = (ListView) main.findViewById(R.id.list);

        // Waits for all three lists at once. The trailer count must pass one because the adapter's
        // first entry is the header, so a count of one would still mean no trailers.
        Ui.until(() -> items(theaters) > 0 && items(tv) > 0 && trailers.getAdapter().getCount() > 1);

        // Rotten Tomatoes' in-theaters list and TMDB's airing-today shows of the sample data
        assertEquals(6, items(theaters));
        assertNotNull(Ui.withText(theaters, "The Lighthouse Keeper"));
        assertEquals(3, items(tv));
        assertNotNull(Ui.withText(tv, "Harbor Lights"));
        // the channel's trailers below the header
        assertTrue(trailers.getAdapter().getCount() > 1);

        // a tap on a movie or a show of the horizontal lists opens its page
        View second = ((ViewGroup) theaters.getChildAt(0)).getChildAt(1);
        // Clicking the second theater item must start the movie screen, and its title extra must
        // be a text found inside the clicked view, which ties the intent to that item.
        second.performClick();
        Intent movie = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityMovieAndPerson.class.getName(), movie.getComponent().getClassName());
        assertNotNull(Ui.withText(second, movie.getStringExtra("title")));
        ((ViewGroup) tv.getChildAt(0)).getChildAt(0).performClick();
        // The first TV item also starts an activity, but the test reads its call extra instead, so
        // shows are told apart by a different extra than movies.
        assertEquals("http://api.trakt.tv/", shadowOf(main).getNextStartedActivity().getStringExtra("call"));
    }

    @Test
    public void viewPagerRowShowsItsPages() {
        // A bare Activity is enough because the adapter needs only a context, and the pager is
        // added to this activity's content so that layout runs.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        MainMenuAdapter menu = new MainMenuAdapter(main);
        OptionItem row = new OptionItem(R.drawable.charts, "Charts", new Intent());
        // The view-pager type makes getView return a ViewPager instead of an ordinary row, and the
        // cast below depends on it.
        row.setViewType(MainMenuAdapter.ITEM_VIEWPAGER);
        menu.getItems().add(row);

        ViewPager pager = (ViewPager) menu.getView(0, null, new ListView(main));
        // The fixed 480 by 180 bounds give the pager a size; idling the main looper then lets
        // layout and page population finish.
        main.addContentView(pager, new ViewGroup.LayoutParams(480, 180));
        shadowOf(Looper.getMainLooper()).idle();

        // the current page and the one beside it sit in the pager, next to the layout's frame
        int pages = 0;
        // Only ImageView children count as pages, which skips the layout's frame. Two means the
        // current page plus its neighbour.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof ImageView) pages++;
        }
        assertEquals(2, pages);
    }
}
