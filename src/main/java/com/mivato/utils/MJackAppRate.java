/*
 * Decides when to ask the player to rate the app, using a launch count and a first-launch time
 * kept in SharedPreferences. app_launched, run from MJackActivity.onCreate, updates the stored
 * values and copies them, with the opt-out flag, into static fields. showRateDialogNow reads only
 * those fields, so it reflects the state as of the last app_launched call. The dialog's buttons
 * either set the stored opt-out or clear every stored key, which restarts the count.
 */
package com.mivato.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.mivato.monsterjack.R;

import java.util.Date;

public class MJackAppRate {
	
	private static final String PREF_NAME = "mjack_apprate";
	
	private static final String KEY_INSTALL_DATE = "mjack_install_date";
	private static final String KEY_LAUNCH_TIMES = "mjack_launch_times";
	private static final String KEY_OPT_OUT = "mjack_opt_out";
	
	private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 3;
    
    private static final String APP_TITLE = "Monster Jack";
    private static final String APP_PNAME = "com.mivato.monsterjack";
    
    /**
     * Defaults until app_launched runs; afterwards they mirror the stored values and are not
     * updated by the dialog's buttons.
     */
    private static Date mInstallDate = new Date();
	private static int mLaunchTimes = 0;
	private static boolean mOptOut = false;
	
	public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, 0);

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        int launch_count = prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1;
        editor.putInt(KEY_LAUNCH_TIMES, launch_count);

        // Get date of first launch
        long date_firstLaunch = prefs.getLong(KEY_INSTALL_DATE, 0);
        // A stored 0, the default, means no first-launch time yet, so the current time is recorded
        // once and kept across later launches.
        if (date_firstLaunch == 0) {
            date_firstLaunch = new Date().getTime();
            editor.putLong(KEY_INSTALL_DATE, date_firstLaunch);
        }
        // Committed before the reads below, which fill the static fields from the just-written
        // preferences.
        editor.commit();
        
        mInstallDate = new Date(prefs.getLong(KEY_INSTALL_DATE, 0));
        mLaunchTimes = prefs.getInt(KEY_LAUNCH_TIMES, 0);
        mOptOut = prefs.getBoolean(KEY_OPT_OUT, false);
	}
	
	public static boolean showRateDialogNow(Context mContext) {
		boolean b = false;
	  	if ( shouldShowRateDialog() ) {
	  		b = true;	  		
	  		showRateDialog(mContext);  
	  	}
	  	return b;
	}


	// Prompt after enough launches or enough days since install, unless opted out
	private static boolean shouldShowRateDialog() {
		if (mOptOut) {
			return false;
		}
		else {
			// Either condition is enough: on the third launch the dialog is due at once, while
			// with 2 launches it waits until 3 days have passed since the first.
			if (mLaunchTimes >= LAUNCHES_UNTIL_PROMPT) {
				return true;
			}
			// 3 * 24 * 60 * 60 = 259200 is multiplied by 1000L, giving 259,200,000 milliseconds as
			// a long.
			long threshold = DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L;
			if (new Date().getTime() - mInstallDate.getTime() >= threshold) {
				return true;
			}
			return false;
		}
	}

	public static void showRateDialog(final Context mContext) {
        AlertDialog.Builder builder = new AlertDialog.Builder( mContext, AlertDialog.THEME_HOLO_LIGHT );
        builder.setCancelable(true);
        builder.setIcon( R.drawable.icon );
        builder.setTitle( "Rate " + APP_TITLE );
        String marketMsg = "If you enjoy using " + APP_TITLE + ", please take a moment to rate it. Thanks for your support!";
        builder.setMessage( marketMsg );
        builder.setPositiveButton( "Rate Now", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		// Accepting also opts out, so the dialog is not offered again while the stored
        		// flag stays set.
        		mContext.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME ) ) );
        		setOptOut( mContext, true );
        	}
        } );
        builder.setNeutralButton( "Later", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Later and cancelling both clear the stored keys, so the next app_launched counts
				// from launch 1 with a new first-launch time; the static fields keep their old
				// values until then.
				clearSharedPreferences( mContext );
			}
        });
        builder.setNegativeButton( "No, thanks", new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which ) {
				setOptOut( mContext, true );
			}
		} );
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          public void onCancel( DialogInterface dialog ) {
        	  clearSharedPreferences( mContext );
          }
        } );
        AlertDialog alert = builder.create();
        alert.show();
 
	}
	
	/**
	 * Removes the opt-out key too, so a player who chose Later is asked again.
	 */
	private static void clearSharedPreferences(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove( KEY_INSTALL_DATE );
		editor.remove( KEY_LAUNCH_TIMES );
		editor.remove( KEY_OPT_OUT );
		editor.commit(); 
	}

	
	private static void setOptOut( final Context context, boolean optOut) {
		SharedPreferences prefs = context.getSharedPreferences( PREF_NAME, 0 );
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_OPT_OUT, optOut);
		editor.commit();
	}
	
}
