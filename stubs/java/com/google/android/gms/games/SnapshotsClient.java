// Stand-in for Play Games' saved games (play-services-games, not served here): a plain local
// service that keeps each saved game's bytes and description in memory; each saved version has its
// own id. The saved-games screen is an intent listing every saved game for the host to pick from;
// the host answers with EXTRA_SNAPSHOT_METADATA. A test can stage a conflict: the next open of that
// file reports the stored version against the staged one, and every open by name reports it again
// until it is resolved. An open by metadata gives the version that the metadata names (while a
// conflict is open, either of its two versions), after reporting a staged conflict first. A test
// can take the service offline: an open by name then fails with a network error.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SnapshotsClient {
    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
    public static final String ACTION_SELECT_SNAPSHOT = "com.google.android.gms.games.SELECT_SNAPSHOT";
    /** Extra of the saved-games screen's intent: the metadata of the saved games it lists. */
    public static final String EXTRA_SNAPSHOT_LIST = "com.google.android.gms.games.SNAPSHOT_LIST";
    static final int STATUS_SNAPSHOT_NOT_FOUND = 26570;
    static final int STATUS_SNAPSHOT_CONFLICT_MISSING = 26576;

    public static final Map<String, Snapshot> saved = new LinkedHashMap<>();
    private static final Map<String, Snapshot> staged = new HashMap<>();
    /** Conflicts reported and not yet resolved, by conflict id. */
    public static final Map<String, SnapshotConflict> openConflicts = new HashMap<>();
    public static boolean offline = false;
    private static int conflictCount = 0;
    private static int versionCount = 0;

    SnapshotsClient() {
    }

    public static void stageConflict(String name, byte[] bytes, String description) {
        staged.put(name, new Snapshot(new SnapshotMetadata(nextVersionId(), name, description), bytes));
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound) {
        if (offline) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR)));
        }
        if (!saved.containsKey(name)) {
            if (!createIfNotFound) {
                return Tasks.forException(new ApiException(new Status(STATUS_SNAPSHOT_NOT_FOUND)));
            }
            saved.put(name, new Snapshot(new SnapshotMetadata(nextVersionId(), name, ""), new byte[0]));
        }
        SnapshotConflict conflict = conflictOn(name);
        if (conflict != null) {
            return Tasks.forResult(new DataOrConflict<Snapshot>(null, conflict));
        }
        return Tasks.forResult(new DataOrConflict<>(copy(saved.get(name)), null));
    }

    public Task<DataOrConflict<Snapshot>> open(SnapshotMetadata metadata) {
        String name = metadata.getUniqueName();
        if (staged.containsKey(name)) {
            // A staged conflict is reported first, as an open by name reports it.
            return open(name, false);
        }
        SnapshotConflict conflict = conflictOn(name);
        List<Snapshot> versions = conflict != null
                ? Arrays.asList(conflict.getSnapshot(), conflict.getConflictingSnapshot())
                : Collections.singletonList(saved.get(name));
        for (Snapshot version : versions) {
            if (version != null && version.getMetadata().getSnapshotId().equals(metadata.getSnapshotId())) {
                return Tasks.forResult(new DataOrConflict<>(copy(version), null));
            }
        }
        return Tasks.forException(new ApiException(new Status(STATUS_SNAPSHOT_NOT_FOUND)));
    }

    /** Reports a staged conflict on the file, or gives the one that is open on it, or null. */
    private static SnapshotConflict conflictOn(String name) {
        Snapshot conflicting = staged.remove(name);
        if (conflicting != null) {
            SnapshotConflict conflict = new SnapshotConflict("conflict-" + (++conflictCount), copy(saved.get(name)), conflicting);
            openConflicts.put(conflict.getConflictId(), conflict);
            return conflict;
        }
        for (SnapshotConflict conflict : openConflicts.values()) {
            if (conflict.getSnapshot().getMetadata().getUniqueName().equals(name)) {
                return conflict;
            }
        }
        return null;
    }

    /**
     * The given snapshot stays usable after the commit here, while Play Games closes it and its
     * contents cannot be written again.
     */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        SnapshotMetadata metadata = new SnapshotMetadata(nextVersionId(), snapshot.getMetadata().getUniqueName(), change.getDescription());
        saved.put(metadata.getUniqueName(), new Snapshot(metadata, snapshot.getSnapshotContents().bytes()));
        return Tasks.forResult(metadata);
    }

    /**
     * This does nothing here, while Play Games closes the open snapshot and releases its contents.
     */
    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Tasks.forResult(null);
    }

    /** Keeps the given version as the saved game and opens it again. */
    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        SnapshotConflict conflict = openConflicts.remove(conflictId);
        if (conflict == null) {
            return Tasks.forException(new ApiException(new Status(STATUS_SNAPSHOT_CONFLICT_MISSING)));
        }
        saved.put(conflict.getSnapshot().getMetadata().getUniqueName(), copy(snapshot));
        return Tasks.forResult(new DataOrConflict<>(copy(snapshot), null));
    }

    /**
     * The allowAddButton and allowDelete flags are ignored here, while Play Games' screen shows an
     * add button and delete controls by them.
     */
    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        ArrayList<SnapshotMetadata> list = new ArrayList<>();
        for (Snapshot snapshot : saved.values()) {
            if (list.size() < maxSnapshots) {
                list.add(snapshot.getMetadata().freeze());
            }
        }
        return Tasks.forResult(new Intent(ACTION_SELECT_SNAPSHOT)
                .putExtra(Intent.EXTRA_TITLE, title)
                .putParcelableArrayListExtra(EXTRA_SNAPSHOT_LIST, list));
    }

    private static String nextVersionId() {
        return "version-" + (++versionCount);
    }

    private static Snapshot copy(Snapshot snapshot) {
        return new Snapshot(snapshot.getMetadata().freeze(), snapshot.getSnapshotContents().bytes());
    }

    public static class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }
    }

    public static class SnapshotConflict {
        private final String conflictId;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;

        SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.conflictId = conflictId;
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public String getConflictId() {
            return conflictId;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }
    }
}
