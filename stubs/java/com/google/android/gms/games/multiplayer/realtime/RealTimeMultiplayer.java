/*
 * Stand-in for Google Play Games' RealTimeMultiplayer API. Rooms are kept in the client: create
 * makes a room of the local player and the invited players, or one opponent per auto-match slot;
 * join makes one of the local player and the inviter. Everyone joins and connects at once, and
 * the config's listeners hear of it later, on the main looper. Messages sent are kept with their
 * recipients; other players' messages come only from a test's own call of the listener.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.List;

public class RealTimeMultiplayer {
    public static final String ACTION_SELECT_OPPONENTS = "com.google.android.gms.games.SELECT_OPPONENTS";
    public static final String ACTION_WAITING_ROOM = "com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM";

    private int mRoomCount = 0;
    private int mTokenCount = 0;

    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
        client.checkConnected();
        return new Intent(ACTION_SELECT_OPPONENTS).putExtra("min_players", minPlayers)
                .putExtra("max_players", maxPlayers);
    }

    /**
     * The minParticipantsToStart argument is ignored here, while the real waiting room uses it to
     * decide when the game may start.
     */
    public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
        client.checkConnected();
        return new Intent(ACTION_WAITING_ROOM).putExtra("room_id", room.getRoomId());
    }

    public void create(GoogleApiClient client, final RoomConfig config) {
        List<Participant> participants = new ArrayList<Participant>();
        participants.add(new Participant("p_1", client.getPlayerId(), "Me"));
        for (String playerId : config.mInvitedPlayerIds) {
            participants.add(new Participant("p_" + (participants.size() + 1), playerId, playerId));
        }
        Bundle criteria = config.mAutoMatchCriteria;
        int slots = criteria == null ? 0 : criteria.getInt(RoomConfig.EXTRA_MAX_AUTOMATCH_PLAYERS);
        // Every auto-match slot up to the maximum is filled at once, and the minimum is ignored;
        // real auto-matching may start a room with any count between them.
        for (int i = 1; i <= slots; i++) {
            int n = participants.size() + 1;
            participants.add(new Participant("p_" + n, "automatch_" + n, "Opponent " + i));
        }
        final Room room = openRoom(client, "p_1", participants);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                config.mRoomUpdateListener.onRoomCreated(GamesStatusCodes.STATUS_OK, room);
                connected(config, room);
            }
        });
    }

    /** Accepts the invitation that the config names; one the service does not hold fails. */
    public void join(GoogleApiClient client, final RoomConfig config) {
        Invitation invitation = client.invitations.remove(config.mInvitationId);
        final Room room;
        if (invitation == null) {
            room = null;
        } else {
            List<Participant> participants = new ArrayList<Participant>();
            Participant inviter = invitation.getInviter();
            participants.add(inviter);
            participants.add(new Participant("p_" + (participants.size() + 1), client.getPlayerId(), "Me"));
            room = openRoom(client, inviter.getParticipantId(), participants);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (room == null) {
                    config.mRoomUpdateListener.onJoinedRoom(GamesStatusCodes.STATUS_INVALID_REAL_TIME_ROOM_ID, null);
                    return;
                }
                config.mRoomUpdateListener.onJoinedRoom(GamesStatusCodes.STATUS_OK, room);
                connected(config, room);
            }
        });
    }

    private Room openRoom(GoogleApiClient client, String creatorId, List<Participant> participants) {
        client.checkConnected();
        Room room = new Room("room_" + (++mRoomCount), creatorId, participants);
        client.rooms.put(room.getRoomId(), room);
        return room;
    }

    private static void connected(RoomConfig config, Room room) {
        if (config.mRoomStatusUpdateListener != null) {
            config.mRoomStatusUpdateListener.onConnectedToRoom(room);
        }
        config.mRoomUpdateListener.onRoomConnected(GamesStatusCodes.STATUS_OK, room);
    }

    public void leave(GoogleApiClient client, final RoomUpdateListener listener, final String roomId) {
        client.rooms.remove(roomId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId);
            }
        });
    }

    public int sendReliableMessage(GoogleApiClient client, final ReliableMessageSentCallback callback,
            byte[] messageData, String roomId, final String recipientParticipantId) {
        final int status = deliver(client, messageData, roomId, recipientParticipantId);
        final int token = ++mTokenCount;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onRealTimeMessageSent(status, token, recipientParticipantId);
            }
        });
        // A token is answered even when delivery failed, which is reported only through the
        // callback status; the real API answers the failure code instead of a token then.
        return token;
    }

    public int sendUnreliableMessage(GoogleApiClient client, byte[] messageData, String roomId,
            String recipientParticipantId) {
        return deliver(client, messageData, roomId, recipientParticipantId);
    }

    private static int deliver(GoogleApiClient client, byte[] messageData, String roomId, String recipientId) {
        client.checkConnected();
        Room room = client.rooms.get(roomId);
        Participant recipient = room == null ? null : room.getParticipant(recipientId);
        if (recipient == null) {
            return GamesStatusCodes.STATUS_INVALID_REAL_TIME_ROOM_ID;
        }
        recipient.receivedMessages.add(messageData.clone());
        return GamesStatusCodes.STATUS_OK;
    }

    public void declineInvitation(GoogleApiClient client, String invitationId) {
        client.invitations.remove(invitationId);
    }
}
