/*
 * Stand-in for Google Analytics; nothing is sent over the network. It keeps the trackers it made
 * and which activities are being tracked.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    public final List<Tracker> trackers = new ArrayList<Tracker>();
    public final Set<Activity> startedActivities = new HashSet<Activity>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /** Nothing is dispatched here, so the period changes nothing. */
    public void setLocalDispatchPeriod(int seconds) {
    }

    public Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        trackers.add(tracker);
        return tracker;
    }

    public void reportActivityStart(Activity activity) {
        // Only recorded here; Google Analytics uses these calls for automatic screen tracking.
        startedActivities.add(activity);
    }

    public void reportActivityStop(Activity activity) {
        startedActivities.remove(activity);
    }
}
