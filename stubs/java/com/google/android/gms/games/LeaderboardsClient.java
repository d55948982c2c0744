// Stand-in for Play Games' leaderboards (play-services-games, not served here): each leaderboard
// keeps the player's best score in memory, and the leaderboards screen is an intent.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";

    public static final Map<String, Long> bestScores = new HashMap<>();

    LeaderboardsClient() {
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARDS));
    }

    public void submitScore(String leaderboardId, long score) {
        // This always keeps the larger score, unlike Play Games, where a lower-is-better
        // leaderboard keeps the smaller one.
        bestScores.merge(leaderboardId, score, Math::max);
    }
}
