/*
 * Handles the widget's two broadcasts: the update action rebuilds the views and starts a new
 * WidgetInfoTask, and the click action opens the movie that the task last saved through Prefs. The
 * title, year, backdrop URL and id from that saved JSON are passed as extras to
 * ActivityMovieAndPerson.
 */
package com.talsalor.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.movie.parsing.ImageUrl;
import com.talsalor.main.ActivityMovieAndPerson;
import com.talsalor.main.Prefs;
import com.talsalor.movieroll.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WidgetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.w("", "onReceive reciever" + intent.getAction());

        if (intent.getAction().equals(WidgetUtils.WIDGET_UPDATE_ACTION)) {
            updateWidgetPictureAndButtonListener(context);
        } else if (intent.getAction().equals(WidgetUtils.WIDGET_CLICK)) {
            movieIntent(context);
        }
    }

    private void updateWidgetPictureAndButtonListener(Context context) {
        Log.w("", "updateWidgetPictureAndButtonListener");
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        new WidgetInfoTask(remoteViews, context).execute();
        // Pushes the bare layout at once, and the task pushes the same views again with the movie
        // filled in when it finishes.
        WidgetProvider.pushWidgetUpdate(context.getApplicationContext(), remoteViews);
    }

    private void movieIntent(Context context) {
        String infoMovieJSON = Prefs.getWidgetInfo(context);
        Log.w("", "widgetinfo: " + infoMovieJSON);
        JSONObject item = null;
        try {
            item = new JSONObject(infoMovieJSON);
        } catch (JSONException e1) {
            // No movie saved yet, so there is nothing to open.
            e1.printStackTrace();
            return;
        }

        Intent intent = new Intent(context, ActivityMovieAndPerson.class);
        intent.putExtra("title", item.optString("title"));
        try {
            // Takes the first four characters of release_date as the year; a missing or shorter
            // value throws, and the catch leaves the year extra out.
            intent.putExtra("year", item.optString("release_date").substring(0, 4));
        } catch (Exception ignore) {
        }
        ImageUrl imageUrl = new ImageUrl();
        final String backdrop = imageUrl.getBackdrop(item);
        intent.putExtra("backdrop", backdrop);
        intent.putExtra("id", item.optString("id"));
        // Needed because the activity is started from a receiver context, not from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
