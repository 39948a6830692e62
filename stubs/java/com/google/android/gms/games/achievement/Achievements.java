/*
 * Stand-in for Google Play Games' Achievements API: it keeps which achievements the signed-in
 * player unlocked and the steps of each in the client; the achievements screen is an Intent.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class Achievements {
    public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

    public void unlock(GoogleApiClient client, String id) {
        client.checkConnected();
        client.unlockedAchievements.add(id);
    }

    public void increment(GoogleApiClient client, String id, int numSteps) {
        client.checkConnected();
        Integer steps = client.achievementSteps.get(id);
        // Steps never cap or unlock here, unlike Play Games, which unlocks at the total.
        client.achievementSteps.put(id, (steps == null ? 0 : steps) + numSteps);
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        client.checkConnected();
        return new Intent(ACTION_VIEW_ACHIEVEMENTS);
    }
}
