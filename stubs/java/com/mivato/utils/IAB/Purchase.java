/* Part of the stand-in for Google Play billing: an owned item. */
package com.mivato.utils.IAB;

public class Purchase {
    private final String mSku;
    private final String mDeveloperPayload;

    public Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    @Override
    public String toString() {
        return "Purchase(sku: " + mSku + ", payload: " + mDeveloperPayload + ")";
    }
}
