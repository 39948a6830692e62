/* Stand-in for Google Play Games' real-time Room: its id, its creator and its participants. */
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.List;

public class Room {
    private final String mRoomId;
    private final String mCreatorId;
    private final List<Participant> mParticipants;

    Room(String roomId, String creatorId, List<Participant> participants) {
        mRoomId = roomId;
        mCreatorId = creatorId;
        mParticipants = participants;
    }

    public String getRoomId() {
        return mRoomId;
    }

    public String getCreatorId() {
        return mCreatorId;
    }

    public ArrayList<Participant> getParticipants() {
        return new ArrayList<Participant>(mParticipants);
    }

    public Participant getParticipant(String participantId) {
        for (Participant p : mParticipants) {
            if (p.getParticipantId().equals(participantId)) {
                return p;
            }
        }
        return null;
    }

    public String getParticipantId(String playerId) {
        for (Participant p : mParticipants) {
            if (playerId.equals(p.getPlayerId())) {
                return p.getParticipantId();
            }
        }
        return null;
    }
}
