// Stand-in for Play Games' saved-game change (play-services-games, not served here): the new
// description that a commit writes.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
    private final String description;

    private SnapshotMetadataChange(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Only the description can be set here; Play Games' builder also sets the cover image, played
     * time and progress.
     */
    public static final class Builder {
        private String description = "";

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description);
        }
    }
}
