/*
 * Wraps SnapshotsClient calls so that one process-wide map records which snapshot names are open
 * and which tasks wait on them. An open marks the name before the client call starts, and a
 * continuation unmarks it if the open fails or returns a conflict. Commit, discard and conflict
 * resolution unmark the name when their task finishes, whatever the outcome. Unmarking completes
 * every task that waitForClosed handed out for that name, so callers chain a reopen after that
 * task. The map is only touched inside synchronized methods, so its reads and writes never
 * interleave.
 */
package org.cocos2dx.cpp;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single shared gate in front of the SnapshotsClient. Each call is handed on to the client, and the
 * names of the snapshot files that are open are kept, so a file is opened again only after
 * waitForClosed() says the earlier open has been committed or discarded.
 */
public class SnapshotCoordinator {
    private static final SnapshotCoordinator INSTANCE = new SnapshotCoordinator();

    /** Open file names, each with the tasks waiting for it to close. */
    private final Map<String, List<TaskCompletionSource<Result>>> mOpenFiles = new HashMap<>();

    private SnapshotCoordinator() {
    }

    public static SnapshotCoordinator getInstance() {
        return INSTANCE;
    }

    /**
     * Completes at once with success when the name is not open. Otherwise it adds a fresh pending
     * source to that name's list, and setClosed completes it later. Every caller gets its own
     * task, so two waiters on one name both resume.
     */
    public synchronized Task<Result> waitForClosed(String filename) {
        List<TaskCompletionSource<Result>> waiting = mOpenFiles.get(filename);
        if (waiting == null) {
            return Tasks.forResult(Status.RESULT_SUCCESS);
        }
        TaskCompletionSource<Result> closed = new TaskCompletionSource<>();
        waiting.add(closed);
        return closed.getTask();
    }

    /**
     * The file counts as open only while the open gave data: a failed open, or one that met a
     * conflict, leaves nothing to close.
     */
    public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient client, final String filename, boolean createIfNotFound) {
        // The name is marked before the client is called, so a waitForClosed made while the open
        // is still in flight already waits.
        setOpen(filename);
        return closeUnlessData(filename, client.open(filename, createIfNotFound));
    }

    /** Opens the version that the metadata names, tracked like an open by name. */
    public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient client, SnapshotMetadata metadata) {
        setOpen(metadata.getUniqueName());
        return closeUnlessData(metadata.getUniqueName(), client.open(metadata));
    }

    /**
     * Hands back the open's own outcome unchanged. It only clears the mark first when there is no
     * snapshot that a later commit or discard would close.
     */
    private Task<SnapshotsClient.DataOrConflict<Snapshot>> closeUnlessData(final String filename, Task<SnapshotsClient.DataOrConflict<Snapshot>> open) {
        return open.continueWithTask(
                new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
                    @Override
                    public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                        // isSuccessful is checked first because getResult on a failed task throws
                        // rather than returning.
                        if (!task.isSuccessful() || task.getResult().isConflict()) {
                            setClosed(filename);
                        }
                        return task;
                    }
                });
    }

    public Task<SnapshotMetadata> commitAndClose(SnapshotsClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        // The name to clear is read from the snapshot's metadata before the snapshot is handed to
        // the client.
        final String filename = snapshot.getMetadata().getUniqueName();
        return closeWhenDone(filename, client.commitAndClose(snapshot, change));
    }

    /**
     * A null snapshot (the open met a conflict) has nothing to discard.
     */
    public Task<Void> discardAndClose(SnapshotsClient client, Snapshot snapshot) {
        if (snapshot == null) {
            // Completes at once with a null result and leaves every open mark untouched.
            return Tasks.forResult(null);
        }
        return closeWhenDone(snapshot.getMetadata().getUniqueName(), client.discardAndClose(snapshot));
    }

    /**
     * The snapshot handed in is used up by the resolution, so its file is closed. The snapshot that
     * the resolution gives back is not counted as open.
     */
    public Task<SnapshotsClient.DataOrConflict<Snapshot>> resolveConflict(SnapshotsClient client, String conflictId, Snapshot snapshot) {
        // The mark is cleared whether the resolution succeeds or fails, because closeWhenDone
        // ignores the outcome.
        return closeWhenDone(snapshot.getMetadata().getUniqueName(), client.resolveConflict(conflictId, snapshot));
    }

    /**
     * Passed straight through: showing the select screen opens no file, so nothing is marked.
     */
    public Task<Intent> getSelectSnapshotIntent(SnapshotsClient client, String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        return client.getSelectSnapshotIntent(title, allowAddButton, allowDelete, maxSnapshots);
    }

    /**
     * Runs on every completion, whether success, failure or cancellation. It returns the original
     * task, so callers see that task's own result or error.
     */
    private <T> Task<T> closeWhenDone(final String filename, Task<T> task) {
        return task.continueWithTask(new Continuation<T, Task<T>>() {
            @Override
            public Task<T> then(@NonNull Task<T> done) {
                setClosed(filename);
                return done;
            }
        });
    }

    /**
     * Only the first mark creates a list. Marking a name that is already open keeps its waiters,
     * so they are not lost if the file is reopened before it closes.
     */
    private synchronized void setOpen(String filename) {
        if (!mOpenFiles.containsKey(filename)) {
            mOpenFiles.put(filename, new ArrayList<TaskCompletionSource<Result>>());
        }
    }

    private synchronized void setClosed(String filename) {
        // The entry is removed before the waiters are completed, so anything they start sees the
        // name as closed. Clearing a name that is not open does nothing.
        List<TaskCompletionSource<Result>> waiting = mOpenFiles.remove(filename);
        if (waiting != null) {
            for (TaskCompletionSource<Result> closed : waiting) {
                closed.setResult(Status.RESULT_SUCCESS);
            }
        }
    }
}
