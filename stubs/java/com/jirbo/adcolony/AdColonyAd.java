/*
 * Stand-in for AdColony's ad: show starts the ad's screen (an activity) where the zone has an ad
 * and reports its start and its end, shown, to the listener; elsewhere nothing is shown.
 */
package com.jirbo.adcolony;

import android.content.Intent;

public abstract class AdColonyAd {
    public static final String ACTION_SHOW_AD = "com.jirbo.adcolony.SHOW_AD";

    final String mZoneId;
    AdColonyAdListener mListener;
    private boolean mShown = false;
    private boolean mAttempted = false;

    AdColonyAd(String zoneId) {
        mZoneId = zoneId;
    }

    public void show() {
        mAttempted = true;
        if (canShow()) {
            AdColony.sActivity.startActivity(new Intent(ACTION_SHOW_AD).putExtra("zone_id", mZoneId));
            mShown = true;
            if (mListener != null) {
                mListener.onAdColonyAdStarted(this);
            }
        }
        if (mListener != null) {
            mListener.onAdColonyAdAttemptFinished(this);
        }
    }

    boolean canShow() {
        return AdColony.isConfiguredZone(mZoneId);
    }

    public boolean shown() {
        return mShown;
    }

    public boolean notShown() {
        return mAttempted && !mShown;
    }

    /**
     * Always false here, like canceled() below, since no ad plays; AdColony's own ad answers true
     * when the viewer skipped or canceled it.
     */
    public boolean skipped() {
        return false;
    }

    public boolean canceled() {
        return false;
    }

    public boolean noFill() {
        return mAttempted && !canShow();
    }

    public int getAvailableViews() {
        return AdColony.getRemainingV4VCForZone(mZoneId);
    }
}
