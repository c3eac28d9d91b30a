/*
 * Static helpers shared by the account and screen tests. They open a list screen and read its
 * rows, open the rate screen the way a list item's button would, find a row by a key, and store a
 * TMDB demo session. Each helper builds real activities with Robolectric and waits with Ui.until
 * wherever loading runs in the background.
 */
package com.talsalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.movie.adapters.MovieAdapter;
import com.talsalor.main.ActivityGrid;
import com.talsalor.main.ActivityRate;
import com.talsalor.main.DLJson;
import com.talsalor.main.DownloadJsonObject;
import com.talsalor.main.Prefs;
import com.talsalor.movieroll.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Shared by the account tests: waiting for background work, finding views, reading list screens. */
public final class Screens {



    /** Opens a list screen with the intent and returns the rows it shows once loaded. */
    public static List<JSONObject> listed(Intent intent) throws Exception {
        ActivityGrid grid = Robolectric.buildActivity(ActivityGrid.class, intent).setup().get();
        // Idling runs the fragment transaction that ActivityGrid commits during setup, so
        // findFragmentById then finds the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        final View list = grid.getSupportFragmentManager().findFragmentById(R.id.fragments).getView();
        // The loading image turning GONE is taken as the sign that the rows are in the adapter.
        Ui.until(() -> list.findViewById(R.id.loadingImage).getVisibility() == View.GONE);
        return ((MovieAdapter) ((GridView) list.findViewById(R.id.gridView)).getAdapter()).getData();
    }

    /** The rate screen as a list item's check button opens it (base MovieAdapter.MDB or TRAKT), once set up. */
    public static ActivityRate rateScreen(Activity a, JSONObject item, int base) throws Exception {
        ArrayList<JSONObject> items = new ArrayList<JSONObject>();
        items.add(item);
        // A one-row adapter is enough, because its first view's favorite button builds the rate
        // intent from that item and the base link.
        MovieAdapter adapter = new MovieAdapter(a, items);
        adapter.setBaseLink(base);
        adapter.getView(0, null, new FrameLayout(a)).findViewById(R.id.favorite).performClick();
        // The intent the click started is replayed into a new ActivityRate, and the helper returns
        // only once that screen's progress bar is GONE.
        final ActivityRate rate = Robolectric.buildActivity(ActivityRate.class, shadowOf(a).getNextStartedActivity()).setup().get();
        Ui.until(() -> rate.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return rate;
    }

    /**
     * Returns the first row whose value under key, read with optString, equals value, or null when
     * no row does.
     */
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
        // Three requests run in order: a new request token, that token's validation with the demo
        // login, then a session for the validated token. The session id is stored, and the account
        // id is set directly.
        String auth = "https://api.themoviedb.org/3/authentication/";
        String token = DownloadJsonObject.getStringByKey(auth + "token/new?api_key=k", "request_token");
        new DLJson(auth + "token/validate_with_login?request_token=" + token + "&api_key=k&username=demo&password=demo123").getJsonData();
        Prefs.setMdbSessionId(c, DownloadJsonObject.getStringByKey(auth + "session/new?request_token=" + token + "&api_key=k", "session_id"));
        Prefs.setMdbAccountId(c, "4821");
    }
}
