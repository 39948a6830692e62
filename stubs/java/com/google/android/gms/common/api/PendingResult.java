/*
 * Stand-in for Google Play services' PendingResult, for the Google Play Games stand-in: the
 * result is known when the call returns; await answers it at once and a callback gets it later,
 * on the main looper, as from the real service.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public R await() {
        return mResult;
    }

    public boolean isCanceled() {
        return false;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(mResult);
            }
        });
    }
}
