/*
 * Stand-in for Google Play Games' Invitations API. The invitations that other players sent to the
 * signed-in player are kept in the client; the inbox is an Intent that the activity starts.
 */
package com.google.android.gms.games.multiplayer;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class Invitations {
    public static final String ACTION_SHOW_INVITATIONS = "com.google.android.gms.games.SHOW_INVITATIONS";

    public Intent getInvitationInboxIntent(GoogleApiClient client) {
        client.checkConnected();
        return new Intent(ACTION_SHOW_INVITATIONS);
    }

    public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
        client.checkConnected();
        client.invitationListener = listener;
    }

    /**
     * Not in the real API: another player's invitation reaches the service. It is kept, and the
     * registered listener hears of it later, on the main looper.
     */
    public void deliver(final GoogleApiClient client, final Invitation invitation) {
        client.invitations.put(invitation.getInvitationId(), invitation);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (client.invitationListener != null) {
                    client.invitationListener.onInvitationReceived(invitation);
                }
            }
        });
    }
}
