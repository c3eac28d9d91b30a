package com.talsalor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.movie.adapters.MovieAdapter;
import com.talsalor.main.ActivityGrid;
import com.talsalor.main.ActivityRate;
import com.talsalor.main.DLJson;
import com.talsalor.main.DownloadJsonObject;
import com.talsalor.main.Prefs;
import com.talsalor.movieroll.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared by the account tests: waiting for background work, finding views, reading list screens. */
public final class Screens {

    /** Runs the main looper while background tasks post, until done holds (20 s at most). */
    public static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    public static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens a list screen with the intent and returns the rows it shows once loaded. */
    public static List<JSONObject> listed(Intent intent) throws Exception {
        ActivityGrid grid = Robolectric.buildActivity(ActivityGrid.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final View list = grid.getSupportFragmentManager().findFragmentById(R.id.fragments).getView();
        until(() -> list.findViewById(R.id.loadingImage).getVisibility() == View.GONE);
        return ((MovieAdapter) ((GridView) list.findViewById(R.id.gridView)).getAdapter()).getData();
    }

    /** The rate screen as a list item's check button opens it (base MovieAdapter.MDB or TRAKT), once set up. */
    public static ActivityRate rateScreen(Activity a, JSONObject item, int base) throws Exception {
        ArrayList<JSONObject> items = new ArrayList<JSONObject>();
        items.add(item);
        MovieAdapter adapter = new MovieAdapter(a, items);
        adapter.setBaseLink(base);
        adapter.getView(0, null, new FrameLayout(a)).findViewById(R.id.favorite).performClick();
        final ActivityRate rate = Robolectric.buildActivity(ActivityRate.class, shadowOf(a).getNextStartedActivity()).setup().get();
        until(() -> rate.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return rate;
    }

    public static JSONObject byKey(List<JSONObject> rows, String key, String value) {
        for (JSONObject row : rows) {
            if (value.equals(row.optString(key))) {
                return row;
            }
        }
        return null;
    }

    /** Stores a TMDB session of demo, got with the login dialog's requests. */
    public static void tmdbDemo(Context c) throws Exception {
        String auth = "https://api.themoviedb.org/3/authentication/";
        String token = DownloadJsonObject.getStringByKey(auth + "token/new?api_key=k", "request_token");
        new DLJson(auth + "token/validate_with_login?request_token=" + token + "&api_key=k&username=demo&password=demo123").getJsonData();
        Prefs.setMdbSessionId(c, DownloadJsonObject.getStringByKey(auth + "session/new?request_token=" + token + "&api_key=k", "session_id"));
        Prefs.setMdbAccountId(c, "4821");
    }
}
