/*
 * Stand-in for the Chartboost SDK; no ad network is reached. It keeps the app and the cached
 * interstitial locations: cacheInterstitial caches a location and tells the delegate later, on
 * the main looper; showInterstitial starts the cached ad's screen (an activity) and uses it up.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {
    public static final String ACTION_SHOW_INTERSTITIAL = "com.chartboost.sdk.SHOW_INTERSTITIAL";

    private static Activity sActivity;
    private static String sAppId;
    private static ChartboostDelegate sDelegate = new ChartboostDelegate() { };
    private static final Set<String> sCached = new HashSet<String>();

    private Chartboost() {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        sActivity = activity;
        sAppId = appId;
        sCached.clear();
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        sDelegate = delegate;
    }

    /**
     * The level is ignored in this stub; the Chartboost SDK uses it to set how much it logs.
     */
    public static void setLoggingLevel(CBLogging.Level level) {
    }

    public static boolean hasInterstitial(String location) {
        return sCached.contains(location);
    }

    public static void cacheInterstitial(final String location) {
        if (!sDelegate.shouldRequestInterstitial(location)) {
            return;
        }
        // Caching always succeeds here, with no ad request; the Chartboost SDK fetches an ad and
        // can report didFailToLoadInterstitial instead.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sCached.add(location);
                sDelegate.didCacheInterstitial(location);
            }
        });
    }

    public static void showInterstitial(String location) {
        if (!sCached.contains(location)) {
            sDelegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
            return;
        }
        if (!sDelegate.shouldDisplayInterstitial(location)) {
            return;
        }
        sCached.remove(location);
        sActivity.startActivity(new Intent(ACTION_SHOW_INTERSTITIAL).putExtra("app_id", sAppId)
                .putExtra("location", location));
        sDelegate.didDisplayInterstitial(location);
    }

    /** Nothing of Chartboost stays on screen here, so back is never taken. */
    public static boolean onBackPressed() {
        return false;
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
