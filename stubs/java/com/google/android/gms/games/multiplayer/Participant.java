/*
 * Stand-in for Google Play Games' multiplayer Participant: a player in a room. The messages sent
 * to a participant are kept with it, since the other players' devices are not here.
 */
package com.google.android.gms.games.multiplayer;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Participant {
    public static final int STATUS_JOINED = 2;

    private final String mParticipantId;
    private final String mPlayerId;
    private final String mDisplayName;
    public final List<byte[]> receivedMessages = new ArrayList<byte[]>();

    public Participant(String participantId, String playerId, String displayName) {
        mParticipantId = participantId;
        mPlayerId = playerId;
        mDisplayName = displayName;
    }

    public String getParticipantId() {
        return mParticipantId;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /** Every participant of a stand-in room has joined and is connected. */
    public int getStatus() {
        return STATUS_JOINED;
    }

    public boolean isConnectedToRoom() {
        return true;
    }

    /** No player has a picture here. */
    public Uri getIconImageUri() {
        return null;
    }
}
