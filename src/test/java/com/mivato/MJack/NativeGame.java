/*
 * Plays the game's native side for the tests. start launches AppActivity through Robolectric, call
 * goes through NDKGlue.callHandler as native code does and parses its reply, and takeMessages
 * drains what Java has sent to native code. start and call both idle the main looper afterwards,
 * so posted work finishes before the next step.
 */
package com.mivato.MJack;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The game's native side as the tests and the start play it: starts AppActivity as Android
 * would, calls handlers by name through NDKGlue's entry for native code, and reads what Java
 * sent to the native library's stand-in.
 */
public class NativeGame {
    static {
        // The library must load before any native method here or in NDKGlue runs.
        System.loadLibrary("MJack");
    }

    /** Implemented by the native library's stand-in: the messages received since the last call. */
    public static native String takeMessages();

    /** Starts AppActivity with no message from earlier starts left over. */
    public static AppActivity start() {
        takeMessages();
        // Background work runs in line, so that each call settles before the next.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Runs what the call left for the main looper, as the app's answers come later. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static JSONObject call(String name, String params) throws Exception {
        // The reply is taken before settling, so it holds only what the handler did at once; later
        // effects show up in state or in messages.
        JSONObject reply = new JSONObject(NDKGlue.callHandler(name, params));
        settle();
        return reply;
    }
}
