/*
 * Routes calls from native code to Java handlers that are kept by name in one process-wide map,
 * and passes Java messages to native code as JSON text. Handlers must be registered before native
 * code calls callHandler. callHandler parses the parameter text, lets the handler fill a reply
 * object and returns that reply as text. Any failure becomes an {"error": ...} reply instead of an
 * exception.
 */
package com.mivato.MJack;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge between the game's native code and Java. Native code calls the handlers registered
 * here by name through callHandler, and Java hands messages to native code through
 * SendMessageWithParameters.
 */
public class NDKGlue
{
    private static final String TAG = "NDKGlue";

    private static final NDKGlue INSTANCE = new NDKGlue();

    /**
     * A concurrent map, so handlers can be registered and looked up on different threads without
     * further locking.
     */
    private final Map<String, CallHandler> handlers = new ConcurrentHashMap<String, CallHandler>();

    public interface CallHandler
    {
        void handle(JSONObject params, JSONObject retParams) throws Exception;
    }

    public static NDKGlue getInstance() {
        return INSTANCE;
    }

    /**
     * Registering a name again replaces its handler.
     */
    public void registerCallHandler(String name, CallHandler handler) {
        handlers.put(name, handler);
    }

    /**
     * Registers the handler as "tag::name", the form in which native code calls it.
     */
    public void registerCallHandler(String tag, String name, CallHandler handler) {
        registerCallHandler(tag + "::" + name, handler);
    }

    /**
     * The entry that native code calls: runs the named handler with the parameters given as JSON
     * text and answers its retParams as JSON text. An unknown name or a failing handler is logged
     * and answered with "error".
     */
    public static String callHandler(String name, String params) {
        JSONObject retParams = new JSONObject();
        try {
            CallHandler handler = INSTANCE.handlers.get(name);
            if (handler == null) {
                throw new IllegalArgumentException("No handler registered for " + name);
            }
            // Null or empty parameter text becomes an empty object. Other text that is not a JSON
            // object, such as "not json", throws JSONException, and the catch below answers it as
            // an error.
            handler.handle(params == null || params.isEmpty() ? new JSONObject() : new JSONObject(params), retParams);
        } catch (Exception e) {
            Log.e(TAG, "Call to " + name + " failed", e);
            // The reply is replaced rather than reused, so anything the handler put before it
            // failed is dropped and the caller sees only the error key.
            retParams = new JSONObject();
            try {
                retParams.put("error", String.valueOf(e));
            } catch (JSONException ignored) {
            }
        }
        return retParams.toString();
    }

    public static void SendMessageWithParameters(String methodName, JSONObject params) {
        // params must not be null. The native side receives its JSON text.
        nativeSendMessage(methodName, params.toString());
    }

    private static native void nativeSendMessage(String methodName, String params);
}
