// Stand-in for Play Games' open saved game (play-services-games, not served here): its metadata
// and contents.
package com.google.android.gms.games.snapshot;

/**
 * Snapshot is an interface in Play Games, handed out only by the service; here it is a plain
 * class.
 */
public class Snapshot {
    private final SnapshotMetadata metadata;
    private final SnapshotContents contents;

    public Snapshot(SnapshotMetadata metadata, byte[] bytes) {
        this.metadata = metadata;
        this.contents = new SnapshotContents(bytes);
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
