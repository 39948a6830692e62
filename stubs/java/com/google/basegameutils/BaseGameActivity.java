/*
 * Stand-in for the Google Play Games sign-in helper activity (BaseGameUtils), which is not
 * rebuilt here. It holds the API client of the Play Games stand-in: at start the silent sign-in
 * finds nobody signed in, a user-started sign-in signs the local player in.
 */
package com.google.basegameutils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Invitation;

public abstract class BaseGameActivity extends Activity {

    private GoogleApiClient mClient;
    private Invitation mInvitation;

    public abstract void onSignInFailed();

    public abstract void onSignInSucceeded();

    /** Only the games client exists here, so the choice changes nothing. */
    protected void setRequestedClients(int requestedClients) {
    }

    /** The stand-in writes no debug log. */
    protected void enableDebugLog(boolean enabled) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClient = new GoogleApiClient();
    }

    /** The silent sign-in: it answers later, and signs nobody in. */
    @Override
    protected void onStart() {
        super.onStart();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isSignedIn()) {
                    onSignInFailed();
                }
            }
        });
    }

    public GoogleApiClient getApiClient() {
        return mClient;
    }

    public boolean isSignedIn() {
        return mClient.isConnected();
    }

    /** Signs the local player in, later, and takes the invitation that waited for the player. */
    public void beginUserInitiatedSignIn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // This sign-in always succeeds here, whereas a real one can fail or be cancelled
                // and then reports onSignInFailed.
                mClient.connect();
                mInvitation = mClient.invitations.isEmpty() ? null : mClient.invitations.values().iterator().next();
                onSignInSucceeded();
            }
        });
    }

    public void signOut() {
        mClient.disconnect();
        mInvitation = null;
    }

    public Invitation getInvitation() {
        return mInvitation;
    }
}
