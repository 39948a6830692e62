/*
 * Stand-in for Google Analytics' Tracker: it keeps its fields (the screen name among them) and
 * the hits sent, each with the tracker's fields added, and logs each hit under the tag GAv4.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final Map<String, String> mFields = new HashMap<String, String>();
    public final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

    Tracker(String trackingId) {
        mFields.put("&tid", trackingId);
    }

    public void setScreenName(String screenName) {
        mFields.put("&cd", screenName);
    }

    public void enableExceptionReporting(boolean enable) {
        mFields.put("exceptionReporting", String.valueOf(enable));
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        mFields.put("&ate", enable ? "1" : "0");
    }

    public void enableAutoActivityTracking(boolean enable) {
        mFields.put("autoActivityTracking", String.valueOf(enable));
    }

    public void send(Map<String, String> hit) {
        // Kept and logged only; Google Analytics queues the hit for dispatch to its servers.
        Map<String, String> sent = new HashMap<String, String>(mFields);
        sent.putAll(hit);
        sentHits.add(sent);
        Log.i("GAv4", "Hit sent: " + sent);
    }
}
