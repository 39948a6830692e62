/*
 * Stand-in for AdColony's rewarded (V4VC) ad: showing it uses one of the zone's rewarded views
 * and hands the V4VC listeners the reward set for the zone.
 */
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd {
    public AdColonyV4VCAd(String zoneId) {
        super(zoneId);
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    boolean canShow() {
        return super.canShow() && AdColony.getRemainingV4VCForZone(mZoneId) > 0;
    }

    @Override
    public void show() {
        super.show();
        if (shown()) {
            AdColony.rewardView(mZoneId);
        }
    }
}
