/*
 * Asks for confirmation and, on Remove, deletes the TMDB list whose id was given to the
 * constructor, in a background task. Back dismisses the dialog and changes nothing.
 */
package com.talsalor.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.talsalor.tmdb.TMDBUser;

public class RemoveList {
    private Activity activity;
    private String id;

    public RemoveList(Activity activity, String id) {
        this.activity = activity;
        this.id = id;
    }

    public void show() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Remove the list")
                .setMessage("Do you want to remove this list?")
                .setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new task is created on each click, since an AsyncTask can be executed
                        // only once.
                        new removeListTask().execute();
                    }
                })
                .setNegativeButton("Back", null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    private class removeListTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread and returns nothing, so the UI is not told whether the
            // removal succeeded.
            TMDBUser.removeList(activity, id);
            return null;
        }
    }
}
