/*
 * Opens the movie page for id 1003, clicks each chip in its first row and checks the list that
 * opens. Each pair in chips holds a label and the joined titles LazyListTest.titles should return.
 * The started intent goes through LazyListTest.open, so loading is awaited the same way as in the
 * list tests.
 */
package com.movie.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;

import com.talsalor.AppTestRunner;
import com.talsalor.Ui;
import com.talsalor.main.ActivityMovieAndPerson;
import com.talsalor.main.Intents;
import com.talsalor.movieroll.R;

import java.io.File;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The lists a movie page opens: its genre, keyword, company and collection. */
@RunWith(AppTestRunner.class)
public class MovieListsTest {

    @Test
    public void genreKeywordCompanyAndCollectionOpenTheirLists() throws Exception {
        LocalServer.start(new File("stubs/data"));
        ActivityMovieAndPerson page = Robolectric.buildActivity(ActivityMovieAndPerson.class,
                Intents.movieByIdTitle(RuntimeEnvironment.getApplication(), "1003", "Orbit of Glass")).setup().get();
        Fragment movie = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments()) if (f instanceof Movie) movie = f;
        // The Movie fragment's view is a ListView. Row 0 is built directly from its adapter so its
        // chips can be clicked.
        final android.widget.ListView list = (android.widget.ListView) movie.getView();
        final View v = list.getAdapter().getView(0, null, list);
        // The keyword and company chips can appear after the row is first built, so the test waits
        // for both texts before clicking anything.
        Ui.until(() -> Ui.withText(v, "space station") != null && Ui.withText(v, "Lumen Studios") != null);
        String[][] chips = {{"Science Fiction", "Orbit of Glass;Orbit of Glass II;"}, {"space station", "Orbit of Glass;Orbit of Glass II;"},
                {"Lumen Studios", "Orbit of Glass;Orbit of Glass II;The Clockmaker's Daughter;The Last Archive;"}, {"Orbit Collection", "Orbit of Glass;Orbit of Glass II;"}};
        for (String[] chip : chips) {
            View chipView = Ui.withText(v, chip[0]);
            // The collection chip is found by its view id rather than by its text.
            if (chip[0].equals("Orbit Collection")) chipView = v.findViewById(R.id.collection);
            chipView.performClick();
            // The label doubles as the assertion message, so a failure names the chip that broke.
            assertEquals(chip[0], chip[1], LazyListTest.titles(LazyListTest.open(shadowOf(page).getNextStartedActivity())));
        }
    }
}
