/* Stand-in for Google Play Games' RoomConfig: who is invited or matched, and who listens. */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class RoomConfig {
    public static final String EXTRA_MIN_AUTOMATCH_PLAYERS = "min_automatch_players";
    public static final String EXTRA_MAX_AUTOMATCH_PLAYERS = "max_automatch_players";

    final RoomUpdateListener mRoomUpdateListener;
    final RealTimeMessageReceivedListener mMessageReceivedListener;
    final RoomStatusUpdateListener mRoomStatusUpdateListener;
    final Bundle mAutoMatchCriteria;
    final List<String> mInvitedPlayerIds;
    final String mInvitationId;

    private RoomConfig(Builder b) {
        mRoomUpdateListener = b.mRoomUpdateListener;
        mMessageReceivedListener = b.mMessageReceivedListener;
        mRoomStatusUpdateListener = b.mRoomStatusUpdateListener;
        mAutoMatchCriteria = b.mAutoMatchCriteria;
        mInvitedPlayerIds = b.mInvitedPlayerIds;
        mInvitationId = b.mInvitationId;
    }

    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers,
            long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt(EXTRA_MIN_AUTOMATCH_PLAYERS, minAutoMatchPlayers);
        criteria.putInt(EXTRA_MAX_AUTOMATCH_PLAYERS, maxAutoMatchPlayers);
        criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
        return criteria;
    }

    public static Builder builder(RoomUpdateListener listener) {
        return new Builder(listener);
    }

    public static final class Builder {
        private final RoomUpdateListener mRoomUpdateListener;
        private RealTimeMessageReceivedListener mMessageReceivedListener;
        private RoomStatusUpdateListener mRoomStatusUpdateListener;
        private Bundle mAutoMatchCriteria;
        private final List<String> mInvitedPlayerIds = new ArrayList<String>();
        private String mInvitationId;

        /**
         * This stub accepts a null RoomUpdateListener, unlike Google Play Games, whose builder
         * rejects a null one when it is created.
         */
        private Builder(RoomUpdateListener listener) {
            mRoomUpdateListener = listener;
        }

        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
            mMessageReceivedListener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
            mRoomStatusUpdateListener = listener;
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
            mAutoMatchCriteria = autoMatchCriteria;
            return this;
        }

        public Builder addPlayersToInvite(ArrayList<String> playerIds) {
            mInvitedPlayerIds.addAll(playerIds);
            return this;
        }

        public Builder setInvitationIdToAccept(String invitationId) {
            mInvitationId = invitationId;
            return this;
        }

        public RoomConfig build() {
            return new RoomConfig(this);
        }
    }
}
