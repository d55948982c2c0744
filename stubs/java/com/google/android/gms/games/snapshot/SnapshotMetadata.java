// Stand-in for Play Games' saved-game metadata (play-services-games, not served here): the id of
// one saved version, the file's unique name and the description of its last change. It travels in
// intents, so it is Parcelable.
package com.google.android.gms.games.snapshot;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Play Games' SnapshotMetadata is an interface handed out by the service, with more fields such as
 * cover image, played time and progress; here it is a class built directly that holds just three
 * strings.
 */
public class SnapshotMetadata implements Parcelable {
    private final String snapshotId;
    private final String uniqueName;
    private final String description;

    public SnapshotMetadata(String snapshotId, String uniqueName, String description) {
        this.snapshotId = snapshotId;
        this.uniqueName = uniqueName;
        this.description = description;
    }

    public String getSnapshotId() {
        return snapshotId;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public String getDescription() {
        return description;
    }

    public SnapshotMetadata freeze() {
        return new SnapshotMetadata(snapshotId, uniqueName, description);
    }

    @Override
    public String toString() {
        return uniqueName + ": " + description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(snapshotId);
        dest.writeString(uniqueName);
        dest.writeString(description);
    }

    public static final Creator<SnapshotMetadata> CREATOR = new Creator<SnapshotMetadata>() {
        @Override
        public SnapshotMetadata createFromParcel(Parcel in) {
            return new SnapshotMetadata(in.readString(), in.readString(), in.readString());
        }

        @Override
        public SnapshotMetadata[] newArray(int size) {
            return new SnapshotMetadata[size];
        }
    };
}
