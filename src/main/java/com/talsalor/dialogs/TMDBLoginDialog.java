/*
 * Logs a user into TMDB through a dialog. On the button press it reads the entered values and runs
 * LoginTask. That task gets a request token, validates it with the username and password, turns it
 * into a session with up to three tries, and then fetches the account id, name and username. On
 * success it saves the session and account ids, dismisses the dialog and calls the listener;
 * otherwise it shows the status message and re-enables the button. The dialog widgets and entered
 * values are fields shared with the task, so showLogin must build them before the task can run.
 */
package com.talsalor.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talsalor.main.DLJson;
import com.talsalor.main.DownloadJsonObject;
import com.talsalor.main.Prefs;
import com.talsalor.main.StringHelper;
import com.talsalor.movieroll.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TMDBLoginDialog {
    private static final String FAIL_TOKEN = "Fail to receive token";
    private static final String FAIL_SESSION = "Fail to receive session";
    private static final String FAIL_ACCOUNT_ID = "Fail to receive account id";
    /**
     * onPostExecute compares the result with this string; every other string, server messages
     * included, counts as failure.
     */
    private static final String SUCCESS = "Success";
    private Dialog dialog;
    private OnTMDBLogin listener;
    private EditText etLogin, etPassword, etEmail;
    private TextView status, button;
    private ProgressBar progress;
    private String login, password, email;

    /**
     * When true, a failed attempt leaves any stored TMDB session id in place instead of clearing
     * it.
     */
    private boolean isSignup=false;

    /**
     * showLogin runs first, because the dialog and button it creates are what the lines below
     * change.
     */
    public void showSignUp(Activity activity, OnTMDBLogin onTMDBLoginListener) {
        showLogin(activity, onTMDBLoginListener);
        isSignup = true;
        etEmail = (EditText) dialog.findViewById(R.id.email);
        etEmail.setVisibility(View.VISIBLE);

        button.setText("Sign Up");
    }

    public void showLogin(final Activity activity, OnTMDBLogin onTMDBLoginListener) {
        // The theme is set on the activity before the dialog is built from it.
        activity.setTheme(R.style.Theme_Dark);
        listener = onTMDBLoginListener;
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.login_screen_trakt);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setTitle("The Movie DB");

        etLogin = (EditText) dialog.findViewById(R.id.login);
        etPassword = (EditText) dialog.findViewById(R.id.password);
        status = (TextView) dialog.findViewById(R.id.status);
        progress = (ProgressBar) dialog.findViewById(R.id.progressBar);

        button = (TextView) dialog.findViewById(R.id.login_button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                login = etLogin.getText().toString();
                password = etPassword.getText().toString();
                // etEmail is set only on the sign-up path, so a plain login leaves email unread.
                if (etEmail!=null) {
                    email = etEmail.getText().toString();
                }

                // The progress bar shows and the status hides until onPostExecute swaps them back.
                progress.setVisibility(View.VISIBLE);
                status.setVisibility(View.GONE);
                new LoginTask(activity).execute();
            }
        });

        if (activity != null)
            dialog.show();
    }

    // Encodes a value for use as a URL query parameter
    private static String encode(String value) {
        try {
            // UTF-8 must be supported on every Java platform, so the fallback is not expected to
            // run; for example, "a b&c" encodes to "a+b%26c".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public interface OnTMDBLogin {
        public void onTMDBLogin();
    }

    public class LoginTask extends AsyncTask<Void, Void, String> {
        private Activity activity;
        private String sessionId, accountId;

        public LoginTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabling the button stops a second task from starting while this one runs.
            button.setClickable(false);
        }

        @Override
        protected String doInBackground(Void... params) {
            String token = DownloadJsonObject.getStringByKey("https://api.themoviedb.org/3/authentication/token/new?api_key=YOUR_TMDB_API_KEY", "request_token");
            String statusMessage = null;
            String url = "https://api.themoviedb.org/3/authentication/token/validate_with_login?request_token=" + token
                    + "&api_key=YOUR_TMDB_API_KEY&username=" + encode(login) + "&password="
                    + encode(password);


            try {
                JSONObject object = new JSONObject(new DLJson(url).getJsonData());
                // On success, the validated token replaces the first one; on failure, the server's
                // message becomes the status returned below.
                if (object.optBoolean("success")) {
                    token = object.optString("request_token");
                } else {
                    statusMessage = object.optString("status_message");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If the validation response fails to parse, statusMessage stays null and the code
            // goes on with the unvalidated token.
            if (statusMessage != null) {
                return statusMessage;
            }
            if (token == null) {
                return FAIL_TOKEN;
            }

            sessionId = null;
            accountId = null;
            url = "https://api.themoviedb.org/3/authentication/session/new?request_token=" + token
                    + "&api_key=YOUR_TMDB_API_KEY";

            int tries = 0;

            // Session creation is retried while the id is empty, up to three requests; optString
            // gives "" when the key is missing.
            do {
                tries++;

                DLJson dl = new DLJson(url);
                JSONObject object = null;
                try {
                    object = new JSONObject(dl.getJsonData());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (object != null) {
                    sessionId = object.optString("session_id");
                }

            } while (!StringHelper.isValueNotEmpty(sessionId) && (tries < 3));

            // This covers both cases: no response ever parsed (null), and responses without a
            // session id ("").
            if (sessionId == null || sessionId.isEmpty()) {
                statusMessage = FAIL_SESSION;
            } else {
                String urlAccount = "https://api.themoviedb.org/3/account?api_key=YOUR_TMDB_API_KEY&session_id="
                        + sessionId;
                DLJson dlJson = new DLJson(urlAccount);
                try {
                    JSONObject object = new JSONObject(dlJson.getJsonData());
                    // optString turns a numeric id into its decimal string and gives "" when the
                    // key is missing.
                    accountId = object.optString("id");
                    // The name and username are saved whenever the account response parses, even
                    // if the account id then turns out to be empty.
                    Prefs.setMdbName(activity.getApplicationContext(), object.optString("name"));
                    Prefs.setMdbUsername(activity.getApplicationContext(), object.optString("username"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (accountId == null || accountId.isEmpty()) {
                    statusMessage = FAIL_ACCOUNT_ID;
                } else {
                    statusMessage = SUCCESS;
                }

            }

            // At this point the result is SUCCESS or one of the failure strings, so it is never
            // null.
            return statusMessage;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (activity != null) {
                status.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                status.setText(result);
                // Any string other than SUCCESS goes to the failure branch, whether a server
                // message or a failure constant.
                if (result.equals(SUCCESS)) {
                    // The ids are saved only on success, and before the listener runs, so the
                    // listener sees them.
                    Prefs.setMdbSessionId(activity.getApplicationContext(), sessionId);
                    Prefs.setMdbAccountId(activity.getApplicationContext(), accountId);

                    dialog.dismiss();
                    listener.onTMDBLogin();
                } else {
                    button.setClickable(true);
                    if (!isSignup) {
                        // A failed login clears the stored session id, while a failed sign-up
                        // keeps it.
                        Prefs.setMdbSessionId(activity.getApplicationContext(), null);
                    }
                }
            }
        }
    }
}
