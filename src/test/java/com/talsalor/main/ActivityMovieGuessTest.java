/*
 * Drives the guessing game through Robolectric. Each yes or no tap on the question view moves the
 * game on, until it starts a result activity whose extra holds a discover URL built from the
 * answers. In Movie mode the result is ActivityMovieAndPerson, with the URL under
 * random_movie_list. In List mode, which needs the premium preference, the result is ActivityGrid,
 * with the URL under request and a listTitle. Between rounds the tests pause and resume the
 * controller so the game starts over, and they drain the started-activity queue so each round
 * reads only its own result.
 */
package com.talsalor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** "What movie?": answers build the discover query; a movie in Movie mode, a list in the premium List mode. */
@RunWith(AppTestRunner.class)
public class ActivityMovieGuessTest {

    /**
     * Taps Yes up to six times and stops as soon as a started activity is queued. peek leaves that
     * intent in the queue, so the final get returns it. If six answers never reach a result, get
     * returns null and the caller fails on getComponent.
     */
    static Intent answerYes(ActivityMovieGuess game) {
        for (int i = 0; i < 6 && shadowOf(game).peekNextStartedActivity() == null; i++) game.findViewById(R.id.yes).performClick();
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void yesAnswersOpenAMovieOrThePremiumListOfMatches() throws Exception {
        // Starts the local server on the stubs/data folder so the grid opened later in this test
        // can load its movies.
        LocalServer.start(new File("stubs/data"));
        ActivityController<ActivityMovieGuess> c = Robolectric.buildActivity(ActivityMovieGuess.class).setup();
        ActivityMovieGuess game = c.get();
        RadioButton list = (RadioButton) game.findViewById(R.id.radioList);
        // Without premium a List tap only starts BillingActivity, and the game stays in Movie
        // mode, as the next two asserts check.
        list.performClick();
        assertEquals(BillingActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertTrue(((RadioButton) game.findViewById(R.id.radioMovie)).isChecked());

        Intent movie = answerYes(game);
        assertEquals(ActivityMovieAndPerson.class.getName(), movie.getComponent().getClassName());
        // Only the prefix is checked, because the rest of the query depends on the answers.
        assertTrue(movie.getStringExtra("random_movie_list").startsWith("http://api.themoviedb.org/3/discover/movie?api_key="));

        // With the rabbit preference set to white, the later List tap stays checked instead of
        // opening billing; the pause and resume give a fresh round that reads it.
        Prefs.getPrefs(game).edit().putString("rabbit", "white").commit();
        c.pause().resume();
        // Empties the queue of started activities so answerYes below sees only this round's
        // result; the body is empty because each getNextStartedActivity call removes the entry it
        // returns.
        while (shadowOf(game).getNextStartedActivity() != null) {
            // answers given after the result was reached started it again
        }
        list.performClick();
        assertTrue(list.isChecked());
        Intent grid = answerYes(game);
        assertEquals(ActivityGrid.class.getName(), grid.getComponent().getClassName());
        String url = grid.getStringExtra("request");
        LazyList shown = LazyListTest.open(grid);
        // Pulls the with_genres value out of the URL. The genres are joined by %7C, the encoded
        // pipe, so a value A%7CB splits into A and B. When the URL has no with_genres the regex
        // does not match, genres stays the whole URL, and any starts true for that case.
        String genres = url.replaceAll(".*with_genres=([0-9%C]*).*", "$1");
        for (JSONObject m : LazyListTest.shown(shown)) {
            boolean any = !url.contains("with_genres");
            // Each shown movie must carry at least one requested id in genre_ids; the word
            // boundaries stop id 8 from matching inside 18.
            for (String g : genres.split("%7C")) any |= m.getJSONArray("genre_ids").toString().matches(".*\\b" + g + "\\b.*");
            assertTrue(url + " " + m, any);
        }
    }

    @Test
    public void noAnswersOpenAResultTooAndEachRoundStartsAfresh() throws Exception {
        // Premium is set before the activity is built, so List mode is open from the first List
        // tap.
        Prefs.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("rabbit", "white").commit();
        ActivityController<ActivityMovieGuess> c = Robolectric.buildActivity(ActivityMovieGuess.class).setup();
        ActivityMovieGuess game = c.get();
        TextView question = (TextView) game.findViewById(R.id.question);
        String lastYear = game.getString(R.string.p_lastyear), lastWeeks = game.getString(R.string.p_lastweeks), asked = "";
        // a Movie round, then List rounds, all answered No, until both recent-years questions were asked
        for (int round = 0; round < 200 && !(asked.contains(lastYear) && asked.contains(lastWeeks)); round++) {
            // Round 0 stays in Movie mode and so reads random_movie_list below; every later round
            // is in List mode and reads request.
            if (round == 1) game.findViewById(R.id.radioList).performClick();
            int answers = 0;
            // Each question is checked against the known phrasings and collected into asked, then
            // No is tapped, until a result activity is queued; answers counts the No taps.
            while (shadowOf(game).peekNextStartedActivity() == null) {
                String q = question.getText().toString();
                assertTrue(q, q.matches("(Something with |Are you interested in |Do you want |Released in |Is it ).+\\?"));
                asked += q;
                answers++;
                game.findViewById(R.id.no).performClick();
            }
            Intent result = shadowOf(game).getNextStartedActivity();
            String url = result.getStringExtra(round == 0 ? "random_movie_list" : "request");
            assertTrue(url, url.startsWith("http://api.themoviedb.org/3/discover/movie?api_key="));
            // Rounds answered only with No must never narrow the search by a release year or a
            // recent-release lower bound.
            assertFalse(url, url.contains("primary_release_year") || url.contains("release_date.gte=2014-05-01"));
            // A List title holds one "not " per No answer. split with limit -1 keeps trailing
            // empty pieces, so a title with three "not " yields four pieces, and the count is
            // three.
            if (round > 0) assertEquals(answers, result.getStringExtra("listTitle").split("not ", -1).length - 1);
            // Pausing and resuming starts the next round afresh.
            c.pause().resume();
        }
        // Fails if all 200 rounds passed without both recent-years questions being asked; the loop
        // also stops early once both are.
        assertTrue(asked.contains(lastYear) && asked.contains(lastWeeks));
    }
}
