/* Stand-in for Google Play Games' SnapshotMetadataChange: a new description for a saved game. */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
    final String mDescription;

    private SnapshotMetadataChange(String description) {
        mDescription = description;
    }

    public static final class Builder {
        private String mDescription;

        public Builder setDescription(String description) {
            mDescription = description;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(mDescription);
        }
    }
}
