/*
 * Sends screen views and events to the Google Analytics tracker held by ApplicationMain, so each
 * caller's activity must belong to that application class or the cast fails.
 */
package com.talsalor.widgets;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.talsalor.main.ApplicationMain;

public class Analytics {

    public static enum Action {
        REFRESH,
        NEXT,
        SHOW_ADS
    }

    public static void sendScreenToAnalytics(final Activity activity) {
        Tracker t = ((ApplicationMain) activity.getApplication()).getTracker();
        t.setScreenName(activity.getLocalClassName());
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    public static void sendInfo(final Activity activity, final Analytics.Action action) {
        sendInfo(activity, action, null);
    }

    /**
     * The category is "event " plus the activity's local class name, the action is the enum name
     * such as REFRESH, and a null label is sent as an empty string.
     */
    public static void sendInfo(final Activity activity, final Analytics.Action action, final String label) {
        Tracker t = ((ApplicationMain) activity.getApplication()).getTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory("event " + activity.getLocalClassName())
                .setAction(action.toString())
                .setLabel(label == null ? "" : label)
                .build());
    }
}
