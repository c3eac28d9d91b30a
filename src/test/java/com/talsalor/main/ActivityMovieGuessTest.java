package com.talsalor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;

import com.movie.fragments.LazyList;
import com.movie.fragments.LazyListTest;
import com.talsalor.AppTestRunner;
import com.talsalor.movieroll.R;

import java.io.File;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** "What movie?": answers build the discover query; a movie in Movie mode, a list in the premium List mode. */
@RunWith(AppTestRunner.class)
public class ActivityMovieGuessTest {

    static Intent answerYes(ActivityMovieGuess game) {
        for (int i = 0; i < 6 && shadowOf(game).peekNextStartedActivity() == null; i++) game.findViewById(R.id.yes).performClick();
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void yesAnswersOpenAMovieOrThePremiumListOfMatches() throws Exception {
        LocalServer.start(new File("stubs/data"));
        ActivityController<ActivityMovieGuess> c = Robolectric.buildActivity(ActivityMovieGuess.class).setup();
        ActivityMovieGuess game = c.get();
        RadioButton list = (RadioButton) game.findViewById(R.id.radioList);
        list.performClick();
        assertEquals(BillingActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertTrue(((RadioButton) game.findViewById(R.id.radioMovie)).isChecked());

        Intent movie = answerYes(game);
        assertEquals(ActivityMovieAndPerson.class.getName(), movie.getComponent().getClassName());
        assertTrue(movie.getStringExtra("random_movie_list").startsWith("http://api.themoviedb.org/3/discover/movie?api_key="));

        Prefs.getPrefs(game).edit().putString("rabbit", "white").commit();
        c.pause().resume();
        while (shadowOf(game).getNextStartedActivity() != null) {
            // answers given after the result was reached started it again
        }
        list.performClick();
        assertTrue(list.isChecked());
        Intent grid = answerYes(game);
        assertEquals(ActivityGrid.class.getName(), grid.getComponent().getClassName());
        String url = grid.getStringExtra("request");
        LazyList shown = LazyListTest.open(grid);
        String genres = url.replaceAll(".*with_genres=([0-9%C]*).*", "$1");
        for (JSONObject m : LazyListTest.shown(shown)) {
            boolean any = !url.contains("with_genres");
            for (String g : genres.split("%7C")) any |= m.getJSONArray("genre_ids").toString().matches(".*\\b" + g + "\\b.*");
            assertTrue(url + " " + m, any);
        }
    }
}
