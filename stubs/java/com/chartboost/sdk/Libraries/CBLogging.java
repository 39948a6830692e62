/* Stand-in for Chartboost's logging levels. */
package com.chartboost.sdk.Libraries;

public final class CBLogging {
    /**
     * Only NONE here; the SDK's Level has more values.
     */
    public enum Level { NONE }

    private CBLogging() {
    }
}
