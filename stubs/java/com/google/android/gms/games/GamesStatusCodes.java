/* Stand-in for Google Play Games' status codes: those that the code and the stand-in use. */
package com.google.android.gms.games;

public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;
    public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;
    public static final int STATUS_SNAPSHOT_NOT_FOUND = 4000;
    public static final int STATUS_INVALID_REAL_TIME_ROOM_ID = 7002;

    private GamesStatusCodes() {
    }
}
