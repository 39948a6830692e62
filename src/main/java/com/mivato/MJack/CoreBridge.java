/*
 * Registers handlers with the NDKGlue dispatcher for achievement, leaderboard, analytics and
 * rating calls, each forwarding fields from the call's JSON to static NativeUtils methods.
 * Registration happens once, in the constructor, which is reached through the lazily built
 * singleton; init() exists only so callers can trigger that construction. Handlers read parameters
 * with JSONObject getters, which throw when a key is missing, and that exception leaves handle()
 * because it is declared to throw. None of these handlers writes to retParams.
 */
package com.mivato.MJack;

import com.mivato.utils.NativeUtils;

import org.json.JSONObject;

public class CoreBridge
{

    private static CoreBridge INSTANCE = null;
    public static CoreBridge getInstance() {

        // The check runs twice: the outer test skips locking once the bridge is built, and the
        // inner one stops two threads that both saw null from each building it and registering the
        // handlers twice.
        if (INSTANCE == null) {
            synchronized (CoreBridge.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CoreBridge();
                }
            }
        }
        return INSTANCE;
    }

    public CoreBridge()
    {
        NDKGlue ndkGlue = NDKGlue.getInstance();

        ndkGlue.registerCallHandler("showAchievements", new NDKGlue.CallHandler()
        {
            @Override
            public void handle(JSONObject params, JSONObject retParams) throws Exception {
                // Screen is logged before the view opens; showLeaderboards and showLeaderboard
                // follow the same order.
                NativeUtils.sendAnalytics(params.getString("Screen"));
                NativeUtils.showAchievements();
            }
        }
        );

        ndkGlue.registerCallHandler("showLeaderboards", new NDKGlue.CallHandler()
        {
            @Override
            public void handle(JSONObject params, JSONObject retParams) throws Exception {
                NativeUtils.sendAnalytics(params.getString("Screen"));
                NativeUtils.showLeaderboards();
            }
        }
        );

        ndkGlue.registerCallHandler("showLeaderboard", new NDKGlue.CallHandler()
        {
            @Override
            public void handle(JSONObject params, JSONObject retParams) throws Exception {
                NativeUtils.sendAnalytics(params.getString("Screen"));
                NativeUtils.showLeaderboard(params.getString("LeaderboardID"));
            }
        }
        );

        ndkGlue.registerCallHandler("sendAnalytics", new NDKGlue.CallHandler()
        {
            @Override
            public void handle(JSONObject params, JSONObject retParams) throws Exception {
                NativeUtils.sendAnalytics(params.getString("Screen"));
            }
        }
        );

        ndkGlue.registerCallHandler("unlockAchievement", new NDKGlue.CallHandler()
        {
            @Override
            public void handle(JSONObject params, JSONObject retParams) throws Exception {
                // Unlocking logs a fixed event name instead of reading Screen, so params only
                // needs achievementID here.
                NativeUtils.sendAnalytics("Achievement Unlocked");
                NativeUtils.unlockAchievement(params.getString("achievementID"));
            }
        }
        );

        ndkGlue.registerCallHandler("incrementAchievement", new NDKGlue.CallHandler()
        {
            @Override
            public void handle(JSONObject params, JSONObject retParams) throws Exception {
                // numStep must be convertible to an int, or getInt throws.
                NativeUtils.incrementAchievement(params.getString("achievementID"), params.getInt("numStep"));
            }
        }
        );

        ndkGlue.registerCallHandler("rateApp", new NDKGlue.CallHandler()
        {
            @Override
            public void handle(JSONObject params, JSONObject retParams) throws Exception {
                NativeUtils.rateApp();
            }
        }
        );
    }

    public void init(){   }
}
