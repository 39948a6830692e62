/*
 * Drives the real-time multiplayer bridge end to end under Robolectric, playing the parts of Play
 * Games and the user. Each test starts the game with NativeGame.start and makes native calls
 * through NativeGame.call. It answers the screens the game starts with onActivityResult and feeds
 * peer traffic to onRealTimeMessageReceived. NativeGame.settle follows each such callback before
 * anything is checked, and takeMessages returns and clears what reached native code. The stubbed
 * GoogleApiClient keeps rooms and invitations in plain maps, so the assertions read them directly.
 */
package com.mivato.utils;

import static com.mivato.MJack.NativeGame.call;
import static com.mivato.utils.GamesTest.shownMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.mivato.MJack.AppActivity;
import com.mivato.MJack.MJackUtils;
import com.mivato.MJack.NativeGame;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Setting up a real-time game and playing it, through the Play Games stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest {
    /**
     * Recreated by setUp for every test, so no test sees another's activity.
     */
    private AppActivity activity;
    /**
     * The stub client the activity uses; its rooms and invitations maps show whether a room was
     * left or an invitation dropped.
     */
    private GoogleApiClient client;

    @Before
    public void setUp() {
        activity = NativeGame.start();
        client = activity.getApiClient();
    }

    @After
    public void backToTheSplash() throws Exception {
        // JUnit runs this after every test, pass or fail, so the scene is set back even when an
        // assertion stops a test midway.
        call("MonsterRTBridge::setScene", "{\"scene\":657}");
    }

    private ShadowActivity.IntentForResult nextScreen() {
        // Robolectric removes the screen it returns, so each call sees the next one started, and
        // null once none is left.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Through the waiting room's OK: the messages that reached native code. */
    private String enterGame() throws Exception {
        // Requires that the next started screen carries request code 9007, so callers must have
        // opened the waiting room first.
        assertEquals(9007, nextScreen().requestCode);
        // Drops what earlier steps sent, so the returned text holds only what accepting the
        // waiting room caused.
        NativeGame.takeMessages();
        activity.onActivityResult(9007, Activity.RESULT_OK, null);
        NativeGame.settle();
        return NativeGame.takeMessages();
    }

    /**
     * Packs the strings with getBytesFromList; playingAGame decodes the game's own outgoing
     * messages with getListFromBytes, so both directions share this encoding.
     */
    private void receive(String sender, String... list) {
        activity.onRealTimeMessageReceived(new RealTimeMessage(sender, MJackUtils.getBytesFromList(Arrays.asList(list))));
        NativeGame.settle();
    }

    @Test
    public void quickGame() throws Exception {
        call("MonsterRTBridge::startQuickGame", "{}");
        // Before sign-in the bridge shows an error dialog instead of opening any screen.
        assertEquals("Error: You must sign in to Google Play Games first.", shownMessage());
        call("gameServicesSignIn", "{}");
        // After sign-in, MJackGameUtils.getInstance must return this very activity, which the
        // later casts to MJackGameUtils rely on.
        assertSame(activity, MJackGameUtils.getInstance());
        call("MonsterRTBridge::startQuickGame", "{}");
        assertEquals(9007, nextScreen().requestCode);
        // Cancelling the waiting room must also leave the room the quick game made, which the
        // empty rooms map checks.
        activity.onActivityResult(9007, Activity.RESULT_CANCELED, null);
        NativeGame.settle();
        assertTrue("the cancelled waiting room's room is left", client.rooms.isEmpty());
        call("MonsterRTBridge::startQuickGame", "{}");
        // The second attempt gets through the waiting room, and native code is told to start with
        // two players.
        assertTrue(enterGame().contains("{\"func\":\"StartGame\",\"params\":{\"numPlayers\":\"2\"}}"));
        // getPids true gives participant ids and false gives display names, in the same order; p_1
        // is the local player, as the scores in playingAGame show.
        assertEquals("[\"p_1\",\"p_2\"]", call("MonsterRTBridge::getRTPlayers", "{\"getPids\":true}").getString("players"));
        assertEquals("[\"Me\",\"Opponent 1\"]", call("MonsterRTBridge::getRTPlayers", "{\"getPids\":false}").getString("players"));

        call("MonsterRTBridge::resetRTVars", "{}");
        // After the reset no room remains and the real-time id is no longer a participant id.
        assertTrue(client.rooms.isEmpty());
        assertEquals("monster_jack", call("MonsterRTBridge::getMyRealTimeId", "{}").getString("myrealTimeId"));
    }

    @Test
    public void invitingFriendsAndAnsweringInvitations() throws Exception {
        call("gameServicesSignIn", "{}");
        call("MonsterRTBridge::inviteFriends", "{}");
        // Inviting opens the player picker; its answer names two friends in the players extra, and
        // the room made from them then goes through the waiting room.
        assertEquals(9002, nextScreen().requestCode);
        activity.onActivityResult(9002, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("players", new ArrayList<String>(Arrays.asList("friend1", "friend2"))));
        NativeGame.settle();
        enterGame();
        // friend1, picked above, must appear among the names the bridge reports.
        assertTrue(call("MonsterRTBridge::getRTPlayers", "{\"getPids\":false}").getString("players").contains("friend1"));
        call("MonsterRTBridge::sendData", "{\"isGameData\":true,\"fScore\":\"U\",\"score\":\"40\",\"distance\":\"12\"}");
        // Two invited friends make the room p_1, p_2 and p_3, so the local sendData must reach
        // both others exactly once.
        for (String peer : new String[] {"p_2", "p_3"}) {
            assertEquals("each peer gets the details once", 1, ((MJackGameUtils) activity).mRoom.getParticipant(peer).receivedMessages.size());
        }
        call("MonsterRTBridge::resetRTVars", "{}");

        // Delivered while signed in, so the game shows a challenge dialog at once, named by the
        // inviter's display name.
        Games.Invitations.deliver(client, new Invitation("inv1", new Participant("p_1", "friend2", "Friend Two")));
        NativeGame.settle();
        assertEquals("Friend Two is challenging you to a game!", shownMessage());
        // Accepting joins the invited room, which then goes through the waiting room like one the
        // game made.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NativeGame.settle();
        assertTrue(enterGame().contains("StartGame"));
        // The joiner gets p_2 because the inviter holds p_1.
        assertEquals("p_2", call("MonsterRTBridge::getMyRealTimeId", "{}").getString("myrealTimeId"));
        // sendStageData answers false for the joiner, where it answered true for the creator in
        // playingAGame.
        assertFalse("only the creator picks the stage",
                call("MonsterRTBridge::sendStageData", "{\"mainID\":\"1\",\"subID\":\"1\"}").getBoolean("result"));
        call("MonsterRTBridge::resetRTVars", "{}");

        call("MonsterRTBridge::showInvites", "{}");
        // showInvites opens the invitation inbox, which is answered with an invitation extra.
        assertEquals(9003, nextScreen().requestCode);
        activity.onActivityResult(9003, Activity.RESULT_OK, new Intent()
                .putExtra("invitation", new Invitation("unknown", new Participant("p_1", "friend3", "Friend Three"))));
        NativeGame.settle();
        // The picked id is not in the stub client's invitations, so no waiting room is started and
        // nextScreen finds nothing.
        assertEquals("an invitation the service does not hold is not joined", null, nextScreen());
    }

    @Test
    public void invitationThatCameWithSignIn() throws Exception {
        // Delivered before sign-in, so the invitation must be kept and offered later, when
        // hasInvitation asks.
        Games.Invitations.deliver(client, new Invitation("inv2", new Participant("p_1", "friend4", "Friend Four")));
        call("gameServicesSignIn", "{}");
        // Clears any dialog sign-in raised, so the dialog checked next can only come from
        // hasInvitation.
        ShadowAlertDialog.reset();
        call("MonsterRTBridge::hasInvitation", "{}");
        assertEquals("Friend Four is challenging you to a game!", shownMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        NativeGame.settle();
        // Declining removes the invitation from the service, which leaves the client's invitations
        // map empty.
        assertTrue(client.invitations.isEmpty());
    }

    @Test
    public void playingAGame() throws Exception {
        call("gameServicesSignIn", "{}");
        call("MonsterRTBridge::startQuickGame", "{}");
        // Received while the waiting room is still up, before enterGame accepts it; the steps
        // below must still work after it.
        receive("p_2", "D", "U", "10", "5");
        enterGame();
        // An id the game never saw; the game goes on as before, as the steps below show.
        activity.onInvitationRemoved("an unrelated invitation");
        // The stub participant records every byte array sent to it, in order: index 0 is the
        // stage, 1 the control input and 2 the details.
        Participant opponent = ((MJackGameUtils) activity).mRoom.getParticipant("p_2");

        // The local player made this room, so it may pick the stage: native code starts with type
        // 5 and the ids, and the opponent gets a 'B' message with them.
        assertTrue(call("MonsterRTBridge::sendStageData", "{\"mainID\":\"2\",\"subID\":\"3\"}").getBoolean("result"));
        assertTrue(NativeGame.takeMessages().contains("{\"func\":\"StartGame\",\"params\":{\"type\":5,\"mainStageID\":\"2\",\"subStageID\":\"3\"}}"));
        assertEquals(Arrays.asList("B", "2", "3"), MJackUtils.getListFromBytes(opponent.receivedMessages.get(0)));
        JSONObject stage = call("MonsterRTBridge::getRTStageDets", "{}").getJSONObject("result");
        // The ids went out as strings, yet the stage details give them back as numbers.
        assertEquals(2, stage.getInt("mainStageID"));

        call("MonsterRTBridge::setScene", "{\"scene\":652}");
        // With isGameData false the input goes as raw bytes: tag 'C', fScore, then up, down,
        // right, left and dash as single bytes, seven in all, here C U 1 0 1 0 1.
        call("MonsterRTBridge::sendData", "{\"isGameData\":false,\"fScore\":\"U\",\"up\":1,\"down\":0,\"right\":1,\"left\":0,\"dash\":1}");
        assertTrue(Arrays.equals(new byte[] {'C', 'U', 1, 0, 1, 0, 1}, opponent.receivedMessages.get(1)));
        // With isGameData true the details go as a string list tagged 'D', holding fScore, score
        // and distance, decoded back as D, U, 40, 12.
        call("MonsterRTBridge::sendData", "{\"isGameData\":true,\"fScore\":\"U\",\"score\":\"40\",\"distance\":\"12\"}");
        assertEquals(Arrays.asList("D", "U", "40", "12"), MJackUtils.getListFromBytes(opponent.receivedMessages.get(2)));

        // Drops the outgoing traffic so the exact comparison below sees only what the received
        // messages caused.
        NativeGame.takeMessages();
        receive("p_2", "A", "hello");
        // Incoming control bytes map in the same order: 0 1 0 1 0 become up 0, down 1, right 0,
        // left 1 and dash 0 in the type 3 update.
        activity.onRealTimeMessageReceived(new RealTimeMessage("p_2", new byte[] {'C', 'U', 0, 1, 0, 1, 0}));
        // Only three bytes long; the expected text has no update for it.
        activity.onRealTimeMessageReceived(new RealTimeMessage("p_2", new byte[] {'C', 'U', 0}));
        receive("p_2", "D", "U", "50", "20");
        // Its score of 30 is below the 50 just received, and the expected text holds no update for
        // it, only the type 4 one with distance 20.
        receive("p_2", "D", "U", "30", "25");
        assertEquals("callFunctions {\"func\":\"updateGamePlay\",\"params\":{\"type\":1,\"userId\":\"p_2\",\"message\":\"hello\"}}\n"
                + "callFunctions {\"func\":\"updateGamePlay\",\"params\":{\"type\":3,\"userId\":\"p_2\",\"up\":0,\"down\":1,\"right\":0,\"left\":1,\"dash\":0}}\n"
                + "callFunctions {\"func\":\"updateGamePlay\",\"params\":{\"type\":4,\"userId\":\"p_2\",\"distance\":20}}\n",
                NativeGame.takeMessages());

        assertFalse(call("MonsterRTBridge::isRTMPFinished", "{}").getBoolean("result"));
        // fScore F instead of U marks p_2 as finished, which reaches native code as a type 6
        // update.
        receive("p_2", "D", "F", "60", "30");
        assertTrue(NativeGame.takeMessages().contains("{\"type\":6,\"userId\":\"p_2\"}"));
        assertEquals("[\"p_2\"]", call("MonsterRTBridge::getRTFinished", "{}").getString("players"));
        JSONObject dets = call("MonsterRTBridge::getRTPlayerDets", "{}").getJSONObject("dets");
        // Each player keeps the score last reported: 60 from p_2's finish message and 40 from the
        // local sendData, which marks p_1 as the local player.
        assertEquals(60, dets.getJSONObject("p_2").getInt("Score"));
        assertEquals(40, dets.getJSONObject("p_1").getInt("Score"));
        call("MonsterRTBridge::gameOver", "{}");
        // After gameOver the match reads as finished, where it did not before p_2's finish
        // message.
        assertTrue(call("MonsterRTBridge::isRTMPFinished", "{}").getBoolean("result"));
    }
}
