/*
 * Prepares the alert's title, message and buttons once in the constructor and keeps only the
 * builder until show is called. Refresh hands the activity to Intents.startRefresh, and close
 * finishes the activity.
 */
package com.talsalor.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.talsalor.main.Intents;
import com.talsalor.movieroll.R;

/**
 * An error with the choice to reload the screen or leave it.
 */
public class ReloadDialog {
    private final AlertDialog.Builder builder;

    public ReloadDialog(final Activity activity, String title, String message) {
        builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(activity.getString(R.string.refresh), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intents.startRefresh(activity);
                    }
                })
                .setNegativeButton(activity.getString(R.string.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                });
    }

    public void show() {
        // Builder.show creates a new dialog on every call, so calling it twice shows two alerts.
        builder.show();
    }
}
