/*
 * Builds the widget views on each system update and wires the refresh button to an implicit update
 * broadcast and the image to an explicit click broadcast to WidgetReceiver. It pushes the views at
 * once and starts WidgetInfoTask to fill in a movie later.
 */
package com.talsalor.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.talsalor.movieroll.R;

public class WidgetProvider extends AppWidgetProvider {

    private RemoteViews remoteViews;

    @Override
    public void onUpdate(Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        Log.w("widget", "onUpdate");
        remoteViews = new RemoteViews(
                context.getPackageName(),
                R.layout.widget_layout);

        // The task starts before the click intents are set, but its onPostExecute runs on this
        // main thread only after onUpdate returns, so the views it pushes already carry both
        // intents.
        new WidgetInfoTask(remoteViews, context).execute();
        Intent intentClick = new Intent(WidgetUtils.WIDGET_UPDATE_ACTION);
        PendingIntent pendingIntentClick = PendingIntent.getBroadcast(context, 0, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.refresh, pendingIntentClick);

        Intent intentClickInfo = new Intent(context, WidgetReceiver.class);
        intentClickInfo.setAction(WidgetUtils.WIDGET_CLICK);
        PendingIntent pendingIntentClickInfo = PendingIntent.getBroadcast(context, 0, intentClickInfo, 0);
        remoteViews.setOnClickPendingIntent(R.id.image, pendingIntentClickInfo);
        pushWidgetUpdate(context, remoteViews);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        Log.d("", "nyab");
    }

    /**
     * Replaces the views of every instance of this provider rather than a single widget id.
     */
    public static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
        ComponentName myWidget = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(myWidget, remoteViews);
    }
}
