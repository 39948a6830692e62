/*
 * Robolectric tests of the Play Games handlers: sign-in, leaderboards, achievements and the
 * saved-game list. They drive everything through NativeGame.call and check the GoogleApiClient
 * that the activity exposes, whose recorded scores, achievements and snapshots the tests read
 * directly. Each test starts signed out. A signed-out call to several handlers shows an error
 * dialog rather than failing the reply. The saved game is a list in the byte layout of
 * MJackUtils.getBytesFromList.
 */
package com.mivato.utils;

import static com.mivato.MJack.NativeGame.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.mivato.MJack.AppActivity;
import com.mivato.MJack.MJackUtils;
import com.mivato.MJack.NativeGame;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sign-in, leaderboards, achievements and the saved game, through the Play Games stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {
    private AppActivity activity;
    private GoogleApiClient client;

    @Before
    public void setUp() {
        activity = NativeGame.start();
        client = activity.getApiClient();
    }

    static String shownMessage() {
        // Takes the latest alert dialog whether or not it is showing, so the caller must just have
        // caused one.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private boolean signedIn() throws Exception {
        return call("isSignedIn", "{}").getBoolean("return");
    }

    @Test
    public void signInAndOutTellNativeCode() throws Exception {
        assertFalse(signedIn());
        // Drains the start's messages so that the check sees only what sign-in sent.
        NativeGame.takeMessages();
        call("gameServicesSignIn", "{}");
        assertTrue(signedIn());
        assertTrue(NativeGame.takeMessages().contains("{\"func\":\"updateSignedIn\",\"params\":{\"SignedIn\":true}}"));
        call("gameServicesSignOut", "{}");
        assertFalse(signedIn());
    }

    @Test
    public void leaderboards() throws Exception {
        call("submitScore", "{\"leaderboardID\":\"lb1\",\"score\":120}");
        assertEquals("Error: Could not submit the score 120 to the leaderboard lb1: you are not signed in.", shownMessage());
        call("getScore", "{\"leaderboardID\":\"lb1\"}");
        // Only the return of the second getScore call is checked, not the first call's reply.
        assertEquals(343334L, call("getScore", "{\"leaderboardID\":\"lb1\"}").getLong("return"));

        call("showLeaderboards", "{\"Screen\":\"Leaderboards\"}");
        assertTrue(shownMessage().contains("Sign in to see the leaderboards."));
        // Per its message, showLeaderboards while signed out begins sign-in, which has finished by
        // the time call settles.
        assertTrue("a complaint begins sign-in", signedIn());

        call("submitScore", "{\"leaderboardID\":\"lb1\",\"score\":120}");
        call("getScore", "{\"leaderboardID\":\"lb1\"}");
        // Once signed in, the submitted 120 replaces the earlier value.
        assertEquals(120L, call("getScore", "{\"leaderboardID\":\"lb1\"}").getLong("return"));

        call("showLeaderboards", "{\"Screen\":\"Leaderboards\"}");
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", shadowOf(activity).getNextStartedActivity().getAction());
        call("showLeaderboard", "{\"Screen\":\"Leaderboards\",\"LeaderboardID\":\"lb2\"}");
        // A single leaderboard is opened with its ID as an intent extra.
        assertEquals("lb2", shadowOf(activity).getNextStartedActivity()
                .getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
    }

    @Test
    public void achievements() throws Exception {
        call("unlockAchievement", "{\"achievementID\":\"ach1\"}");
        assertEquals("Error: Could not unlock the achievement ach1: you are not signed in.", shownMessage());
        call("incrementAchievement", "{\"achievementID\":\"ach2\",\"numStep\":2}");
        assertEquals("Error: Could not add 2 steps to the achievement ach2: you are not signed in.", shownMessage());
        // Without numStep the reply carries an error instead of a dialog being shown.
        assertTrue(call("incrementAchievement", "{\"achievementID\":\"ach2\"}").has("error"));

        call("gameServicesSignIn", "{}");
        call("unlockAchievement", "{\"achievementID\":\"ach1\"}");
        call("incrementAchievement", "{\"achievementID\":\"ach2\",\"numStep\":2}");
        call("incrementAchievement", "{\"achievementID\":\"ach2\",\"numStep\":3}");
        assertTrue(client.unlockedAchievements.contains("ach1"));
        // Steps add up across calls: 2 + 3 = 5.
        assertEquals(5, (int) client.achievementSteps.get("ach2"));
        call("showAchievements", "{\"Screen\":\"Achievements\"}");
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    private List<String> savedList() throws Exception {
        // Reads the snapshot's raw bytes straight from the client's records and decodes them as a
        // list.
        Snapshot snapshot = client.snapshots.get("Snapshot-MJack-5836");
        return MJackUtils.getListFromBytes(snapshot.getSnapshotContents().readFully());
    }

    private void store(String key, String value) throws Exception {
        // JSONObject builds the parameters so that values are escaped.
        call("MonsterSDBridge::SetValue", new JSONObject().put("key", key).put("value", value).toString());
    }

    @Test
    public void savedGameIsLoadedAndSavedAfterSignIn() throws Exception {
        store("SG_DEFAULT_LOADED", "0");
        store("noAds", "false");
        store("CURRENCY_GEM_BALANCE", "10");
        store("CURRENCY_HEART_BALANCE", "5");
        // Signing in saves noAds, gems and hearts in that order and turns SG_DEFAULT_LOADED from
        // "0" into "true".
        call("gameServicesSignIn", "{}");
        assertEquals(Arrays.asList("false", "10", "5"), savedList());
        assertEquals("true", call("MonsterSDBridge::GetValue", "{\"key\":\"SG_DEFAULT_LOADED\"}").getString("return"));

        store("CURRENCY_HEART_BALANCE", "7");
        assertFalse(call("setSavedGameData", "{\"key\":\"CURRENCY_HEART_BALANCE\",\"value\":\"7\"}").has("error"));
        // The snapshot is checked only after updateSGData.
        call("updateSGData", "{}");
        assertEquals(Arrays.asList("false", "10", "7"), savedList());
        JSONObject data = call("getSavedGameData", "{}");
        // getSavedGameData names the entries HEARTS, GEMS and NOADS.
        assertEquals("7", data.getString("HEARTS"));
        assertEquals("10", data.getString("GEMS"));

        // another device saved the game; the player picks it
        Snapshot snapshot = Games.Snapshots.open(client, "Snapshot-MJack-5836", false).await().getSnapshot();
        // Writes a different list under the same snapshot name through the API, so the next pick
        // loads that list.
        snapshot.getSnapshotContents().writeBytes(MJackUtils.getBytesFromList(Arrays.asList("true", "99", "3")));
        Games.Snapshots.commitAndClose(client, snapshot, new SnapshotMetadataChange.Builder().build()).await();
        // Hands the pick in as an activity result. Loading it overwrites the stored gem balance
        // and the noAds entry.
        activity.onActivityResult(9004, Activity.RESULT_OK, new Intent()
                .putExtra(Snapshots.EXTRA_SNAPSHOT_METADATA, new SnapshotMetadata("Snapshot-MJack-5836")));
        NativeGame.settle();
        assertEquals("99", call("MonsterSDBridge::GetValue", "{\"key\":\"CURRENCY_GEM_BALANCE\"}").getString("return"));
        assertEquals("true", call("getSavedGameData", "{}").getString("NOADS"));
    }

    @Test
    public void aPickedSaveThatCannotBeLoaded() throws Exception {
        // Viewed as UtilActivity to read its loading flag and progress dialog.
        UtilActivity util = activity;
        Intent picked = new Intent().putExtra(Snapshots.EXTRA_SNAPSHOT_METADATA, new SnapshotMetadata("Snapshot-MJack-5836"));
        activity.onActivityResult(9004, Activity.RESULT_OK, picked);
        NativeGame.settle();
        // Signed out, the load must end: neither the flag nor the dialog may remain.
        assertFalse("signed out: the load ends", util.loadingInProcess || util.mProgressDialog.isShowing());

        call("gameServicesSignIn", "{}");
        // After sign-in only another name is opened, so the picked save is one the service lacks.
        Games.Snapshots.open(client, "Snapshot-other", true);
        activity.onActivityResult(9004, Activity.RESULT_OK, picked);
        NativeGame.settle();
        assertFalse("a save the service lacks: the load ends", util.loadingInProcess || util.mProgressDialog.isShowing());
    }

    @Test
    public void savedGameOnAFreshListAndWithAnUnknownKey() throws Exception {
        assertFalse(call("setSavedGameData", "{\"key\":\"CURRENCY_HEART_BALANCE\",\"value\":\"3\"}").has("error"));
        // Index 2 holds the hearts, in the order noAds, gems, hearts.
        assertEquals("3", ((UtilActivity) activity).mMySGData.get(2));
        call("setSavedGameData", "{\"key\":\"other\",\"value\":\"1\"}");
        // An unknown key adds no slot.
        assertEquals(3, ((UtilActivity) activity).mMySGData.size());
        JSONObject data = call("getSavedGameData", "{}");
        // loadedFromSG is false, since nothing was loaded from a snapshot.
        assertFalse(data.getBoolean("loadedFromSG"));
    }
}
