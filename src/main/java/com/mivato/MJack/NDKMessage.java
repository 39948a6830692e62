/*
 * Pairs a reflected method with the JSON parameters for it.
 */
package com.mivato.MJack;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class NDKMessage
    {
        public JSONObject methodParams;
        public Method methodToCall;
    }
