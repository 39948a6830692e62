/* Stand-in for Google Play services' Result, for the Google Play Games stand-in. */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
