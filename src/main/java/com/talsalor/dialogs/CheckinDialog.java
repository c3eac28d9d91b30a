/*
 * Shows a dialog with a three-line text box for a Trakt check-in on a show, and on confirm starts
 * a background task that posts it. The task reads the shared descriptionBox field when it runs,
 * not when the button is pressed. It sends that text with the show to TraktAccount.postCheckin and
 * reduces the JSON reply to its status field.
 */
package com.talsalor.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.androidhelper.Dr;
import com.welratec.dialog.WelratecDialogBuilder;
import com.talsalor.trakt.TVObject;
import com.talsalor.trakt.TraktAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckinDialog {

    private final Activity activity;
    private EditText descriptionBox;

    public CheckinDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(final TVObject tvObject) {
        WelratecDialogBuilder editalert = new WelratecDialogBuilder(activity);
        editalert.setTitle("New Checkin");

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        descriptionBox = new EditText(activity);
        descriptionBox.setTextColor(activity.getResources().getColor(android.R.color.white));
        // The hint shows only while the box is empty and is never sent, so an untouched box posts
        // an empty message.
        descriptionBox.setHint("I'm watching " + tvObject.title);
        descriptionBox.setLines(3);
        layout.addView(descriptionBox);

        editalert.setTitleColor("#FFFFFF");
        editalert.setDividerColor("#FA54FC");
        editalert.setCustomView(layout);

        editalert.setPositiveButton("Check in", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Dr.i(descriptionBox.getText().toString());
                new CheckinTask(tvObject).execute();
            }
        });
        editalert.setNegativeButton(activity.getString(android.R.string.cancel), null);
        editalert.show();
    }

    private class CheckinTask extends AsyncTask<Void, Void, String> {

        private final TVObject tvObject;

        public CheckinTask(TVObject tvObject) {
            this.tvObject = tvObject;
        }

        @Override
        protected String doInBackground(Void... params) {
            String message = descriptionBox.getText().toString();
            String response = TraktAccount.postCheckin(activity
                    .getApplicationContext(), tvObject, message, true);

            // A null reply or one that is not JSON is caught and leaves status null. A JSON reply
            // without a status field gives an empty string.
            JSONObject results;
            String status = null;
            try {
                results = new JSONObject(response);
                status = results.optString("status");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (activity == null)
                return;
        }
    }
}
