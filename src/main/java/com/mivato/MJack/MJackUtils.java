/*
 * Gates debug logging on MJackConfig.MJACK_DEBUG and turns string lists into UTF-8 JSON array
 * bytes and back, so a list written by getBytesFromList, null entries included, reads back equal
 * through getListFromBytes.
 */
package com.mivato.MJack;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Debug logging, and lists of strings as bytes for real-time messages and the saved game.
 */
public class MJackUtils
{
    private static final String TAG = "MJack";

    public static void LogDebug(String msg) {
        LogDebug(TAG, msg);
    }

    public static void LogDebug(String tag, String msg) {
        if (MJackConfig.MJACK_DEBUG) {
            Log.d(tag, msg);
        }
    }

    /**
     * The list as a JSON array in UTF-8: text that survives new String(bytes), whose first byte
     * is '[', and whose null entries stay null.
     */
    public static byte[] getBytesFromList(List<String> list) {
        return new JSONArray(list).toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The inverse of getBytesFromList; null for bytes that hold no such list.
     */
    public static List<String> getListFromBytes(byte[] bytes) {
        try {
            JSONArray array = new JSONArray(new String(bytes, StandardCharsets.UTF_8));
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                // isNull is checked first because getString on a JSON null does not give a Java
                // null, so a list like "C", null comes back with null in its second slot.
                list.add(array.isNull(i) ? null : array.getString(i));
            }
            return list;
        } catch (JSONException e) {
            Log.e(TAG, "Not a list: " + e.getMessage());
            return null;
        }
    }
}
