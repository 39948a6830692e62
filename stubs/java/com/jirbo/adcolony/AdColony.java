/*
 * Stand-in for the AdColony SDK; no ad network is reached. It keeps the configured zones and the
 * listeners. No zone has rewarded views unless a test's own call of setV4VCReward gives them.
 */
package com.jirbo.adcolony;

import android.app.Activity;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AdColony {
    static Activity sActivity;
    private static final Set<String> sZones = new HashSet<String>();
    private static final List<AdColonyV4VCListener> sV4VCListeners = new ArrayList<AdColonyV4VCListener>();
    private static final Map<String, AdColonyV4VCReward> sRewards = new HashMap<String, AdColonyV4VCReward>();
    private static final Map<String, Integer> sViews = new HashMap<String, Integer>();

    private AdColony() {
    }

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        sActivity = activity;
        sZones.clear();
        sZones.addAll(Arrays.asList(zoneIds));
        sV4VCListeners.clear();
        sRewards.clear();
        sViews.clear();
    }

    /** Not in the real SDK: a test gives a zone rewarded views, each earning this reward. */
    public static void setV4VCReward(String zoneId, String name, int amount, int views) {
        sRewards.put(zoneId, new AdColonyV4VCReward(true, name, amount));
        sViews.put(zoneId, views);
    }

    static boolean isConfiguredZone(String zoneId) {
        return sZones.contains(zoneId);
    }

    static void rewardView(String zoneId) {
        sViews.put(zoneId, getRemainingV4VCForZone(zoneId) - 1);
        AdColonyV4VCReward reward = sRewards.get(zoneId);
        for (AdColonyV4VCListener listener : sV4VCListeners) {
            listener.onAdColonyV4VCReward(reward);
        }
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        sV4VCListeners.add(listener);
    }

    public static void removeV4VCListener(AdColonyV4VCListener listener) {
        sV4VCListeners.remove(listener);
    }

    /** Ads never come and go here, so availability listeners hear nothing. */
    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
    }

    public static void removeAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
    }

    public static boolean isTablet() {
        int size = sActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String statusForZone(String zoneId) {
        // Only active or invalid is answered here; the real SDK also reports zones that are off or
        // still loading.
        return isConfiguredZone(zoneId) ? "active" : "invalid";
    }

    public static int getRemainingV4VCForZone(String zoneId) {
        Integer views = sViews.get(zoneId);
        return views == null ? 0 : views;
    }

    /**
     * Does nothing here, while the real SDK must hear of each activity resume and pause.
     */
    public static void resume(Activity activity) {
    }

    public static void pause() {
    }
}
