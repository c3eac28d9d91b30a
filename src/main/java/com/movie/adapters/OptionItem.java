/*
 * Models one row of an options menu: a title with either an image URL or an icon resource, plus
 * one of an intent, a sub-item with counts, a numeric action, a counter string or a click
 * listener. Only the clear-history and clear-cache codes build a listener; every other code leaves
 * clickListener null. The history listener asks for confirmation before deleting a fixed path
 * under external storage. The cache listener deletes the app cache directory through
 * IO.deleteFolder with no prompt.
 */
package com.movie.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.androidhelper.IO;
import com.talsalor.movieroll.R;

import java.io.File;

public class OptionItem {

    /**
     * In getClickType only -2 and -3 map to listeners. Callers interpret the other codes
     * themselves.
     */
    public final static int ONCLICK_SEPARATE_ACTIVITY = -1;
    public final static int ONCLICK_DIALOG_LANGUAGE = 1;
    public final static int ONCLICK_CHANGE_POSTERS = 2;
    public final static int ONCLICK_CLEAR_HISTORY = -2;
    public final static int ONCLICK_CLEAR_CACHE = -3;

    public OptionSubItem subItem;
    public View.OnClickListener clickListener;
    public Intent intent;
    public String title,imageUrl, count;
    public int iconResource, viewType, episodes, shows, movies,action;
    /**
     * Set only by the five-argument constructor. getClickType reads it to build either listener.
     */
    private Activity activity;

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public OptionItem(String image, String title, Intent intent) {
        this.imageUrl = image;
        this.title = title;
        this.intent = intent;
    }

    public OptionItem(int iconResource, String title, Intent intent) {
        this.iconResource = iconResource;
        this.title = title;
        this.intent = intent;
    }

    public OptionItem(int iconResource, String title, OptionSubItem subItem) {
        this.iconResource = iconResource;
        this.title = title;
        this.subItem = subItem;
    }

    public OptionItem(int iconResource, String title, int action) {
        this.iconResource = iconResource;
        this.title = title;
        this.action = action;
    }

    /**
     * options that have counter number
     */
    public OptionItem(int iconResource, String title, Intent intent, String count) {
        this(iconResource, title, intent);
        this.count = count;
    }

    /**
     * for option settings
     */
    public OptionItem(int iconResource, String title, Intent intent, int onClickType) {
        // activity is still null at this point, so this form fits codes that build no listener.
        this(iconResource, title, intent);
        this.clickListener = getClickType(onClickType);
    }

    /**
     * for option settings
     */
    public OptionItem(int iconResource, String title, Intent intent, int onClickType, final Activity activity) {
        this.iconResource = iconResource;
        this.title = title;
        this.intent = intent;
        this.activity = activity;
        this.clickListener = getClickType(onClickType);
    }
    
    /**
     * Returns null for every code except the two clearing codes.
     */
    private View.OnClickListener getClickType(int type) {
        View.OnClickListener listener = null;
        switch (type) {
            case ONCLICK_CLEAR_HISTORY:
                listener = getClearHistory(activity);
                break;
            case ONCLICK_CLEAR_CACHE:
                listener = getClearCache(activity.getApplicationContext());
                break;
        }
        return listener;
    }

    private View.OnClickListener getClearHistory(final Activity activity) {
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(activity)
                    .setMessage("Clear the history?")
                    .setPositiveButton(
                            activity.getResources().getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The positive button reports BUTTON_POSITIVE, so the deletion
                                    // happens only on "yes". "no" has a null listener and just
                                    // dismisses the dialog.
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            String dir = Environment
                                                    .getExternalStorageDirectory()
                                                    .getAbsolutePath()
                                                    + "/Android/data/movie_roll/history";
                                            File file = new File(dir);
                                            // Deletes only if the path exists and ignores the
                                            // boolean result of delete.
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                            break;
                                    }
                                }
                            })
                    .setNegativeButton(
                            activity.getResources().getString(R.string.no), null)
                    .show();
            }
        };
        return onClickListener;
    }

    private View.OnClickListener getClearCache(final Context context) {
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes the whole app cache directory on each tap without asking first.
                File dir = context.getCacheDir();
                IO.deleteFolder(dir);
            }
        };
        return onClickListener;
    }
}
