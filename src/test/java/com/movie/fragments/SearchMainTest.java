/*
 * Drives the main screen's action-bar search through Robolectric, with LocalServer serving the
 * data folder. The @Before step inflates the options menu, expands the search item and keeps its
 * SearchView. Every test then types by calling setQuery on that view and reads the quick-search
 * rows through results. Tests tap the type filters, a result row, or the discover panel's genre
 * and year rows, and check the intent the main activity starts next, often by opening it with the
 * LazyListTest helpers. Loading runs in the background, so each check waits with Ui.until rather
 * than asserting at once.
 */
package com.movie.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.internal.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talsalor.AppTestRunner;
import com.talsalor.Ui;
import com.talsalor.main.ActivityMain;
import com.talsalor.movieroll.R;

import java.io.File;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The action-bar search: quick search by type, and discover by genres and year. */
@RunWith(AppTestRunner.class)
public class SearchMainTest {

    /**
     * Set in expandSearch before each test; every test reads views from it and reads its started
     * intents through shadowOf.
     */
    ActivityMain main;
    SearchView searchView;

    @Before
    public void expandSearch() {
        // Started before the activity is built, so the activity's first requests find the server
        // up.
        LocalServer.start(new File("stubs/data"));
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The menu is built by hand and passed to onCreateOptionsMenu so the test holds the real
        // search item and the SearchView set as its action view.
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        MenuItem search = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(search);
        // Expanding the item does what a tap on the search icon would; idling the main looper then
        // runs the work that expansion posted.
        MenuItemCompat.expandActionView(search);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Joins each row's title followed by a semicolon, so two rows give "A;B;", and no rows or no
     * adapter give an empty string; rows come from getView with a null convert view and are never
     * laid out.
     */
    static String results(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            b.append(((TextView) row.findViewById(R.id.title)).getText()).append(';');
        }
        return b.toString();
    }

    @Test
    public void quickSearchByTypeFindsOnlyMatches() throws Exception {
        final ListView list = (ListView) main.findViewById(R.id.fastSearchList);
        // Passing false types the text without submitting it, and the quick search reacts to the
        // text alone.
        searchView.setQuery("harbor", false);
        Ui.until(() -> results(list).equals("Silent Harbor;"));
        // Each filter tap reruns the same query for that type: shows find one row, people find
        // none, and movies again find the single row whose tap starts an activity with id 1008.
        main.findViewById(R.id.shows).performClick();
        Ui.until(() -> results(list).equals("Harbor Lights;"));
        main.findViewById(R.id.people).performClick();
        Ui.until(() -> list.getAdapter().getCount() == 0);
        main.findViewById(R.id.movies).performClick();
        Ui.until(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        assertEquals("1008", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void aRowTappedWhileANewerSearchLoadsOpensTheRowShown() throws Exception {
        final ListView list = (ListView) main.findViewById(R.id.fastSearchList);
        searchView.setQuery("harbor", false);
        Ui.until(() -> results(list).equals("Silent Harbor;"));
        searchView.setQuery("orbit", false);
        Thread.sleep(2000); // the newer search loads in the background; its rows are not shown yet
        // The tap lands while the "orbit" results are still loading, and it must open the "Silent
        // Harbor" row still on screen, id 1008, not a row of the newer search.
        list.performItemClick(null, 0, 0);
        assertEquals("1008", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void aRebuiltSearchPanelListsEachYearAndGenreOnce() throws Exception {
        // Detaching and attaching the fragment rebuilds its views; the genre count taken before
        // must match the count after, and the year list must hold 128 rows, so a rebuild must not
        // append its rows a second time.
        int genres = ((ListView) main.findViewById(R.id.listGenres)).getAdapter().getCount();
        main.getSupportFragmentManager().beginTransaction().detach(main.fragment).commit();
        main.getSupportFragmentManager().beginTransaction().attach(main.fragment).commit();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(128, ((ListView) main.findViewById(R.id.listYears)).getAdapter().getCount());
        assertEquals(genres, ((ListView) main.findViewById(R.id.listGenres)).getAdapter().getCount());
    }

    /** Searches with a filter, waits for the rows shown, taps the first and returns the titles of the list it opens. */
    private String firstResultsList(int filter, String query, String shown) throws Exception {
        final ListView list = (ListView) main.findViewById(R.id.fastSearchList);
        // The filter is chosen before the query is typed, so the search runs with that type.
        main.findViewById(filter).performClick();
        searchView.setQuery(query, false);
        Ui.until(() -> results(list).equals(shown));
        list.performItemClick(null, 0, 0);
        // The tapped row's intent is opened as a lazy list, and its titles come back joined by
        // semicolons.
        return LazyListTest.titles(LazyListTest.open(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void collectionCompanyAndKeywordResultsOpenTheirLists() throws Exception {
        assertEquals("Orbit of Glass;Orbit of Glass II;", firstResultsList(R.id.collections, "orbit", "Orbit Collection;"));
        assertEquals("Orbit of Glass;Orbit of Glass II;The Clockmaker's Daughter;The Last Archive;", firstResultsList(R.id.companies, "lumen", "Lumen Studios;"));
        assertEquals("The Lighthouse Keeper;Silent Harbor;", firstResultsList(R.id.tags, "lighthouse", "lighthouse;"));
        // The tags filter is still selected here, and a query that nothing matches must empty the
        // list.
        searchView.setQuery("zzzz", false);
        final ListView list = (ListView) main.findViewById(R.id.fastSearchList);
        Ui.until(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void discoverByGenresAndYearOpensTheMatchingList() throws Exception {
        ListView genres = (ListView) main.findViewById(R.id.listGenres), years = (ListView) main.findViewById(R.id.listYears);
        for (ListView l : new ListView[]{genres, years}) {
            // A ListView that is never measured and laid out has no child rows, so Ui.withText
            // would find nothing; the 4000-pixel height lets every genre and year row be created.
            l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            l.layout(0, 0, 480, 4000);
        }
        // Each row's add button sits beside its label in the same parent, so the label's parent is
        // searched for addListItem.
        for (String pick : new String[]{"Science Fiction", "Action"}) {
            ((View) Ui.withText(genres, pick).getParent()).findViewById(R.id.addListItem).performClick();
        }
        ((View) Ui.withText(years, "2015").getParent()).findViewById(R.id.addListItem).performClick();
        // The search button starts the list activity at once; its title joins the chosen genres in
        // tap order with ", ", and the list holds the one title that matches both genres and the
        // year.
        main.findViewById(R.id.searchButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("Science Fiction, Action", intent.getStringExtra("listTitle"));
        LazyList list = LazyListTest.open(intent);
        assertEquals("Orbit of Glass II;", LazyListTest.titles(list));
    }
}
