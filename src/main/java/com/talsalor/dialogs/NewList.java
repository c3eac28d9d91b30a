/*
 * Shows a dialog with title and description fields. On Create, it makes a new list in a background
 * task, on TMDB or on Trakt depending on the list type given to the constructor. The task reads
 * the text fields after the dialog closes, so show must have built them before the task runs.
 */
package com.talsalor.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talsalor.tmdb.TMDBUser;
import com.talsalor.trakt.TraktAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class NewList {
    private Activity activity;
    private EditText titleBox, descriptionBox;
    /**
     * Compared against AddToList.MDB and AddToList.TRAKT; any other value makes the task do
     * nothing.
     */
    private int listType; //0 tmdb, 1 trakt

    public NewList(Activity activity, int listType){
        this.activity=activity;
        this.listType=listType;
    }

    public void show() {
        AlertDialog.Builder editalert = new AlertDialog.Builder(activity);

        editalert.setTitle("New list");
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        titleBox = new EditText(activity);
        titleBox.setHint("Title");
        layout.addView(titleBox);

        descriptionBox = new EditText(activity);
        descriptionBox.setHint("Description");
        descriptionBox.setLines(3);
        layout.addView(descriptionBox);

        editalert.setView(layout);

        editalert.setPositiveButton("Create",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // The network call runs in an AsyncTask, off the UI thread.
                        new createListTask().execute();
                    }
                }

        );

        // A null listener means Back only dismisses the dialog.
        editalert.setNegativeButton("Back",
                null
        );

        editalert.show();
    }

    /**
     * Returns no result and has no onPostExecute, so the caller is not told when creation
     * finishes.
     */
    private class createListTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (listType==AddToList.MDB) {
                TMDBUser.createList(activity, titleBox.getText().toString(), descriptionBox.getText().toString());
            }   else if (listType==AddToList.TRAKT) {
                String resp=TraktAccount.createList(titleBox.getText().toString(), descriptionBox.getText().toString(), true, activity.getApplicationContext());
                JSONObject object = null;
                try {
                    // If the response is not valid JSON, the exception is printed and object stays
                    // null, which skips the check below.
                    object = new JSONObject(resp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (object != null) {
                    object.optString("error");
                }

            }
            return null;
        }
    }
}
