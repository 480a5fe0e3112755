/*
 * Application subclass that lazily creates one Google Analytics tracker per TrackerName and caches
 * it in mTrackers, so repeated getTracker calls for the same name return the same Tracker.
 */
package com.david.ioweather;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: hands out one analytics tracker per kind, created on first use.
 */
public class MainApp extends Application {

    private static final String PROPERTY_ID = "YOUR_ANALYTICS_PROPERTY_ID";

    public enum TrackerName {
        APP_TRACKER
    }

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Synchronized so that two threads asking at once for a missing tracker cannot both create
     * one.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
        }
        return mTrackers.get(trackerId);
    }
}
