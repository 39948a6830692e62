/*
 * Stand-in for Google Play Games' Snapshots (saved games) API. The saved games are kept by unique
 * name in the client; open answers a copy, and commitAndClose stores its bytes and metadata. The
 * saved-game picker is an Intent whose result carries the chosen metadata.
 */
package com.google.android.gms.games.snapshot;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.List;

public class Snapshots {
    public static final String ACTION_SELECT_SNAPSHOT = "com.google.android.gms.games.SELECT_SNAPSHOT";
    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";

    public interface LoadSnapshotsResult extends Result {
        List<SnapshotMetadata> getSnapshots();
    }

    public interface OpenSnapshotResult extends Result {
        Snapshot getSnapshot();

        Snapshot getConflictingSnapshot();

        String getConflictId();
    }

    public interface CommitSnapshotResult extends Result {
        SnapshotMetadata getSnapshotMetadata();
    }

    public PendingResult<LoadSnapshotsResult> load(GoogleApiClient client, boolean forceReload) {
        client.checkConnected();
        // The forceReload argument is ignored here, whereas the real API uses it to choose between
        // cached and fresh data.
        final List<SnapshotMetadata> list = new ArrayList<SnapshotMetadata>();
        for (Snapshot s : client.snapshots.values()) {
            list.add(s.getMetadata());
        }
        return new PendingResult<LoadSnapshotsResult>(new LoadSnapshotsResult() {
            @Override
            public Status getStatus() {
                return new Status(GamesStatusCodes.STATUS_OK);
            }

            @Override
            public List<SnapshotMetadata> getSnapshots() {
                return list;
            }
        });
    }

    /** Answers a copy of the named saved game; a new empty one when create is true and none exists. */
    public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean create) {
        client.checkConnected();
        Snapshot stored = client.snapshots.get(name);
        if (stored == null && create) {
            stored = new Snapshot(new SnapshotMetadata(name), new byte[0]);
            client.snapshots.put(name, stored);
        }
        if (stored == null) {
            return openResult(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, null);
        }
        return openResult(GamesStatusCodes.STATUS_OK,
                new Snapshot(stored.getMetadata(), stored.getSnapshotContents().bytes()));
    }

    private static PendingResult<OpenSnapshotResult> openResult(int statusCode, final Snapshot snapshot) {
        final Status status = new Status(statusCode);
        return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public Snapshot getSnapshot() {
                return snapshot;
            }

            // No conflict is ever reported here, so a real conflict result with both snapshots and
            // a conflict id never arises.
            @Override
            public Snapshot getConflictingSnapshot() {
                return null;
            }

            @Override
            public String getConflictId() {
                return null;
            }
        });
    }

    public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot,
            SnapshotMetadataChange change) {
        client.checkConnected();
        final SnapshotMetadata metadata = store(client, snapshot);
        if (change.mDescription != null) {
            metadata.mDescription = change.mDescription;
        }
        return new PendingResult<CommitSnapshotResult>(new CommitSnapshotResult() {
            @Override
            public Status getStatus() {
                return new Status(GamesStatusCodes.STATUS_OK);
            }

            @Override
            public SnapshotMetadata getSnapshotMetadata() {
                return metadata;
            }
        });
    }

    /** The chosen snapshot becomes the stored one. */
    public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId,
            Snapshot snapshot) {
        client.checkConnected();
        // The conflictId argument is ignored here, while the real API uses it to pick the conflict
        // being resolved.
        store(client, snapshot);
        return open(client, snapshot.getMetadata().getUniqueName(), false);
    }

    private static SnapshotMetadata store(GoogleApiClient client, Snapshot snapshot) {
        SnapshotMetadata metadata = snapshot.getMetadata();
        metadata.mLastModifiedTimestamp = System.currentTimeMillis();
        client.snapshots.put(metadata.getUniqueName(),
                new Snapshot(metadata, snapshot.getSnapshotContents().bytes()));
        return metadata;
    }

    public Intent getSelectSnapshotIntent(GoogleApiClient client, String title, boolean allowAddButton,
            boolean allowDelete, int maxSnapshots) {
        client.checkConnected();
        // Only the title is passed on here; allowAddButton, allowDelete and maxSnapshots are
        // ignored, unlike in the real picker.
        return new Intent(ACTION_SELECT_SNAPSHOT).putExtra("title", title);
    }

    public SnapshotMetadata getSnapshotFromBundle(Bundle extras) {
        return extras == null ? null : (SnapshotMetadata) extras.getParcelable(EXTRA_SNAPSHOT_METADATA);
    }
}
