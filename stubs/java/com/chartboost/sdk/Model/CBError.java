/* Stand-in for Chartboost's error kinds. */
package com.chartboost.sdk.Model;

public final class CBError {
    /**
     * One value each here; the SDK defines many more error kinds.
     */
    public enum CBImpressionError { NO_AD_FOUND }

    public enum CBClickError { URI_INVALID }

    private CBError() {
    }
}
