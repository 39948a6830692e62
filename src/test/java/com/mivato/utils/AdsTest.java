/*
 * Robolectric tests of the interstitial, AdColony, analytics and rate-prompt handlers. They reach
 * them only by handler name and observe the activities started, the dialogs shown, the messages
 * sent to native code and the state the libraries record. Each test starts its own AppActivity.
 * The rate test starts several to count launches and relies on the shared preferences lasting
 * across those starts.
 */
package com.mivato.utils;

import static com.mivato.MJack.NativeGame.call;
import static com.mivato.utils.GamesTest.shownMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.jirbo.adcolony.AdColony;
import com.mivato.MJack.AppActivity;
import com.mivato.MJack.NativeGame;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Interstitials, AdColony, analytics and the rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final String HEART_ZONE = "YOUR_ADCOLONY_HEART_ZONE_ID";

    private AppActivity activity;

    private String nextAd() {
        // getNextStartedActivity consumes the intent, so each call reports one ad, or null once
        // none is left.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getAction() + " " + intent.getStringExtra("location");
    }

    private void showInterstitial(String place, boolean cbOnly) throws Exception {
        call("showInterstitialAD", "{\"cb_place\":\"" + place + "\",\"cb_only\":" + cbOnly + "}");
    }

    @Test
    public void interstitialsComeFromChartboostElseAdMob() throws Exception {
        activity = NativeGame.start();
        // As the checks below show, GameStart maps to the "Game Screen" location, GameOver to
        // "Game Over" and any other place to "Default".
        showInterstitial("GameStart", false);
        assertEquals("com.chartboost.sdk.SHOW_INTERSTITIAL Game Screen", nextAd());
        // The first show used up the cached interstitial, so this one falls back to the Play
        // services ad. As the next check shows, the miss also caches again.
        showInterstitial("GameStart", false);
        assertEquals("com.google.android.gms.ads.SHOW_INTERSTITIAL null", nextAd());
        showInterstitial("GameStart", true);
        assertEquals("cached again after the miss", "com.chartboost.sdk.SHOW_INTERSTITIAL Game Screen", nextAd());
        // With cb_only set, an empty cache shows nothing at all rather than falling back.
        showInterstitial("GameStart", true);
        assertNull("Chartboost only", nextAd());
        showInterstitial("GameOver", true);
        assertEquals("com.chartboost.sdk.SHOW_INTERSTITIAL Game Over", nextAd());
        showInterstitial("Menu", true);
        assertEquals("com.chartboost.sdk.SHOW_INTERSTITIAL Default", nextAd());
    }

    @Test
    public void adColonyZonesAndRewards() throws Exception {
        activity = NativeGame.start();
        // Only a configured zone ID reports active, and anything else is invalid.
        assertEquals("active", call("adZoneStatus", "{\"zone_id\":\"YOUR_ADCOLONY_ZONE_ID_1\"}").getString("return"));
        assertEquals("invalid", call("adZoneStatus", "{\"zone_id\":\"elsewhere\"}").getString("return"));
        // No rewarded view is available until setV4VCReward below grants one.
        assertEquals(0, call("availableAdcolonyV4VC", "{\"zone_id\":\"" + HEART_ZONE + "\"}").getInt("return"));
        call("showAdcolony", "{\"zone_id\":\"YOUR_ADCOLONY_ZONE_ID_1\"}");
        Intent ad = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.jirbo.adcolony.SHOW_AD YOUR_ADCOLONY_ZONE_ID_1", ad.getAction() + " " + ad.getStringExtra("zone_id"));

        call("MonsterSDBridge::SetValue", "{\"key\":\"CURRENCY_HEART_BALANCE\",\"value\":\"30\"}");
        call("showAdcolonyV4VC", "{\"zone_id\":\"" + HEART_ZONE + "\"}");
        // The handler reads the encrypted heart balance first: with 30 stored it refuses with this
        // message, and with 29 below it shows the ad.
        assertEquals("Got more hearts to consume!", shownMessage());

        call("MonsterSDBridge::SetValue", "{\"key\":\"CURRENCY_HEART_BALANCE\",\"value\":\"29\"}");
        // A reward of 2 Hearts with one view available, so exactly one show pays out.
        AdColony.setV4VCReward(HEART_ZONE, "Heart", 2, 1);
        assertEquals(1, call("availableAdcolonyV4VC", "{\"zone_id\":\"" + HEART_ZONE + "\"}").getInt("return"));
        // Drains earlier messages so that the check sees only the reward message.
        NativeGame.takeMessages();
        call("showAdcolonyV4VC", "{\"zone_id\":\"" + HEART_ZONE + "\"}");
        assertEquals("callFunctions {\"func\":\"rewardUpdate\",\"params\":{\"name\":\"Heart\",\"count\":2}}\n",
                NativeGame.takeMessages());
        call("showAdcolonyV4VC", "{\"zone_id\":\"" + HEART_ZONE + "\"}");
        // The only view is used up, so a second show sends nothing.
        assertEquals("no views left", "", NativeGame.takeMessages());
    }

    @Test
    public void analyticsSendsAScreenView() throws Exception {
        activity = NativeGame.start();
        call("sendAnalytics", "{\"Screen\":\"Store\"}");
        List<Tracker> trackers = GoogleAnalytics.getInstance(activity).trackers;
        // Uses the last tracker and its last hit, since the start has already created trackers.
        List<Map<String, String>> hits = trackers.get(trackers.size() - 1).sentHits;
        // In the hit map, &cd holds the screen name and &t the hit type.
        assertEquals("Store", hits.get(hits.size() - 1).get("&cd"));
        assertEquals("screenview", hits.get(hits.size() - 1).get("&t"));
    }

    private SharedPreferences ratePrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mjack_apprate", 0);
    }

    private AlertDialog rateDialog() throws Exception {
        call("rateApp", "{}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An older dialog may still be the latest one, so only a dialog that is showing counts as
        // the prompt.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void ratePromptIsDueOnTheThirdLaunchAndItsButtonsOptOutOrReset() throws Exception {
        activity = NativeGame.start();
        assertNull("not due at the first launch", rateDialog());

        // Two more starts make three launches, since the preferences persist from one start to the
        // next within the test.
        NativeGame.start();
        activity = NativeGame.start();
        AlertDialog dialog = rateDialog();
        assertEquals("Rate Monster Jack", String.valueOf(shadowOf(dialog).getTitle()));
        // The neutral button removes the launch counter, so counting starts again.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        NativeGame.settle();
        assertFalse("Later resets", ratePrefs().contains("mjack_launch_times"));

        // Moves the install date four days back, so the prompt is due at the next start even
        // though the count was reset.
        ratePrefs().edit().putLong("mjack_install_date", System.currentTimeMillis() - 4L * 24 * 3600 * 1000).commit();
        activity = NativeGame.start();
        // The positive button opens the store page and sets the opt-out flag.
        rateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NativeGame.settle();
        assertEquals("market://details?id=com.mivato.monsterjack",
                String.valueOf(shadowOf(activity).getNextStartedActivity().getData()));
        assertTrue(ratePrefs().getBoolean("mjack_opt_out", false));
        // Clears Robolectric's dialog record so that the old prompt cannot pass for a new one.
        ShadowAlertDialog.reset();
        activity = NativeGame.start();
        assertNull("opted out", rateDialog());
    }
}
