/*
 * Stand-in for Google Play services' API client, for the Google Play Games stand-in. The game
 * service is not rebuilt: this client holds, in memory, the signed-in player and the service's
 * state for that player, which the Games APIs read and change.
 */
package com.google.android.gms.common.api;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.snapshot.Snapshot;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class GoogleApiClient {
    public static final String LOCAL_PLAYER_ID = "local_player";

    private String mPlayerId = null;

    public final Map<String, Long> bestScores = new HashMap<String, Long>();
    public final Set<String> unlockedAchievements = new HashSet<String>();
    public final Map<String, Integer> achievementSteps = new HashMap<String, Integer>();
    public final Map<String, Snapshot> snapshots = new LinkedHashMap<String, Snapshot>();
    public final Map<String, Invitation> invitations = new LinkedHashMap<String, Invitation>();
    public final Map<String, Room> rooms = new HashMap<String, Room>();
    public OnInvitationReceivedListener invitationListener = null;

    public void connect() {
        // Succeeds at once with no callbacks; the real client connects asynchronously, through its
        // connection callbacks, and may need a sign-in resolution.
        mPlayerId = LOCAL_PLAYER_ID;
    }

    public void disconnect() {
        mPlayerId = null;
    }

    public boolean isConnected() {
        return mPlayerId != null;
    }

    public String getPlayerId() {
        checkConnected();
        return mPlayerId;
    }

    /** As the real client does, a call that needs the service fails while nobody is signed in. */
    public void checkConnected() {
        if (!isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
