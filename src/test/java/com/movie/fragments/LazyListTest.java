/*
 * Drives LazyList inside ActivityGrid under Robolectric, against a LocalServer started on the stub
 * directory and reset before each test. open builds the activity and waits through loaded for the
 * first parse to finish. The tests then call the list's callbacks directly and wait with Ui.until
 * for effects that land on the UI thread. Results are compared as joined titles of the rows the
 * adapter currently shows.
 */
package com.movie.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.internal.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.movie.adapters.MovieAdapter;
import com.talsalor.AppTestRunner;
import com.talsalor.Ui;
import com.talsalor.dialogs.TMDBLoginDialog;
import com.talsalor.main.ActivityGrid;
import com.talsalor.main.ActivityMain;
import com.talsalor.main.Conf;
import com.talsalor.main.Intents;
import com.talsalor.main.Prefs;
import com.talsalor.movieroll.R;

import java.io.File;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The list screen: loading and paging, layout switch, sorts, title filter, endless genre list. */
@RunWith(AppTestRunner.class)
public class LazyListTest {

    /**
     * Discover URL prefix passed as the call extra. Request variants append a genre filter that
     * ends in &.
     */
    static final String DISCOVER = "http://api.themoviedb.org/3/discover/movie?";

    @Before
    public void start() {
        LocalServer.start(new File("stubs/data"));
        LocalServer.reset();
    }

    public static LazyList open(Intent intent) throws Exception {
        // setup runs the activity through create, start and resume, so the fragment is already in
        // R.id.fragments when it is looked up.
        ActivityGrid grid = Robolectric.buildActivity(ActivityGrid.class, intent).setup().get();
        return loaded((LazyList) grid.getSupportFragmentManager().findFragmentById(R.id.fragments));
    }

    static LazyList loaded(final LazyList list) throws Exception {
        // Waits until a parse task exists, has finished and isloading is clear. Checking the task
        // status alone could pass while isloading still marks a load in progress.
        Ui.until(() -> list.parsing != null && list.parsing.getStatus() == AsyncTask.Status.FINISHED && !list.isloading);
        return list;
    }

    public static java.util.List<JSONObject> shown(LazyList list) {
        // Cuts getData down to getCount, so only the rows the adapter shows are returned. A title
        // filter lowers that count.
        return ((MovieAdapter) list.adapter).getData().subList(0, list.adapter.getCount());
    }

    public static String titles(LazyList list) {
        StringBuilder b = new StringBuilder();
        // Each title gets a trailing ';', so three rows give "A;B;C;" and no rows give "".
        for (JSONObject m : shown(list)) b.append(m.optString("title")).append(';');
        return b.toString();
    }

    @Test
    public void homeListLoadsPagesOnScrollAndSwitchesLayout() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The view argument is null. The intent the click starts is taken from the shadow and
        // opened as the list activity.
        main.onClickPopular(null);
        final LazyList list = open(shadowOf(main).getNextStartedActivity());
        assertEquals(10, list.adapter.getCount());
        assertTrue(titles(list).startsWith("Orbit of Glass;Red Canyon Run;Orbit of Glass II;"));
        // Reports first visible 0, 10 visible and 10 in total, meaning the end of the list is
        // showing, which asks for the next page.
        list.onScroll(list.grid, 0, 10, 10);
        // the page reaches the grid's list on the UI thread, not from the loading thread
        list.parsing.get();
        // Once the task is done, items has 10 entries. The adapter count of 12 is only awaited
        // afterwards, because it changes on the UI thread.
        assertEquals(10, list.items.size());
        Ui.until(() -> list.adapter.getCount() == 12);

        list.onOptionsItemSelected(new RoboMenuItem(R.id.switchGrid));
        // Both the saved preference and the live adapter are checked, so a switch that only stored
        // the choice or only redrew the grid would fail.
        assertEquals(3, Prefs.getDefaultGridItem(main));
        assertEquals(MovieAdapter.GRID_ITEM_MINI, ((MovieAdapter) list.grid.getAdapter()).getItemType());
    }

    @Test
    public void discoverListSortsAndFiltersByTitle() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGrid.class);
        intent.putExtra("call", DISCOVER);
        intent.putExtra("request", DISCOVER + "with_genres=18&");
        intent.putExtra("listTitle", "Drama");
        intent.putExtra("filter_search", true);
        LazyList list = open(intent);
        // Default order from the genre 18 stub. menuSortOldest then starts a reload, and loaded
        // waits for that new parse before the comparison.
        assertEquals("Orbit of Glass;The Lighthouse Keeper;Silent Harbor;", titles(list));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menuSortOldest));
        loaded(list);
        assertEquals("Silent Harbor;Orbit of Glass;The Lighthouse Keeper;", titles(list));

        // A MenuBuilder is filled through onCreateOptionsMenu to reach the real SearchView.
        // menuSortRecent being present shows the discover sort items are offered.
        MenuBuilder menu = new MenuBuilder(list.getActivity());
        list.onCreateOptionsMenu(menu, list.getActivity().getMenuInflater());
        assertTrue(menu.findItem(R.id.menuSortRecent) != null);
        ((SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search))).setQuery("ORBIT", false);
        // The query "ORBIT" matching "Orbit of Glass" shows the filter ignores case.
        Ui.until(() -> list.adapter.getCount() == 1);
        // After sorting and filtering, position 0 must map to the filtered row, id 1003, not to
        // Silent Harbor, which heads the full sorted list.
        list.onItemClick(list.grid, null, 0, 0);
        assertEquals("1003", shadowOf(list.getActivity()).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void emptyListSaysNothingIsFoundOrThatItIsOffline() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ActivityGrid.class);
        intent.putExtra("call", DISCOVER);
        intent.putExtra("request", DISCOVER + "with_genres=16&");
        intent.putExtra("listTitle", "Animation");
        // The genre 16 stub gives no rows, so the notfound view shows and says nothingisfound.
        TextView notFound = (TextView) open(intent).getView().findViewById(R.id.notfound);
        assertTrue(notFound.isShown());
        assertEquals(app.getString(R.string.nothingisfound), notFound.getText().toString());

        // With the active network removed, the same intent shows alert_check_net instead, so the
        // message depends on connectivity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        notFound = (TextView) open(intent).getView().findViewById(R.id.notfound);
        assertEquals(app.getString(R.string.alert_check_net), notFound.getText().toString());
    }

    @Test
    public void accountListSortsByTitleThenReverses() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Logs in through the real dialog against the local server. The empty callback is enough
        // because the wait below polls Prefs.
        new TMDBLoginDialog().showLogin(main, () -> { });
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.login)).setText("demo");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.password)).setText("demo123");
        ShadowDialog.getLatestDialog().findViewById(R.id.login_button).performClick();
        // Waits for both the login flag and the account id before opening an account list.
        Ui.until(() -> Prefs.isLoginMdb(main) && Prefs.getMdbAccountId(main) != null);

        LazyList list = open(Intents.planToWatch(main));
        // The first menuAccSortTitle is awaited through allPagesLoaded. The second only reverses
        // the rows and is checked at once.
        assertEquals("The Clockmaker's Daughter;Orbit of Glass II;", titles(list));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menuAccSortTitle));
        Ui.until(() -> list.allPagesLoaded);
        assertEquals("Orbit of Glass II;The Clockmaker's Daughter;", titles(list));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menuAccSortTitle));
        assertEquals("The Clockmaker's Daughter;Orbit of Glass II;", titles(list));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menuAccSortAdded));
        loaded(list);
        // menuAccSortAdded switches the stored order between desc and asc and reloads, so each
        // press is followed by loaded.
        assertEquals("desc", Prefs.getAccountListSorting(main));
        assertEquals("The Clockmaker's Daughter;Orbit of Glass II;", titles(list));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menuAccSortAdded));
        loaded(list);
        assertEquals("asc", Prefs.getAccountListSorting(main));
        assertEquals("Orbit of Glass II;The Clockmaker's Daughter;", titles(list));

        // a sort chosen while the reload still runs shows each item once
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menuAccSortAdded));
        // The title sort is chosen while the added-date reload still runs. The check expects two
        // titles, not the four that merged rows from both loads would give.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menuAccSortTitle));
        Ui.until(() -> list.allPagesLoaded);
        assertEquals("Orbit of Glass II;The Clockmaker's Daughter;", titles(list));
    }

    @Test
    public void discoverSortWhileAPageLoadsShowsOnlyTheSortedList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGrid.class);
        intent.putExtra("call", DISCOVER);
        intent.putExtra("request", DISCOVER);
        LazyList list = open(intent);
        assertEquals(10, list.adapter.getCount());
        // Asks for page 2 and re-sorts before it arrives. The late page must not be appended to
        // the sorted result, so the count stays at 10.
        list.onScroll(list.grid, 0, 10, 10);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menuSortOldest));
        loaded(list);
        assertEquals(10, list.adapter.getCount());
        assertTrue(titles(list).startsWith("Northern Lights Express;Silent Harbor;"));
    }

    @Test
    public void genreDrawerOpensEndlessListOfThatGenre() throws Exception {
        Intent endless = new Intent(RuntimeEnvironment.getApplication(), ActivityGrid.class);
        // With LIST_INFINITE as the call, choosing a genre in the right drawer must leave an
        // InfiniteLazyList in the fragment slot.
        endless.putExtra("call", Conf.LIST_INFINITE);
        endless.putExtra("listTitle", "Endless");
        ActivityGrid grid = Robolectric.buildActivity(ActivityGrid.class, endless).setup().get();
        ListView genres = (ListView) grid.findViewById(R.id.right_drawer);
        int horror = 0;
        while (!"Horror".equals(genres.getAdapter().getItem(horror))) horror++;
        // performItemClick needs a row view. Position and id both use the Horror index found by
        // scanning the adapter's items.
        genres.performItemClick(genres.getAdapter().getView(horror, null, genres), horror, horror);
        // Idling the main looper runs the queued fragment change before the fragment is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final LazyList list = (LazyList) grid.getSupportFragmentManager().findFragmentById(R.id.fragments);
        assertTrue(list instanceof InfiniteLazyList);
        // the endless list keeps asking for random pages while it does not fill the screen
        Ui.until(() -> list.adapter.getCount() > 0);
        // The Horror stub is expected to give exactly one movie.
        assertEquals("Hollow Pines;", titles(list));
    }
}
