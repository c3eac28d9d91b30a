/*
 * Runs the login or signup web flow for a movie database account and stores the resulting session
 * and account ids. onCreate sets up the WebView, clears cookies and opens login or signup. A
 * navigation to an "account" URL requests a token and loads its authenticate page; a page
 * containing "allow" trades that token for a session, stores it and closes, and "deny" just
 * closes. mToken is shared: authenticateToken sets it and GenerateSessionId reads it, so a token
 * must exist before the allow page.
 */
package com.talsalor.tmdb;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talsalor.dialogs.ReloadDialog;
import com.talsalor.main.DLJson;
import com.talsalor.main.DownloadJsonObject;
import com.talsalor.main.Prefs;
import com.talsalor.main.StringHelper;
import com.talsalor.movieroll.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewRegistration extends Activity {
	private WebView webView;
	private ProgressBar progress, progressLine;
	private String mToken;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		/** Initialize Views */
		webView = (WebView) findViewById(R.id.webView);
		progress = (ProgressBar) findViewById(R.id.progressBar);
		progressLine = (ProgressBar) findViewById(R.id.progress);

		/** Initialize WebView stuff */
		webView.getSettings().setJavaScriptEnabled(true);
		webView.measure(100, 100);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setBackgroundColor(Color.WHITE);
		webView.getSettings().setSupportZoom(false);
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		// Drops stored cookies so each run starts logged out instead of reusing an earlier web
		// session.
		cookieManager.removeAllCookie();

		webView.setVisibility(View.VISIBLE);
		webView.setWebViewClient(new MdbWebClient());
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// The window progress scale runs 0 to 10000 while the client reports 0 to 100,
				// hence the factor of 100; the line bar takes the raw value.
				WebViewRegistration.this.setProgress(progress * 100);
				progressLine.setProgress(progress);
			}
		});
		// Only a non-null "login" string opens login; no extras or any other case opens signup.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().getString("login") != null) {
			login();
		} else {
			signup();
		}
	}

	private void login() {
		String url = "https://www.themoviedb.org/login";
		webView.loadUrl(url);
	}

	private void signup() {
		String url = "https://www.themoviedb.org/account/signup";
		// Clears the cache and turns off saved form data so the signup form starts empty.
		webView.clearCache(true);
		webView.getSettings().setSaveFormData(false);
		webView.loadUrl(url);
	}

	/***
	 * Authenticate token
	 */
	private void authenticateToken(String token) {
		if (StringHelper.isValueNotEmpty(token)) {
			mToken = token;
			String url = "https://www.themoviedb.org/authenticate/" + mToken;
			webView.loadUrl(url);
		} else {
			failed(getResources().getString(R.string.msg_error_token));
		}
	}

	/** Generate token */
	private void generateToken() {
		new GenerateToken(this).execute();
	}

	private static class GenerateToken extends AsyncTask<Void, Void, String> {
		private WebViewRegistration registration;

		public GenerateToken(WebViewRegistration registration) {
			this.registration = registration;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String url = "https://api.themoviedb.org/3/authentication/token/new?api_key=YOUR_TMDB_API_KEY";
			// authenticateToken decides between loading the authenticate page and showing the
			// token error.
			String token = DownloadJsonObject.getStringByKey(url,
					"request_token");
			return token;
		}

		@Override
		protected void onPostExecute(String token) {
			super.onPostExecute(token);
			registration.authenticateToken(token);
		}
	}

	/** Generate session id */
	private class GenerateSessionId extends AsyncTask<Void, Void, Void> {
		private String sessionId, accountId;

		@Override
		protected Void doInBackground(Void... arg) {
			sessionId = null;
			accountId = null;
			int n = 0;
			String url = "https://api.themoviedb.org/3/authentication/session/new?request_token="
					+ mToken + "&api_key=YOUR_TMDB_API_KEY";
			// Tries up to three times while the session id is empty; e.g. empty on try one and
			// "abc" on try two stops with n at 2. An unparsable reply counts as empty.
			do {
				n++;
				JSONObject object = null;
				DLJson p = new DLJson(url);
				try {
					object = new JSONObject(p.getJsonData());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				sessionId = object != null ? object.optString("session_id") : "";
			} while (!StringHelper.isValueNotEmpty(sessionId) && n < 3);

			// Runs even when no session was obtained, but stores both values only when one was, so
			// a failed login keeps the earlier stored ids.
			url = "https://api.themoviedb.org/3/account?api_key=YOUR_TMDB_API_KEY&session_id="
					+ sessionId;
			accountId = DownloadJsonObject.getStringByKey(url, "id");

			if (StringHelper.isValueNotEmpty(sessionId)) {
				Prefs.setMdbSessionId(getApplicationContext(), sessionId);
				Prefs.setMdbAccountId(getApplicationContext(), accountId);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Success closes the activity; otherwise a session error dialog is shown.
			if (StringHelper.isValueNotEmpty(sessionId)) {
				exit();
			} else {
				failed(getResources().getString(R.string.msg_error_session));
			}
		};
	}

	/** Exit activity */
	private void exit() {
		// Waits one second on a separate thread before finishing; an interrupt skips the finish.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(1000);
					finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/** Show error dialog */
	private void failed(String errorMsg) {
		new ReloadDialog(this, "Error", errorMsg).show();
	}

	/** Web client class */
	private class MdbWebClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The spinner stays on for account pages outside signup while token work goes on, and
			// is hidden on every other page.
			if (url.indexOf("account") > 0 && !(url.indexOf("signup") > 0)) {

			} else {
				progress.setVisibility(View.INVISIBLE);
			}
			if (url.indexOf("signup") > 0)
				webView.clearCache(true);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// "allow" is tested first, so a URL containing both words starts session generation.
			if (url.indexOf("allow") > 0) {
				new GenerateSessionId().execute();
			} else if (url.indexOf("deny") > 0) {
				exit();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true means the WebView never loads links itself: account links start the
			// token request instead of loading, and all others are loaded by hand.
			progress.setVisibility(View.VISIBLE);
			if (url.indexOf("account") > 0)
				generateToken();
			else
				view.loadUrl(url);

			return true;
		}
	}
}
