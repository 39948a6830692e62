/*
 * Registers key-value storage handlers with NDKGlue, each reading key, and value for setters, from
 * the call's JSON and passing them to static KeyValueStorage methods. Handler names come in pairs
 * that differ only in the case of the first letter after the double colon. Capitalized names call
 * the methods without NonEncrypted in their name, and lowercase names call the NonEncrypted
 * variants, so the caller picks the store by case alone. purge has only one name. Registration
 * runs once, in the constructor of the lazily built singleton.
 */
package com.mivato.MJack;

import com.mivato.MJack.data.KeyValueStorage;

import org.json.JSONObject;

public class SqlBridge
{

    private static SqlBridge INSTANCE = null;
    public static SqlBridge getInstance() {

        // This uses the same double-checked build as CoreBridge, so handlers register only once
        // even when two threads reach this point together.
        if (INSTANCE == null) {
            synchronized (SqlBridge.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SqlBridge();
                }
            }
        }
        return INSTANCE;
    }


    public SqlBridge()
    {
        NDKGlue ndkGlue = NDKGlue.getInstance();

        ndkGlue.registerCallHandler("MonsterSDBridge::GetValue", new NDKGlue.CallHandler()
            {
                @Override
                public void handle(JSONObject params, JSONObject retParams) throws Exception
                {
                    // If storage returns null, put removes the mapping, so the caller receives no
                    // return key rather than a null value.
                    String returnValue = KeyValueStorage.getValue(params.getString("key")) ;
                    // The read result goes back to the native caller under the key return; the set
                    // and delete handlers leave retParams empty.
                    retParams.put("return",returnValue);
                }
            }
        );

        ndkGlue.registerCallHandler("MonsterSDBridge::getValue", new NDKGlue.CallHandler()
            {
                @Override
                public void handle(JSONObject params, JSONObject retParams) throws Exception
                {
                    String returnValue = KeyValueStorage.getNonEncryptedKeyValue(params.getString("key")) ;
                    retParams.put("return", returnValue);
                }
            }
        );

        ndkGlue.registerCallHandler("MonsterSDBridge::SetValue", new NDKGlue.CallHandler()
            {
                @Override
                public void handle(JSONObject params, JSONObject retParams) throws Exception
                {
                    // getString throws on a missing key and turns a non-string value into its
                    // string form.
                    KeyValueStorage.setValue(params.getString("key"), params.getString("value"));
                }
            }
        );

        ndkGlue.registerCallHandler("MonsterSDBridge::setValue", new NDKGlue.CallHandler()
            {
                @Override
                public void handle(JSONObject params, JSONObject retParams) throws Exception
                {
                    KeyValueStorage.setNonEncryptedKeyValue(params.getString("key"), params.getString("value"));
                }
            }
        );

        ndkGlue.registerCallHandler("MonsterSDBridge::DeleteKeyValue", new NDKGlue.CallHandler()
            {
                @Override
                public void handle(JSONObject params, JSONObject retParams) throws Exception
                {
                    KeyValueStorage.deleteKeyValue(params.getString("key"));
                }
            }
        );

        ndkGlue.registerCallHandler("MonsterSDBridge::deleteKeyValue", new NDKGlue.CallHandler()
            {
                @Override
                public void handle(JSONObject params, JSONObject retParams) throws Exception
                {
                    KeyValueStorage.deleteNonEncryptedKeyValue(params.getString("key"));
                }
            }
        );

        ndkGlue.registerCallHandler("MonsterSDBridge::purge", new NDKGlue.CallHandler()
            {
                @Override
                public void handle(JSONObject params, JSONObject retParams) throws Exception
                {
                    // purge takes no parameters, so params is ignored.
                    KeyValueStorage.purge();
                }
            }
        );

    }

    public void init(){   }
}
