/*
 * Robolectric tests that reach the app only by handler name through NativeGame.call, after setUp
 * has started a fresh AppActivity. They check that the start registers the bridges and sets up the
 * services, the launch counter and the first sign-in message. They also check that NDKGlue answers
 * bad calls with errors, that the encrypted and plain storage stay apart and the encrypted value
 * never reaches the database file in plain text, that list bytes round-trip, and the device
 * handlers.
 */
package com.mivato.MJack;

import static com.mivato.MJack.NativeGame.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** The start, the bridge itself, storage and the device handlers. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private AppActivity activity;

    @Before
    public void setUp() {
        activity = NativeGame.start();
    }

    private boolean screenKeptOn() {
        // Reads the window flag itself, so keepScreenOn is judged by its effect rather than by its
        // reply.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void startRegistersEveryBridgeAndSetsUpServices() throws Exception {
        for (String name : new String[] {"sendAnalytics", "MonsterSDBridge::purge", "getVersionCode",
                "MonsterStore::getItemPrice", "MonsterRTBridge::getMyRealTimeId"}) {
            // An error key would mean that the name is not registered or that its handler threw.
            // Every name gets the same Screen parameter.
            assertFalse(name, call(name, "{\"Screen\":\"Home\"}").has("error"));
        }
        assertTrue(screenKeptOn());
        assertEquals("...", call("MonsterStore::getItemPrice", "{}").getString("heart01"));
        assertTrue(Chartboost.hasInterstitial("Game Screen"));
        assertFalse(GoogleAnalytics.getInstance(activity).trackers.isEmpty());
        // A count of 1 shows that one start counted exactly one launch.
        assertEquals(1, activity.getSharedPreferences("mjack_apprate", 0).getInt("mjack_launch_times", 0));
        // start has settled the main looper, so the sign-in state message has already reached
        // native code.
        assertTrue(NativeGame.takeMessages().contains("{\"func\":\"updateSignedIn\",\"params\":{\"SignedIn\":false}}"));
    }

    @Test
    public void unknownNamesAndFailingHandlersAnswerErrorsAndTheNextCallWorks() throws Exception {
        NDKGlue.getInstance().registerCallHandler("T", "echo", (params, ret) -> ret.put("echo", params.getString("v")));
        assertTrue(call("NoSuchHandler", "{}").has("error"));
        // The handler reads v with getString, which throws when the key is missing, so an empty
        // object is answered with an error.
        assertTrue(call("T::echo", "{}").has("error"));
        assertTrue(call("T::echo", "not json").has("error"));
        assertEquals("x", call("T::echo", "{\"v\":\"x\"}").getString("echo"));
        // The full name "T::echo" is the same map key the tag form built, so this replaces the
        // earlier handler.
        NDKGlue.getInstance().registerCallHandler("T::echo", (params, ret) -> ret.put("echo", "replaced"));
        assertEquals("replaced", call("T::echo", "{}").getString("echo"));
    }

    @Test
    public void storageKeepsEncryptedAndPlainValuesApart() throws Exception {
        // As the checks below show, SetValue and GetValue use the encrypted entries and setValue
        // and getValue use the plain ones, each holding its own value under one key.
        call("MonsterSDBridge::SetValue", "{\"key\":\"CURRENCY_GEM_BALANCE\",\"value\":\"secret-4711\"}");
        call("MonsterSDBridge::setValue", "{\"key\":\"CURRENCY_GEM_BALANCE\",\"value\":\"plain\"}");
        assertEquals("secret-4711", call("MonsterSDBridge::GetValue", "{\"key\":\"CURRENCY_GEM_BALANCE\"}").getString("return"));
        assertEquals("plain", call("MonsterSDBridge::getValue", "{\"key\":\"CURRENCY_GEM_BALANCE\"}").getString("return"));
        // A missing key leaves no return entry in the reply at all.
        assertFalse(call("MonsterSDBridge::GetValue", "{\"key\":\"missing\"}").has("return"));

        File db = activity.getDatabasePath("mjack.db");
        // Latin-1 maps every byte to one char, so this searches the raw file for the plaintext.
        assertFalse(new String(Files.readAllBytes(db.toPath()), StandardCharsets.ISO_8859_1).contains("secret-4711"));

        call("MonsterSDBridge::deleteKeyValue", "{\"key\":\"CURRENCY_GEM_BALANCE\"}");
        assertFalse(call("MonsterSDBridge::getValue", "{\"key\":\"CURRENCY_GEM_BALANCE\"}").has("return"));
        // Deleting the plain entry must leave the encrypted entry of the same key in place.
        assertTrue(call("MonsterSDBridge::GetValue", "{\"key\":\"CURRENCY_GEM_BALANCE\"}").has("return"));
        call("MonsterSDBridge::DeleteKeyValue", "{\"key\":\"CURRENCY_GEM_BALANCE\"}");
        assertFalse(call("MonsterSDBridge::GetValue", "{\"key\":\"CURRENCY_GEM_BALANCE\"}").has("return"));

        call("MonsterSDBridge::SetValue", "{\"key\":\"a\",\"value\":\"1\"}");
        call("MonsterSDBridge::setValue", "{\"key\":\"b\",\"value\":\"2\"}");
        // purge clears both kinds of entry at once.
        call("MonsterSDBridge::purge", "{}");
        assertFalse(call("MonsterSDBridge::GetValue", "{\"key\":\"a\"}").has("return"));
        assertFalse(call("MonsterSDBridge::getValue", "{\"key\":\"b\"}").has("return"));
    }

    @Test
    public void listsSurviveTheirBytesAsText() {
        List<String> list = Arrays.asList("C", null, "x y", "1");
        byte[] bytes = MJackUtils.getBytesFromList(list);
        // The bytes must survive a trip through a String, the null entry included.
        assertEquals(list, MJackUtils.getListFromBytes(new String(bytes).getBytes()));
        // The first byte is '[', not the first element.
        assertFalse(bytes[0] == 'C');
        // Text that is not a JSON array reads as null.
        assertNull(MJackUtils.getListFromBytes("C-frame".getBytes()));
        // Encoding is deterministic, so decoding and encoding again gives the same bytes.
        assertArrayEquals(bytes, MJackUtils.getBytesFromList(MJackUtils.getListFromBytes(bytes)));
    }

    @Test
    public void deviceHandlers() throws Exception {
        call("keepScreenOn", "{\"value\":false}");
        assertFalse(screenKeptOn());
        call("keepScreenOn", "{\"value\":true}");
        assertTrue(screenKeptOn());
        assertEquals(6, call("getVersionCode", "{}").getInt("return"));
        call("killApp", "{}");
        // Robolectric records the kill instead of ending the test process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
