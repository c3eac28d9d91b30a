/*
 * Counts app launches in shared preferences and offers a one-time rating prompt that opens the
 * app's store page. Each show call first raises the counter and then reads it back. The prompt
 * appears once the count passes 3, and a stored flag keeps it from appearing again.
 */
package com.talsalor.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.talsalor.main.Prefs;

public class RateApp {
    private Activity activity;

    public RateApp(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // The increment comes before the read, so the first call sees 1 and the prompt first
        // appears on the fourth call, when the count reaches 4.
        increaseLaunchesNumber();
        int launchesNumber = Prefs.getPrefs(activity).getInt("launches", 0);
        if ((launchesNumber > 3) && (!isShowed())) {
            // The flag is stored before the dialog appears, so choosing Back or dismissing the
            // dialog still counts as shown.
            setShowed();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle("Rate Movie Roll")
                    .setMessage("If you enjoy using Movie Roll, please take a moment to rate the app. Thank you for your support!")
                    .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.talsalor.movieroll"));
                            activity.startActivity(intent);
                        }
                    })
                    .setNegativeButton("Back", null);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    private void increaseLaunchesNumber() {
        int launchesNumber = Prefs.getPrefs(activity).getInt("launches", 0) + 1;
        SharedPreferences.Editor prefEditor = Prefs.getPrefs(activity).edit();
        prefEditor.putInt("launches", launchesNumber);
        // commit writes synchronously, so the read in show sees the new count at once.
        prefEditor.commit();
    }

    private void setShowed() {
        SharedPreferences.Editor prefEditor = Prefs.getPrefs(activity).edit();
        prefEditor.putBoolean("isShowed", true);
        prefEditor.commit();
    }

    private boolean isShowed() {
        return Prefs.getPrefs(activity).getBoolean("isShowed", false);
    }
}
