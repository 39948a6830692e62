/*
 * Shares constants and a few window and process helpers across activities built on the
 * game-services base activity. The constants cover saved-data keys with their list positions,
 * screen tags, message names, real-time message codes, activity request codes and store product
 * ids, and NativeUtils reads several of them. The static initializer loads the native library when
 * the class is initialized, before any instance exists, so native methods can bind by the time an
 * activity runs. The sign-in callbacks are empty here, so any reaction to a sign-in result has to
 * come from an override.
 */
package com.mivato.utils;

import android.os.Bundle;
import android.view.WindowManager;

import com.google.basegameutils.BaseGameActivity;

public class MJackBaseActivity extends BaseGameActivity {

    /**
     * Ad app and zone identifiers; they have package access, so only classes in com.mivato.utils
     * can read them.
     */
    static final String APP_ID = "YOUR_ADCOLONY_APP_ID";
    static final String ZONE_ID_1 = "YOUR_ADCOLONY_ZONE_ID_1";
    static final String ZONE_ID_2 = "YOUR_ADCOLONY_ZONE_ID_2";
    static final String ZONE_ID_3 = "YOUR_ADCOLONY_ZONE_ID_3";
    static final String ZONE_ID_4 = "YOUR_ADCOLONY_ZONE_ID_4";
    static final String ZONE_ID_5 = "YOUR_ADCOLONY_ZONE_ID_5";
    static final String ZONE_ID_TEST = "YOUR_ADCOLONY_ZONE_ID_TEST";
    static final String mVersion = "version:1.0.6,store:google";
    /**
     * Names of saved values; NativeUtils matches the no-ads, gems and hearts keys against incoming
     * keys and passes them to local storage.
     */
    public static final String K_ST_NOADS = "noAds";
    public static final String K_ST_GEMS = "CURRENCY_GEM_BALANCE";
    public static final String K_ST_HEARTS = "CURRENCY_HEART_BALANCE";
    public static final String K_ST_COINS = "CURRENCY_COIN_BALANCE";
    public static final String K_ST_DEFAULT = "SG_DEFAULT_LOADED";

    public static final int K_TAG_HOME = 650;
    public static final int K_TAG_LEVELSELECT = 651;
    public static final int K_TAG_GAMEPLAY = 652;
    public static final int K_TAG_PAUSE = 653;
    public static final int K_TAG_GAMEOVER = 654;
    public static final int K_TAG_STORE = 655;
    public static final int K_TAG_SETTING = 656;
    public static final int K_TAG_SPLASH = 657;
    public static final int K_TAG_CREDIT = 658;
    public static final int K_TAG_ONLINE = 659;

    /**
     * Positions in the saved-game list: NativeUtils turns K_ST_NOADS into 0, K_ST_GEMS into 1 and
     * K_ST_HEARTS into 2, and reads the list back at the same positions. They share a prefix with
     * the 650–659 screen tags but are a separate set.
     */
    public static final int K_TAG_NOADS = 0;
    public static final int K_TAG_GEMS = 1;
    public static final int K_TAG_HEARTS = 2;

    public static final String K_STARTGAME = "StartGame";
    public static final String K_STAGEDETS = "StageDets";
    public static final String K_UPDATEGAMEPLAY = "updateGamePlay";
    public static final String K_UPDATEGAMEDETS = "updateGameDets";
    public static final String K_UPDATESCOREBOARD = "updateScoreBoard";
    public static final String K_UPDATEKEYS = "updateKeyValues";
    public static final String K_REWARDUPDATE = "rewardUpdate";
    public static final String K_UPDATESIGNEDIN = "updateSignedIn";

    public static final int MAX_HEARTS_ALLOWED = 30;

    public static final String RC_RTMSG_POSTMSSG = "A";
    public static final String RC_RTMSG_GAMESTART = "B";
    public static final String RC_RTMSG_GAMEPLAY = "C";
    public static final String RC_RTMSG_GAMEDETS = "D";
    public static final String RC_RTMSG_STAGEDETS = "E";

    /**
     * Numeric message codes run parallel to the letter codes above, plus a sixth, remove-player,
     * that has no letter form.
     */
    public static final int RI_RTMSG_POSTMSSG = 1;
    public static final int RI_RTMSG_GAMESTART = 2;
    public static final int RI_RTMSG_GAMEPLAY = 3;
    public static final int RI_RTMSG_GAMEDETS = 4;
    public static final int RI_RTMSG_STAGEDETS = 5;
    public static final int RI_RTMSG_REMOVEPLAYER = 6;

    // Request codes for the UIs that we show with startActivityForResult:
    public static final int RC_LOAD_SNAPSHOT = 9006;
    /**
     * Request codes 9001–9007 are distinct, so a result handler can tell which screen returned.
     */
    public final static int RC_SELECT_PLAYERS = 9002;
    public final static int RC_INVITATION_INBOX = 9003;
    public final static int RC_SELECT_SNAPSHOT = 9004;
    public final static int RC_SAVE_SNAPSHOT = 9005;
    public final static int MIN_PLAYERS = 2;
    public final static int RC_WAITING_ROOM = 9007;
    public final static int RC_REQUEST = 9001;
    public final static int M_REQUEST_CLIENTS = 11;

    protected boolean mMultiplayer=false;

    public static final String SKU_MP001 = "mjack_coin001_143c16ea6e55189a88ae9f7fcd3a4933";
    public static final String SKU_MP002 = "mjack_coin002_143c16ea6e55189a88ae9f7fcd3a4933";
    public static final String SKU_MP003 = "mjack_coin003_143c16ea6e55189a88ae9f7fcd3a4933";
    public static final String SKU_HEA01 = "mjack_heart001_143c16ea6e55189a88ae9f7fcd3a4933";
    public static final String SKU_HEA02 = "mjack_heart002_143c16ea6e55189a88ae9f7fcd3a4933";
    public static final String SKU_NOHIT = "mjack_nohit_143c16ea6e55189a88ae9f7fcd3a4933";
    public static final String SKU_DCOIN = "mjack_doublecoin_143c16ea6e55189a88ae9f7fcd3a4933";
    public static final String SKU_NOADS = "mjack_noads_143c16ea6e55189a88ae9f7fcd3a4933";
    /**
     * The reserved Play billing test product id, which completes a purchase without a real charge.
     */
    public static final String SKU_TEST = "android.test.purchased";

    static
    {
        // Runs once, when the class is initialized; if the library cannot be found, an
        // UnsatisfiedLinkError is thrown at that point and the class cannot be used.
        System.loadLibrary("MJack");
    }

    public static final int APP_STATE_KEY = 5836;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets or clears the window's FLAG_KEEP_SCREEN_ON, on the UI thread.
     */
    protected void setKeepScreenOn(final boolean keepOn) {
        // runOnUiThread runs the body at once when already on the UI thread and otherwise posts
        // it, so callers on the native-glue thread can use this method too.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (keepOn) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    public void killApp() {
        // Killing its own pid ends the process without the usual lifecycle callbacks, so state not
        // yet saved is lost.
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    @Override
    public void onSignInFailed() {
    }

    @Override
    public void onSignInSucceeded() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
