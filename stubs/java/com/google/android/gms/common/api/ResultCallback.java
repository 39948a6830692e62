/* Stand-in for Google Play services' ResultCallback, for the Google Play Games stand-in. */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
