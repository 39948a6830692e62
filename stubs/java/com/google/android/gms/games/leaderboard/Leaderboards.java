/*
 * Stand-in for Google Play Games' Leaderboards API: it keeps the signed-in player's best score
 * per leaderboard in the client, and a leaderboard screen is an Intent that the activity starts.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

public class Leaderboards {
    public static final String ACTION_VIEW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";
    public static final String ACTION_VIEW_LEADERBOARD_SCORES = "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    public interface LoadPlayerScoreResult extends Result {
        LeaderboardScore getScore();
    }

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        client.checkConnected();
        Long best = client.bestScores.get(leaderboardId);
        // The higher score is always kept here, whereas a real leaderboard may be set to rank
        // lower scores first.
        if (best == null || score > best) {
            client.bestScores.put(leaderboardId, score);
        }
    }

    /** Answers later with the best score submitted, no score when none was, and a failure when signed out. */
    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
            String leaderboardId, int span, int leaderboardCollection) {
        final Status status = new Status(client.isConnected()
                ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED);
        // The span and leaderboardCollection arguments are ignored here, while the real API
        // answers the score for that time span and collection.
        final Long best = client.isConnected() ? client.bestScores.get(leaderboardId) : null;
        return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public LeaderboardScore getScore() {
                if (best == null) {
                    return null;
                }
                return new LeaderboardScore() {
                    @Override
                    public long getRawScore() {
                        return best;
                    }
                };
            }
        });
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        client.checkConnected();
        return new Intent(ACTION_VIEW_LEADERBOARDS);
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        client.checkConnected();
        return new Intent(ACTION_VIEW_LEADERBOARD_SCORES).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
    }
}
