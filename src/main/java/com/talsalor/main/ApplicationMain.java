/*
 * Keeps one Analytics tracker per process, created lazily and configured from the global_tracker
 * XML.
 */
package com.talsalor.main;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.talsalor.movieroll.R;

/**
 * The application: holds the one Analytics tracker that widgets.Analytics sends through.
 */
public class ApplicationMain extends Application {

    private Tracker tracker;

    /**
     * Synchronized so that two threads asking at once cannot each build a tracker. The first
     * caller creates it, and every later caller gets the same instance.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return tracker;
    }
}
