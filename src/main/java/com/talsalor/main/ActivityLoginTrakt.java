/*
 * Collects a username and password, checks them with TraktAccount on a background thread and
 * reports the outcome. The login button copies both fields into the activity's login and password
 * fields before starting LoginTask, which reads them off the UI thread. On any status other than
 * "failure", LoginTask also fetches account settings and sets them as the activity result under
 * "settingsJson". onPostExecute then stores or clears the saved account in Prefs, and finishes the
 * activity only when the status is exactly "success".
 */
package com.talsalor.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talsalor.movieroll.R;
import com.talsalor.trakt.TraktAccount;

import org.json.JSONObject;

public class ActivityLoginTrakt extends ActionBarActivity {

    private ProgressBar progress;
    private TextView status;

    private EditText etLogin;
    private EditText etPassword;

    private String login;
    private String password;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_screen_trakt);

        getSupportActionBar().hide();

        etLogin = (EditText) findViewById(R.id.login);
        etPassword = (EditText) findViewById(R.id.password);

        status = (TextView) findViewById(R.id.status);
        progress = (ProgressBar) findViewById(R.id.progressBar);

        TextView button = (TextView) findViewById(R.id.login_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is copied here, on the UI thread, because doInBackground reads these
                // fields and does not touch the EditText views.
                login = etLogin.getText().toString();
                password = etPassword.getText().toString();

                progress.setVisibility(View.VISIBLE);
                status.setVisibility(View.GONE);

                new LoginTask().execute();
            }
        });
    }

    public class LoginTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // optString falls back to "failure" when no status key is present, so status is never
            // null in the equals calls below and in onPostExecute.
            String status = TraktAccount.loginCheck(login, password).optString("status", "failure");

            // Any status other than "failure" passes this test, while onPostExecute accepts only
            // "success". A status such as "error" would therefore set result code 1 with settings,
            // yet still show "Login failed." and clear the saved account.
            if(!status.equals("failure")) {
                JSONObject settings = TraktAccount.settings(login, password);

                Intent intent = new Intent();
                intent.putExtra("settingsJson", settings.toString());
                setResult(1, intent);
            }
            return status;
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);

            ActivityLoginTrakt.this.status.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);

            if(status.equals("success")) {
                ActivityLoginTrakt.this.status.setText("Success");
                // On success the credentials are persisted and the activity closes; the failure
                // branch instead clears them by passing nulls.
                Prefs.setTraktAccount(getApplicationContext(), login, password);
                ActivityLoginTrakt.this.finish();
            }
            else {
                ActivityLoginTrakt.this.status.setText("Login failed.");
                Prefs.setTraktAccount(getApplicationContext(), null, null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.fadeout);
    }
}
