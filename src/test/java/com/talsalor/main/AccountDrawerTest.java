/*
 * Drives the TMDB and Trakt account flows from the drawer header of ActivityMain, from the Options
 * screen and from ActivityLogin, with LocalServer data. header and rows read the drawer's
 * ListView, whose HeaderViewListAdapter wraps an OptionsAdapter behind the header view. submit
 * opens a login dialog with a click, then fills it in and sends it. Prefs is read afterwards to
 * check what a login stored or a logout cleared, and the drawer rows are checked for the entries
 * an account adds. Dialog results arrive in the background, so each check waits with until.
 */
package com.talsalor.main;

import com.talsalor.Ui;

import com.talsalor.AppTestRunner;

import static com.talsalor.Screens.byKey;
import static com.talsalor.Screens.listed;
import static com.talsalor.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.movie.adapters.OptionItem;
import com.movie.adapters.OptionsAdapter;
import com.movie.fragments.Options;
import com.talsalor.Screens;
import com.talsalor.movieroll.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Logging in to TMDB and Trakt from the drawer header (and the login screen), and logging out. */
@RunWith(AppTestRunner.class)
public class AccountDrawerTest {

    @Before
    public void servers() {
        LocalServer.start(new File("stubs/data"));
        LocalServer.reset();
    }

    /**
     * Position 0 of the wrapping adapter is the header view, which holds the login and account
     * widgets.
     */
    private static View header(Activity a) {
        ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
        return ((HeaderViewListAdapter) drawer.getAdapter()).getView(0, null, drawer);
    }

    /**
     * The items come from the wrapped OptionsAdapter, so the row indexes used here do not count
     * the header.
     */
    private static List<OptionItem> rows(Activity a) {
        ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
        return ((OptionsAdapter) ((HeaderViewListAdapter) drawer.getAdapter()).getWrappedAdapter()).getItems();
    }

    private static List<String> titles(Activity a) {
        List<String> titles = new ArrayList<String>();
        for (OptionItem row : rows(a)) {
            titles.add(row.title);
        }
        return titles;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Fills the login dialog the click opened, submits it, and returns it. */
    private static Dialog submit(View button, String user, String password, String email) {
        // ShadowDialog.getLatestDialog returns the dialog the click just showed; the email field
        // is filled only when email is not null, as for a sign-up.
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.login)).setText(user);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        if (email != null) {
            ((EditText) dialog.findViewById(R.id.email)).setText(email);
        }
        dialog.findViewById(R.id.login_button).performClick();
        return dialog;
    }

    @Test
    public void tmdbLoginShowsTheAccountAndItsListsUntilLogout() throws Exception {
        final ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        final Context c = main.getApplicationContext();
        View header = header(main);

        // A Trakt account is stored first, so the test can show that a failed TMDB login leaves it
        // in place.
        Prefs.setTraktAccount(c, "demo", "demo123");
        final Dialog dialog = submit(header.findViewById(R.id.loginTmdb), "demo", "wrong", null);
        until(() -> dialog.findViewById(R.id.status).getVisibility() == View.VISIBLE);
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.status).startsWith("Invalid username and/or password"));
        assertEquals("demo", Prefs.getTraktUser(c)); // the failed TMDB login leaves the Trakt account
        // The Trakt account is cleared before the same dialog is tried again.
        Prefs.setTraktAccount(c, null, null);
        ((EditText) dialog.findViewById(R.id.password)).setText("demo123");
        // The same dialog is resubmitted with the right password, and it closes once the login
        // succeeds.
        dialog.findViewById(R.id.login_button).performClick();
        until(() -> !dialog.isShowing());

        // A successful login stores the account id, fills the header and hides login_layout, and
        // the drawer gains Rated at row 1 and Lists at row 4.
        assertEquals("4821", Prefs.getMdbAccountId(c));
        assertEquals("Demo User", text(header, R.id.account_name));
        assertEquals("demo", text(header, R.id.account_user));
        assertEquals(View.GONE, header.findViewById(R.id.login_layout).getVisibility());
        assertEquals(main.getString(R.string.rated), titles(main).get(1));
        assertEquals(main.getString(R.string.lists), titles(main).get(4));

        // the Rated row's list shows demo's rating; the count it stores shows on the next drawer
        List<JSONObject> rated = listed(rows(main).get(1).intent);
        assertEquals("8", byKey(rated, "id", "1001").optString("rating").replace(".0", ""));
        Activity next = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertEquals("1", rows(next).get(1).count);
        // the Rated row's view, reused for the Home row, no longer shows the count
        ListView drawer = (ListView) next.findViewById(R.id.left_drawer);
        // The Rated view is passed as the convert view for row 0, so getView must reset the count
        // it carries; the empty count field shows that it was reset.
        View counted = ((HeaderViewListAdapter) drawer.getAdapter()).getWrappedAdapter().getView(1, null, drawer);
        assertEquals("1", text(counted, R.id.count));
        assertEquals("", text(((HeaderViewListAdapter) drawer.getAdapter()).getWrappedAdapter().getView(0, counted, drawer), R.id.count));
        // The Lists row's intent shows the account's two lists.
        assertEquals(2, listed(rows(next).get(4).intent).size());

        // Logout clears the session id, shows login_layout again and removes Rated from the
        // drawer.
        header.findViewById(R.id.logout).performClick();
        assertNull(Prefs.getMdbSessionId(c));
        assertEquals(View.VISIBLE, header.findViewById(R.id.login_layout).getVisibility());
        assertTrue(!titles(main).contains(main.getString(R.string.rated)));
    }

    @Test
    public void optionsScreenShowsTheTmdbAccountOfAStoredSessionAndOfALogin() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Screens.tmdbDemo(c);
        // A bare FragmentActivity hosts Options, so the fragment's header is tested outside the
        // main screen.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Options options = new Options();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, options).commit();
        // Idling commits the transaction, so getListView returns the fragment's list.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = options.getListView();
        final View header = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
        // The session stored by tmdbDemo alone must be enough for the header to load the account
        // name.
        until(() -> text(header, R.id.account_name).equals("Demo User"));

        // After logout, the same header must log in again through its own dialog and then show the
        // account once more.
        header.findViewById(R.id.logout).performClick();
        assertEquals(View.VISIBLE, header.findViewById(R.id.login_layout).getVisibility());
        final Dialog dialog = submit(header.findViewById(R.id.loginTmdb), "demo", "demo123", null);
        until(() -> !dialog.isShowing());
        until(() -> text(header, R.id.account_name).equals("Demo User"));
        assertEquals(View.GONE, header.findViewById(R.id.login_layout).getVisibility());
    }

    @Test
    public void traktLoginRefreshesTheDrawerWithProfileAndStats() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        final Context c = main.getApplicationContext();

        final Dialog dialog = submit(header(main).findViewById(R.id.login_trakt), "demo", "demo123", null);
        until(() -> !dialog.isShowing());
        assertEquals("demo", Prefs.getTraktUser(c));

        // the drawer refreshes: a new screen whose header loads the Trakt profile
        Intent refresh = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), refresh.getComponent().getClassName());
        final ActivityMain again = Robolectric.buildActivity(ActivityMain.class, refresh).setup().get();
        final View header = header(again);
        until(() -> text(header, R.id.account_name).equals("Demo User"));
        OptionItem watched = rows(again).get(1);
        assertEquals(again.getString(R.string.trakt_watched), watched.title);
        // Row 1 is the watched entry with 2 movies and 2 episodes, and the profile JSON stored in
        // Prefs holds stats.
        assertEquals(2, watched.subItem.movies);
        assertEquals(2, watched.subItem.episodes);
        assertTrue(new JSONObject(Prefs.getTraktProfile(c)).has("stats"));
    }

    @Test
    public void traktSignUpFromTheDrawerThenLoginFromTheLoginScreen() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Context c = main.getApplicationContext();

        // A sign-up with a name that is already taken keeps the dialog open and shows the server's
        // message in status.
        final Dialog taken = submit(header(main).findViewById(R.id.register_trakt), "demo", "x", "d@example.com");
        until(() -> taken.findViewById(R.id.status).getVisibility() == View.VISIBLE);
        assertEquals("demo is already a registered username", text(taken.getWindow().getDecorView(), R.id.status));

        final Dialog signUp = submit(header(main).findViewById(R.id.register_trakt), "newbie", "pass1", "n@example.com");
        until(() -> !signUp.isShowing());
        assertEquals("newbie", Prefs.getTraktUser(c));

        // The Trakt account is cleared, so the dialog of ActivityLogin has to log newbie in with
        // the new password.
        Prefs.setTraktAccount(c, null, null);
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        final Dialog dialog = submit(login.findViewById(R.id.login_trakt), "newbie", "pass1", null);
        until(() -> !dialog.isShowing());
        assertEquals("newbie", Prefs.getTraktUser(c));
    }
}
