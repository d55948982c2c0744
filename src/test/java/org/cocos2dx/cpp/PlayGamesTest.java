/*
 * Robolectric tests for Play Games sign-in, leaderboards, achievements and saved games, triggered
 * the way the game triggers them, through JniHelperInstance. Screens the activity starts for a
 * result are answered through the Host helpers. Outcomes are read from the games clients' static
 * recordings and from the native calls the activity makes back into the game. The saved-game tests
 * follow data through save, load, conflicts resolved in SelectSnapshotActivity, and
 * SnapshotCoordinator's bookkeeping of open files.
 */
package org.cocos2dx.cpp;

import static org.cocos2dx.cpp.Host.answer;
import static org.cocos2dx.cpp.Host.idle;
import static org.cocos2dx.cpp.Host.nativeCalls;
import static org.cocos2dx.cpp.Host.nextForResult;
import static org.cocos2dx.cpp.Host.pickAccount;
import static org.cocos2dx.cpp.Host.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.tasks.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    /**
     * The bytes the save tests write and expect back on load.
     */
    private static final byte[] GAME_DATA = {1, 2, 3, 4};

    /**
     * Each test gets a fresh, signed-out activity.
     */
    private final ActivityController<AppActivity> controller = Host.launch();
    private final AppActivity activity = controller.get();

    @Test
    public void signInAsksForAppFolderAndOpensSavedGamesOnFirstLaunch() {
        JniHelperInstance.signInGameCenter();
        idle();
        Intent signInScreen = nextForResult(activity);
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signInScreen.getAction());
        // The sign-in request must include the Drive appdata scope.
        assertTrue(signInScreen.getStringArrayListExtra(GoogleSignInClient.EXTRA_SCOPES).contains("https://www.googleapis.com/auth/drive.appdata"));

        pickAccount(activity, signInScreen);

        assertEquals("player@example.com", GoogleSignIn.getLastSignedInAccount(activity).getEmail());
        // Once an account is picked on first launch, the saved-games screen is started.
        assertEquals(SnapshotsClient.ACTION_SELECT_SNAPSHOT, nextForResult(activity).getAction());
    }

    @Test
    public void cancelledSignInLeavesPlayerSignedOut() {
        JniHelperInstance.signInGameCenter();
        idle();
        // A cancelled result leaves no account and starts no further screen.
        answer(activity, nextForResult(activity), Activity.RESULT_CANCELED, null);

        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        assertNull(nextForResult(activity));
    }

    @Test
    public void scoreSubmittedWhileSignedOutIsReplayedAfterSignIn() {
        signIn(activity);
        // Signing in also starts the saved-games screen; this extra call drops it, so later checks
        // see only new screens.
        nextForResult(activity);
        // The account is signed out elsewhere; the silent sign-in on resume fails, which is no
        // network failure while online.
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        // Cycling the lifecycle back to resume triggers the silent sign-in, which fails here.
        controller.pause().stop().restart().start().resume();
        idle();
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        // While online, that failed silent sign-in reports no action failure to the game.
        assertTrue(nativeCalls("nativeActionFailResult").isEmpty());

        JniHelperInstance.updateLeaderboard("board", 500);
        idle();
        // The score is not sent while signed out. Instead the sign-in screen is started, and
        // picking an account replays the parked request.
        assertTrue(LeaderboardsClient.bestScores.isEmpty());
        pickAccount(activity, nextForResult(activity));

        assertEquals(Long.valueOf(500), LeaderboardsClient.bestScores.get("board"));
    }

    @Test
    public void scoreAndAchievementsBeforeAnySignInAreDropped() {
        // With no earlier sign-in, nothing is started and nothing is stored, so these requests are
        // not parked.
        JniHelperInstance.updateLeaderboard("board", 500);
        JniHelperInstance.unlockAchievement("first_win");
        idle();

        assertNull(nextForResult(activity));
        assertTrue(LeaderboardsClient.bestScores.isEmpty());
        assertTrue(AchievementsClient.unlocked.isEmpty());
    }

    @Test
    public void achievementsAreUnlockedAndIncremented() {
        signIn(activity);
        JniHelperInstance.unlockAchievement("first_win");
        JniHelperInstance.incrementAchievement("collector", 3);
        // Increments add up: 3 and then 2 make 5 steps.
        JniHelperInstance.incrementAchievement("collector", 2);
        idle();

        assertTrue(AchievementsClient.unlocked.contains("first_win"));
        assertEquals(Integer.valueOf(5), AchievementsClient.steps.get("collector"));
    }

    @Test
    public void showCallsStartTheirScreensSigningInFirstWhenNeeded() {
        JniHelperInstance.showLeaderboard();
        idle();
        // Picking the account starts both the saved-games and leaderboards screens, in an order
        // the test does not fix, so their actions are compared as a set.
        pickAccount(activity, nextForResult(activity));
        assertEquals(new HashSet<>(Arrays.asList(SnapshotsClient.ACTION_SELECT_SNAPSHOT, LeaderboardsClient.ACTION_SHOW_LEADERBOARDS)),
                new HashSet<>(Arrays.asList(nextForResult(activity).getAction(), nextForResult(activity).getAction())));

        // Now that the player is signed in, showAchievements starts its screen without any sign-in
        // step.
        JniHelperInstance.showAchievements();
        idle();
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, nextForResult(activity).getAction());
    }

    @Test
    public void savedDataComesBackOnLoad() {
        signIn(activity);
        nextForResult(activity);

        JniHelperInstance.saveData(GAME_DATA);
        idle();
        // The game is told exactly once that the save succeeded.
        assertEquals(1, nativeCalls("nativeSaveDataOk").size());

        pickFromSavedGames();
        // Loading the first listed saved game hands the game exactly the saved bytes.
        assertArrayEquals(GAME_DATA, (byte[]) nativeCalls("nativeLoadDataResult").get(0).get(0));
    }

    @Test
    public void offlineSaveAndLoadFail() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, both calls fail with code -1 and no snapshot is written.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        JniHelperInstance.saveData(GAME_DATA);
        JniHelperInstance.loadData();
        idle();

        assertEquals(Arrays.asList(Arrays.asList((Object) (-1)), Arrays.asList((Object) (-1))), nativeCalls("nativeActionFailResult"));
        assertTrue(SnapshotsClient.saved.isEmpty());
    }

    @Test
    public void saveWhoseOpenFailsReportsAStoreError() {
        signIn(activity);
        nextForResult(activity);
        // Makes the client's open fail while the device still reports a network.
        SnapshotsClient.offline = true;

        JniHelperInstance.saveData(GAME_DATA);
        idle();

        // The failed open reaches the game as a store error with value 4, and no save success is
        // reported.
        assertEquals(Arrays.asList(Arrays.asList((Object) 4)), nativeCalls("nativeStoreDataError"));
        assertTrue(nativeCalls("nativeSaveDataOk").isEmpty());
    }

    @Test
    public void conflictOnLoadKeepsThePickedVersion() {
        signIn(activity);
        nextForResult(activity);
        JniHelperInstance.saveData(GAME_DATA);
        idle();
        // Stages a conflict on the snapshot whose other version holds {9} and is described as
        // other device.
        SnapshotsClient.stageConflict("snapshot", new byte[] {9}, "other device");

        pickFromSavedGames();
        // The load stops at the conflict without a result, and SelectSnapshotActivity is started;
        // position 1 is the other device's version.
        assertTrue(nativeCalls("nativeLoadDataResult").isEmpty());
        pickVersion(nextForResult(activity), 1);

        // Resolving clears the conflict, loads {9} into the game and stores {9} as the saved
        // snapshot.
        assertTrue(SnapshotsClient.openConflicts.isEmpty());
        assertArrayEquals(new byte[] {9}, (byte[]) nativeCalls("nativeLoadDataResult").get(0).get(0));
        assertArrayEquals(new byte[] {9}, SnapshotsClient.saved.get("snapshot").getSnapshotContents().bytes());

        // Picking the local version keeps the local bytes.
        SnapshotsClient.stageConflict("snapshot", new byte[] {7}, "other device");
        pickFromSavedGames();
        pickVersion(nextForResult(activity), 0);
        // The local bytes are the {9} stored by the first resolution, not the staged {7}.
        assertArrayEquals(new byte[] {9}, (byte[]) nativeCalls("nativeLoadDataResult").get(1).get(0));
    }

    @Test
    public void conflictOnSaveSavesTheNewDataAfterEitherPick() {
        signIn(activity);
        nextForResult(activity);

        // Runs once for each pick: 0 keeps the local version and 1 takes the other device's.
        for (int pick = 0; pick < 2; pick++) {
            byte[] data = {5, (byte) pick};
            SnapshotsClient.stageConflict("snapshot", new byte[] {9}, "other device");
            JniHelperInstance.saveData(data);
            idle();
            // A save that meets a conflict reports one more store error on each pass before the
            // select screen is shown.
            assertEquals(pick + 1, nativeCalls("nativeStoreDataError").size());
            pickVersion(nextForResult(activity), pick);

            // After either pick, the conflict is cleared and the new data, not the picked version,
            // ends up saved and reported as saved.
            assertTrue(SnapshotsClient.openConflicts.isEmpty());
            assertEquals(pick + 1, nativeCalls("nativeSaveDataOk").size());
            assertArrayEquals(data, SnapshotsClient.saved.get("snapshot").getSnapshotContents().bytes());
        }
    }

    @Test
    public void coordinatorHoldsAReopenUntilTheOpenFileIsClosed() {
        // Drives the coordinator directly, outside the activity.
        SnapshotsClient client = Games.getSnapshotsClient(activity, null);
        SnapshotCoordinator coordinator = SnapshotCoordinator.getInstance();
        Task<SnapshotsClient.DataOrConflict<Snapshot>> open = coordinator.open(client, "slot", true);
        idle();
        Task<Result> closed = coordinator.waitForClosed("slot");
        idle();
        // The open has completed but the name stays marked, so a wait on it is still pending.
        assertFalse(closed.isComplete());

        // Discarding the opened snapshot clears the mark and completes the wait.
        coordinator.discardAndClose(client, open.getResult().getData());
        idle();
        assertTrue(closed.isComplete());

        // An open that meets a conflict leaves nothing open.
        SnapshotsClient.stageConflict("slot", new byte[] {9}, "other device");
        coordinator.open(client, "slot", true);
        idle();
        // Here the wait is complete at once, with no discard needed.
        assertTrue(coordinator.waitForClosed("slot").isComplete());
    }

    /**
     * The game loads; the saved-games screen covers (stops) the activity, and the player picks the
     * first saved game, whose result comes back before the activity resumes.
     */
    private void pickFromSavedGames() {
        // The screen's list is read while the activity is stopped, and the pick is answered
        // between start and resume.
        JniHelperInstance.loadData();
        idle();
        Intent savedGames = nextForResult(activity);
        controller.pause().stop();
        idle();
        ArrayList<SnapshotMetadata> listed = savedGames.getParcelableArrayListExtra(SnapshotsClient.EXTRA_SNAPSHOT_LIST);
        controller.restart().start();
        // The first listed metadata is returned under EXTRA_SNAPSHOT_METADATA as the player's
        // choice.
        answer(activity, savedGames, Activity.RESULT_OK, new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA, listed.get(0)));
        controller.resume();
        idle();
    }

    /** SelectSnapshotActivity shows both versions of the conflict, and the player picks one. */
    private void pickVersion(Intent selectIntent, int position) {
        // The select intent must list exactly two versions, with the other device's version
        // second.
        List<SnapshotMetadata> versions = selectIntent.getParcelableArrayListExtra("snapshotmetaList");
        assertEquals(2, versions.size());
        assertEquals("other device", versions.get(1).getDescription());

        SelectSnapshotActivity select = Robolectric.buildActivity(SelectSnapshotActivity.class, selectIntent).setup().get();
        ListView list = (ListView) ((android.view.ViewGroup) select.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getCount());
        // Clicking a row runs the item listener, which sets the result and finishes the activity.
        list.performItemClick(null, position, position);

        assertTrue(select.isFinishing());
        // The result that SelectSnapshotActivity set is passed back to AppActivity under the
        // original request.
        answer(activity, selectIntent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }
}
