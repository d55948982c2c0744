// Stand-in for Play Games' saved-game contents (play-services-games, not served here): the bytes
// of an open saved game.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
    private byte[] bytes;

    public SnapshotContents(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    /**
     * This always returns true here, while Play Games returns false when the write fails.
     */
    public boolean writeBytes(byte[] content) {
        bytes = content.clone();
        return true;
    }

    public byte[] readFully() throws IOException {
        return bytes();
    }

    /** The bytes, for the stand-in service itself, which reads them without an I/O error. */
    public byte[] bytes() {
        return bytes.clone();
    }
}
