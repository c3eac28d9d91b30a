/*
 * Runs a login form in a Dialog. showLogin builds the dialog and wires the button, the click
 * copies the fields into member fields, and LoginTask sends them to TraktAccount in the
 * background. The fields, the isSignup flag and the views are shared between these steps, so the
 * task uses whatever the last click stored. On success the credentials go to Prefs, the dialog
 * closes and the listener runs. Otherwise the returned message is shown and the button works
 * again.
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

import com.talsalor.main.Prefs;
import com.talsalor.movieroll.R;
import com.talsalor.trakt.TraktAccount;

import org.json.JSONObject;

/**
 * Trakt login or sign-up in a dialog. On success the account is saved and the listener called.
 */
public class TraktLoginDialog {
    private Dialog dialog;
    private OnTraktLogin listener;
    private EditText etLogin, etPassword, etEmail;
    private TextView status, button;
    private ProgressBar progress;
    private String login, password, email;

    private boolean isSignup = false;

    public void showSignUp(Activity activity, OnTraktLogin onTraktLoginListener) {
        // showLogin must run first because it creates the dialog the email field is looked up in.
        // It does not touch isSignup, so setting the flag afterwards still takes effect before any
        // click.
        showLogin(activity, onTraktLoginListener);
        isSignup = true;
        etEmail = (EditText) dialog.findViewById(R.id.email);
        etEmail.setVisibility(View.VISIBLE);

        button.setText("Sign Up");
    }

    public void showLogin(final Activity activity, OnTraktLogin onTraktLoginListener) {
        // The theme is set before the Dialog is built, so the dialog takes the dark theme from the
        // activity's context.
        activity.setTheme(R.style.Theme_Dark);
        listener = onTraktLoginListener;
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.login_screen_trakt);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setTitle("Trakt");

        etLogin = (EditText) dialog.findViewById(R.id.login);
        etPassword = (EditText) dialog.findViewById(R.id.password);
        status = (TextView) dialog.findViewById(R.id.status);
        progress = (ProgressBar) dialog.findViewById(R.id.progressBar);

        button = (TextView) dialog.findViewById(R.id.login_button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                login = etLogin.getText().toString();
                password = etPassword.getText().toString();
                // etEmail is only looked up by showSignUp, so in a plain login email stays null.
                if (etEmail != null) {
                    email = etEmail.getText().toString();
                }

                // Shows the spinner and hides the previous status before the task starts.
                progress.setVisibility(View.VISIBLE);
                status.setVisibility(View.GONE);
                new LoginTask(activity).execute();
            }
        });

        if (activity != null)
            dialog.show();
    }

    public interface OnTraktLogin {
        public void onTraktLogin();
    }

    public class LoginTask extends AsyncTask<Void, Void, String> {
        private Activity activity;

        public LoginTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Blocks a second click while a request runs; onPostExecute re-enables the button only
            // on failure.
            button.setClickable(false);
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs on a worker thread, using the login, password and email the click read on the
            // main thread before execute.
            JSONObject response = isSignup ? TraktAccount.createAccount(login, password, email)
                    : TraktAccount.loginCheck(login, password);
            if (response == null) {
                return "failure";
            }
            // The server's message is shown when the status is not "success".
            return response.optString("status", "failure").equals("success") ? "success"
                    : response.optString("error", "failure");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (activity != null) {
                status.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                if (result.equals("success")) {
                    status.setText("Success");
                    // The credentials are stored before the listener runs, so they are in place
                    // when it is called.
                    Prefs.setTraktAccount(activity.getApplicationContext(), login, password);

                    dialog.dismiss();
                    listener.onTraktLogin();
                } else {
                    status.setText(result);
                    button.setClickable(true);
                }
            }
        }
    }
}
