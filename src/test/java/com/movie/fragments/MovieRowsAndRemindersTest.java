/*
 * Tests parts of the movie page without the full activity. A bare Activity themed with
 * Theme_MovieRoll hosts inflated layouts and MovieAdapter rows. The tests cover hiding rating
 * controls for a guest, the favorite button's intent to ActivityRate, the rating badge read from
 * the rated_movies cache, and removing reminder alarms one at a time.
 */
package com.movie.fragments;

import com.talsalor.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.movie.adapters.MovieAdapter;
import com.talsalor.main.ActivityRate;
import com.talsalor.movieroll.R;
import com.talsalor.notificate.NotifyHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The movie page as a guest, the way from a list item to the rate screen, and cancelling a release
 * reminder.
 */
@RunWith(AppTestRunner.class)
public class MovieRowsAndRemindersTest {

    private Activity activity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app theme is applied before any inflation so the layouts' theme attributes resolve.
        activity.setTheme(R.style.Theme_MovieRoll);
        return activity;
    }

    @Test
    public void guestSeesTheDetailsButNoRatingControls() {
        Activity activity = activity();
        View details = activity.getLayoutInflater().inflate(R.layout.activity_movie, null);

        // No login is stored, so both control groups must hide while the details stay visible.
        MovieRateHelper.showOrHideRate(details, activity, "http://api.themoviedb.org/3/movie/");

        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.mdbControls).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.traktControls).getVisibility());
    }

    @Test
    public void listItemOpensTheRateScreen() throws Exception {
        Activity activity = activity();
        ArrayList<JSONObject> items = new ArrayList<JSONObject>();
        // The release_date 1999-10-15 must reach the rate screen as year "1999", and the numeric
        // id 550 as the string "550".
        items.add(new JSONObject("{\"id\":550,\"title\":\"Fight Club\",\"release_date\":\"1999-10-15\",\"poster_path\":\"/p.jpg\"}"));
        MovieAdapter adapter = new MovieAdapter(activity, items);

        View row = adapter.getView(0, null, new FrameLayout(activity));
        // Clicking the favorite view is expected to start ActivityRate, not to change a favorite
        // directly.
        row.findViewById(R.id.favorite).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityRate.class.getName(), started.getComponent().getClassName());
        assertEquals("550", started.getStringExtra("id"));
        assertEquals("1999", started.getStringExtra("year"));
    }

    @Test
    public void theaterListItemShowsItsCachedRating() throws Exception {
        Activity activity = activity();
        // Writes the same {movie id: rating} form that TMDBUser.rateMovie stores, so the row for
        // id 770101 should show 8.
        com.androidhelper.IO.writeCacheData(activity, "rated_movies", "{\"770101\":8}");
        ArrayList<JSONObject> items = new ArrayList<JSONObject>();
        items.add(new JSONObject("{\"id\":770101,\"title\":\"The Lighthouse Keeper\",\"posters\":{\"detailed\":\"http://content6.flixster.com/p.jpg\"}}"));
        MovieAdapter adapter = new MovieAdapter(activity, items);
        // The badge must be visible for MENU_ITEM_SIMPLE rows, not only filled in.
        adapter.setItemViewType(MovieAdapter.MENU_ITEM_SIMPLE);

        View row = adapter.getView(0, null, new FrameLayout(activity));

        assertEquals("8", ((TextView) row.findViewById(R.id.rating)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.rating).getVisibility());
    }

    @Test
    public void cancellingAReleaseReminderRemovesItsAlarm() {
        Context context = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The same id with THEATER and with DVD schedules two separate alarms.
        NotifyHelper.setAlarm(context, "550", "Fight Club", NotifyHelper.THEATER, "2099-01-01");
        NotifyHelper.setAlarm(context, "550", "Fight Club", NotifyHelper.DVD, "2099-02-01");
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        // cancelAlarm takes the id joined with the type, so each call removes only the alarm of
        // that type.
        NotifyHelper.cancelAlarm(context, "550" + NotifyHelper.THEATER);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        NotifyHelper.cancelAlarm(context, "550" + NotifyHelper.DVD);
        // After both cancels, no scheduled alarm remains.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
