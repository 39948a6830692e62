/* Stand-in for Google Play Games' SnapshotMetadata: a saved game's name, description and times. */
package com.google.android.gms.games.snapshot;

import android.os.Parcel;
import android.os.Parcelable;

public class SnapshotMetadata implements Parcelable {
    private final String mUniqueName;
    String mDescription = null;
    long mLastModifiedTimestamp = 0L;

    public SnapshotMetadata(String uniqueName) {
        mUniqueName = uniqueName;
    }

    public String getUniqueName() {
        return mUniqueName;
    }

    public String getDescription() {
        return mDescription;
    }

    public long getLastModifiedTimestamp() {
        return mLastModifiedTimestamp;
    }

    /** The played time is not recorded here: unknown, as the real API answers then. */
    public long getPlayedTime() {
        return -1L;
    }

    /**
     * Always null here; the real metadata answers the saved game's cover image URL when one was
     * set.
     */
    public String getCoverImageUrl() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUniqueName);
        dest.writeString(mDescription);
        dest.writeLong(mLastModifiedTimestamp);
    }
}
