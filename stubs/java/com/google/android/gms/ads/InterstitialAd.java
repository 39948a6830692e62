/*
 * Stand-in for AdMob's InterstitialAd; no ad network is reached. loadAd makes the ad loaded and
 * tells the listener later, on the main looper; show starts the ad's screen (an activity) once,
 * after which it is no longer loaded and the listener hears onAdClosed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    public static final String ACTION_SHOW_INTERSTITIAL = "com.google.android.gms.ads.SHOW_INTERSTITIAL";

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoaded = false;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        // Always loaded at once here, unlike AdMob, which loads over the network and may fail.
        mLoaded = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        mContext.startActivity(new Intent(ACTION_SHOW_INTERSTITIAL).putExtra("ad_unit_id", mAdUnitId));
        // Closed at once here; AdMob waits for the user to close the ad.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdClosed();
                }
            }
        });
    }
}
