/*
 * Walks the TMDB web login with a shadowed WebView. The activity loads the login page, the test
 * feeds the client the account-page address, and the app fetches a token and loads its
 * authenticate page. Opening the allow page before the token is approved must show the session
 * error dialog and store nothing. Once the test approves the token, the same callback must store
 * the account id and a session and finish the screen. The server is reset first so no earlier
 * approval carries over.
 */
package com.talsalor.tmdb;

import com.talsalor.Ui;

import com.talsalor.AppTestRunner;

import static com.talsalor.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talsalor.main.Prefs;
import com.talsalor.movieroll.R;

import java.io.File;

import localserver.LocalServer;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The web login: the signed-in account page gets a token to approve; allowing it stores a session. */
@RunWith(AppTestRunner.class)
public class WebViewRegistrationTest {

    @Test
    public void allowingTheTokenStoresTheSessionElseReloadDialog() throws Exception {
        LocalServer.start(new File("stubs/data"));
        LocalServer.reset();
        Intent login = new Intent(RuntimeEnvironment.getApplication(), WebViewRegistration.class).putExtra("login", "login");
        final WebViewRegistration screen = Robolectric.buildActivity(WebViewRegistration.class, login).setup().get();
        final WebView web = (WebView) screen.findViewById(R.id.webView);
        assertEquals("https://www.themoviedb.org/login", shadowOf(web).getLastLoadedUrl());

        // after the site's login the browser goes to the account page
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Handing the account-page address to the client triggers the token request. The next
        // loaded address contains /authenticate/, and the allow address is built from it.
        client.shouldOverrideUrlLoading(web, "https://www.themoviedb.org/account/demo");
        until(() -> shadowOf(web).getLastLoadedUrl().contains("/authenticate/"));
        String allow = shadowOf(web).getLastLoadedUrl() + "/allow";

        // not signed in on the site, the token was never approved: no session
        client.onPageStarted(web, allow, null);
        // The session request fails on an unapproved token, so an error dialog appears and no
        // session id is stored.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.msg_error_session), shadowOf(error).getMessage().toString());
        assertNull(Prefs.getMdbSessionId(screen));

        // signed in as demo, the browser opens the allow page, which approves the token
        HttpGet page = new HttpGet(allow);
        page.addHeader("Cookie", "tmdb_user=demo");
        // A direct request with the demo user's cookie approves the token on the server, as a
        // signed-in browser's visit would.
        new DefaultHttpClient().execute(page);
        client.onPageStarted(web, allow, null);
        // Firing onPageStarted again for the allow address now yields a session, and the account
        // id from the sample data is stored.
        until(() -> "4821".equals(Prefs.getMdbAccountId(screen)));
        assertTrue(Prefs.getMdbSessionId(screen).length() > 0);
        until(() -> screen.isFinishing());
        // No second dialog appears: the latest dialog is still the earlier error.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == error);
    }
}
