/*
 * Acts as the app's activity: onCreate stores the activity and its application context in static
 * fields, then touches each bridge singleton so their native call handlers exist before native
 * code calls them.
 */
package com.mivato.MJack;

import android.content.Context;
import android.os.Bundle;

import com.mivato.utils.MJackActivity;
import com.mivato.utils.NativeUtils;
import com.mivato.utils.RTMPBridge;

public class AppActivity extends MJackActivity {
    private static final String TAG = "MJack";

    protected static AppActivity mInstance=null;

    public static AppActivity instance() {
        return mInstance;
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // instance() and getAppContext() both return null until this onCreate has run.
        mInstance = this;
        setExternalContext(getApplicationContext());

        // Getting each bridge builds it, and building it registers its handlers. The init() bodies
        // are empty.
        CoreBridge.getInstance().init();
        SqlBridge.getInstance().init();
        NativeUtils.getInstance().init();
        RTMPBridge.getInstance().init();
    }

    private static Context context;

    public static Context getAppContext() {
        return context;
    }

    public static void setExternalContext(Context oContext)
    {
        context = oContext;
    }

}
