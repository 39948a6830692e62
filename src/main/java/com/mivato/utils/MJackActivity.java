/*
 * Sets up the game's ad networks and analytics when the activity is created, and offers calls to
 * show ads, pay out rewarded videos and read a leaderboard score. onCreate publishes the activity
 * through static fields. _init then configures the AdMob interstitial, AdColony and Chartboost
 * only while the inherited mIsNoAds flag is false, and always creates the Google Analytics
 * tracker. showInterstitialAD tries a cached Chartboost interstitial first and falls back to
 * AdMob, while AdColony rewards come back through onAdColonyV4VCReward into the inherited
 * giveReward. Lifecycle overrides forward start, resume, pause, stop and destroy to the SDKs.
 */
package com.mivato.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.mivato.MJack.MJackUtils;
import com.mivato.MJack.data.KeyValueStorage;
import com.mivato.monsterjack.R;

import java.util.List;

/**
 * Implements the AdColony listener interfaces itself, so registering this activity sends reward,
 * ad-result and availability callbacks to the methods below.
 */
public class MJackActivity extends MJackGameUtils implements
		AdColonyAdListener, AdColonyV4VCListener, AdColonyAdAvailabilityListener {
	private static final String TAG = "MJack_Activity";
	/**
	 * Holds the application context rather than the activity, so the static reference does not
	 * keep a destroyed activity alive; null until the first onCreate.
	 */
	private static Context context;	
	/**
	 * Points at the most recently created activity; each onCreate overwrites it.
	 */
	protected static MJackActivity mInstance = null;
	/**
	 * Last leaderboard score stored by the getScore callback; 0 until a callback has run.
	 */
	private long mScore = 0L;
	private Tracker tracker = null;
	/**
	 * Stays null when ads were disabled at setup, because _init only creates it while mIsNoAds is
	 * false.
	 */
	private InterstitialAd interstitial = null;
	
	public static MJackActivity instance() {
		return mInstance;		
	}
	
	public static Context getAppContext() {
	    return context;
    }

	@Override
	public void onCreate(Bundle saveInstanceState){
		enableDebugLog(false);
		super.onCreate(saveInstanceState);
		
		// Assigned before NativeUtils.configure and _init run, so instance() and getAppContext()
		// already return this activity and its application context to anything those calls reach.
		mInstance = this;
		
		context = getApplicationContext();
		
		// Initialize JNI
		NativeUtils.configure(this);	
		
		_init();
		
		//Initialize MjackAppRate
		MJackAppRate.app_launched(this);
		
	}
	
	/**
	 * Each ad block repeats the mIsNoAds check, so the flag's value at this moment decides whether
	 * any ad SDK is set up for the life of the activity. Analytics is configured either way, which
	 * keeps sendAnalyticData usable.
	 */
	private void _init(){
		
		if (!mIsNoAds) {		
			MJackUtils.LogDebug("AdMob", "Initializing AdMod!");
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(getResources().getString(R.string.AD_UNIT_ID));
			// The first load is requested at once so an ad can be ready when showInterstitialAD
			// falls back to AdMob.
			requestNewInterstitial();
			interstitial.setAdListener(new AdListener(){
				@Override
		        public void onAdLoaded() {
		            MJackUtils.LogDebug("AdMob", "InterstitialAd loaded!");
		        }
				
				@Override
		        public void onAdFailedToLoad(int errorCode) {
		            MJackUtils.LogDebug("AdMob", String.format("Failed to loaded, Code: %d", errorCode));
		        }
		        
				@Override
		        public void onAdClosed() {
		            // An AdMob interstitial can be shown only once, so closing it starts loading
		            // the next one.
		            requestNewInterstitial();
		        }
			});
		}
		
		if(!mIsNoAds){
			MJackUtils.LogDebug("AdColony", "Initializing AdColony!");
			// APP_ID, the zone ids and mVersion are inherited; the last zone string must match the
			// one showAdColonyV4VC compares against for its heart check.
			AdColony.configure( this, mVersion,APP_ID, ZONE_ID_1, ZONE_ID_2,ZONE_ID_3,ZONE_ID_4,"YOUR_ADCOLONY_HEART_ZONE_ID");
			AdColony.addV4VCListener(this);
			AdColony.addAdAvailabilityListener(this);
			// Phones are locked to sensor landscape; tablets are left unchanged here.
			if (!AdColony.isTablet()){
				// Set us in landscape mode
			    setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE );
			}
		}
		
		//Initialize Chartboost
		if(!mIsNoAds){			
			MJackUtils.LogDebug("ChartBoost", "Initializing Chartboost!");
			Chartboost.startWithAppId(this, 
					getResources().getString(R.string.CB_APPID), 
					getResources().getString(R.string.CB_APP_SIGNATURE));
			
			// Set the Delegate
			Chartboost.setDelegate(delegate);
			
			// Disable Chartboost logging
			Chartboost.setLoggingLevel(CBLogging.Level.NONE);
			// Caching starts only after the SDK has its app id and delegate, so cache results are
			// reported to the delegate below.
			Chartboost.onCreate(this);
			
			preloadCBInterstitial();
		}
		
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this); 
		// Analytics hits are batched and sent every 15 seconds.
		analytics.setLocalDispatchPeriod(15);
		tracker = analytics.newTracker(this.getResources().getString(R.string.ga_trackingId));
		tracker.enableExceptionReporting(true); 
		tracker.enableAdvertisingIdCollection(true); 
		tracker.enableAutoActivityTracking(true);
	}

	
	/**
	 * The screen name is set on the shared tracker before the hit, so it stays attached to later
	 * hits from this tracker until it is changed.
	 */
	public void sendAnalyticData(String screen_name) {
		tracker.setScreenName(screen_name);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
		
	/**
	 * Caches only the locations that do not already hold an interstitial; the three names are the
	 * ones showInterstitialAD maps its places to.
	 */
	public void preloadCBInterstitial() {
		if (!Chartboost.hasInterstitial("Default")) {
			Chartboost.cacheInterstitial("Default");
		}
		if(!Chartboost.hasInterstitial("Game Screen")){
			Chartboost.cacheInterstitial("Game Screen");
		}
		if(!Chartboost.hasInterstitial("Game Over")){
			Chartboost.cacheInterstitial("Game Over");
		}
	}
	

    
    // Delegate overrides
    private ChartboostDelegate delegate = new ChartboostDelegate()
    {
        // Every should* callback returns true, so Chartboost is never stopped from requesting or
        // displaying content. All other callbacks only write a debug log, and the null check on
        // location keeps that log text readable.
        @Override
        public boolean shouldRequestInterstitial(String location) {
            MJackUtils.LogDebug("ChartBoost","SHOULD REQUEST INTERSTITIAL '" + (location != null ? location : "null"));
            return true;
        }
        
        @Override
        public boolean shouldDisplayInterstitial(String location) {
        	MJackUtils.LogDebug("ChartBoost","SHOULD DISPLAY INTERSTITIAL '" + (location != null ? location : "null"));
            return true;
        }
        
        @Override
        public void didCacheInterstitial(String location) {
        	MJackUtils.LogDebug("ChartBoost","DID CACHE INTERSTITIAL '" + (location != null ? location : "null"));
        }
        
        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
        	
        	MJackUtils.LogDebug("ChartBoost","DID FAIL TO LOAD INTERSTITIAL '" + (location != null ? location : "null") + " Error: " + error.name());
        }
        
        @Override
        public void didDismissInterstitial(String location) {
        	MJackUtils.LogDebug("ChartBoost", "DID DISMISS INTERSTITIAL: " + (location != null ? location : "null"));
        }
        
        @Override
        public void didCloseInterstitial(String location) {
        	MJackUtils.LogDebug("ChartBoost", "DID CLOSE INTERSTITIAL: " + (location != null ? location : "null"));
        }
        
        @Override
        public void didClickInterstitial(String location) {
        	MJackUtils.LogDebug("ChartBoost", "DID CLICK INTERSTITIAL: " + (location != null ? location : "null"));
        }
        
        @Override
        public void didDisplayInterstitial(String location) {
        	MJackUtils.LogDebug("ChartBoost", "DID DISPLAY INTERSTITIAL: " + (location != null ? location : "null"));
        }
        

        @Override
        public boolean shouldRequestMoreApps(String location) {
        	MJackUtils.LogDebug("ChartBoost", "SHOULD REQUEST MORE APPS: " + (location != null ? location : "null"));
            return true;
        }

        @Override
        public boolean shouldDisplayMoreApps(String location) {
        	MJackUtils.LogDebug("ChartBoost", "SHOULD DISPLAY MORE APPS: " + (location != null ? location : "null"));
            return true;
        }

        @Override
        public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
        	MJackUtils.LogDebug("ChartBoost", "DID FAIL TO LOAD MOREAPPS " + (location != null ? location : "null") + " Error: " + error.name());
        }

        @Override
        public void didCacheMoreApps(String location) {
        	MJackUtils.LogDebug("ChartBoost", "DID CACHE MORE APPS: " + (location != null ? location : "null"));
        }

        @Override
        public void didDismissMoreApps(String location) {
        	MJackUtils.LogDebug("ChartBoost", "DID DISMISS MORE APPS " + (location != null ? location : "null"));
        }

        @Override
        public void didCloseMoreApps(String location) {
        	MJackUtils.LogDebug("ChartBoost", "DID CLOSE MORE APPS: " + (location != null ? location : "null"));
        }

        @Override
        public void didClickMoreApps(String location) {
        	MJackUtils.LogDebug("ChartBoost", "DID CLICK MORE APPS: " + (location != null ? location : "null"));
        }

        @Override
        public void didDisplayMoreApps(String location) {
        	MJackUtils.LogDebug("ChartBoost", "DID DISPLAY MORE APPS: " + (location != null ? location : "null"));
        }
        
        @Override
        public void didFailToRecordClick(String uri, CBError.CBClickError error) {
        	MJackUtils.LogDebug("ChartBoost", "DID FAILED TO RECORD CLICK " + (uri != null ? uri : "null") + ", error: " + error.name());
        }

        @Override
        public boolean shouldDisplayRewardedVideo(String location) {
        	MJackUtils.LogDebug("ChartBoost", String.format("SHOULD DISPLAY REWARDED VIDEO: '%s'", location != null ? location : "null"));
            return true;
        }
        
        @Override
        public void didCacheRewardedVideo(String location) {
        	MJackUtils.LogDebug("ChartBoost", String.format("DID CACHE REWARDED VIDEO: '%s'", location != null ? location : "null"));
        }
        
        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
        	MJackUtils.LogDebug("ChartBoost", String.format("DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s", location != null ? location : "null", error.name()));
        }
        
        @Override
        public void didDismissRewardedVideo(String location) {
        	MJackUtils.LogDebug("ChartBoost", String.format("DID DISMISS REWARDED VIDEO '%s'", location != null ? location : "null"));
        }
        
        @Override
        public void didCloseRewardedVideo(String location) {
        	MJackUtils.LogDebug("ChartBoost", String.format("DID CLOSE REWARDED VIDEO '%s'", location != null ? location : "null"));
        }
        
        @Override
        public void didClickRewardedVideo(String location) {
        	MJackUtils.LogDebug("ChartBoost", String.format("DID CLICK REWARDED VIDEO '%s'", location != null ? location : "null"));
        }
        
        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
        	// The reward amount is only logged; unlike the AdColony path, nothing is granted here.
        	MJackUtils.LogDebug("ChartBoost", String.format("DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d", location != null ? location : "null", reward));
        }
        
        @Override
        public void didDisplayRewardedVideo(String location) {
        	MJackUtils.LogDebug("ChartBoost", String.format("DID DISPLAY REWARDED VIDEO '%s' FOR REWARD", location));
		}
		
		@Override
		public void willDisplayVideo(String location) {
			MJackUtils.LogDebug("ChartBoost", String.format("WILL DISPLAY VIDEO '%s", location));
		}
	};
	
	/**
	 * The emulator and the device id from resources are marked as test devices, so requests from
	 * them get test ads. Called from _init and after each close, always on the interstitial
	 * created in _init.
	 */
	public void requestNewInterstitial() {
	    MJackUtils.LogDebug("AdMob", "Requesting new Interstitial");
		AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.addTestDevice(getResources().getString(R.string.MY_DEVICE_ID))
			.build();
		interstitial.loadAd(adRequest);
    }	
	
	public String getAdColonyZoneStatus(String zone_id){
		// The ad object is built only to log its available views; the returned value comes from
		// statusForZone.
		AdColonyV4VCAd ad = new AdColonyV4VCAd(zone_id).withListener(mInstance);
		MJackUtils.LogDebug("AdColony", "Available views: " + ad.getAvailableViews());		
		String status = AdColony.statusForZone(zone_id);
		
		MJackUtils.LogDebug("AdColony", "Status for zone " + zone_id + " is, " + status);
		return status;
    }
	
	public int availableV4VC(String zone_id){
		// Number of rewarded views AdColony still allows for the zone; showAdColonyV4VC shows an
		// ad only while this is above zero.
		int avVids = AdColony.getRemainingV4VCForZone(zone_id);
		MJackUtils.LogDebug("AdColony", "Available V4VC: " + avVids);
		return avVids;
	}
	
    @Override
    public void onAdColonyV4VCReward( AdColonyV4VCReward reward ) {
    	// Only successful rewards are passed on, with AdColony's currency name and amount as
    	// given.
    	if ( reward.success() ){
    		giveReward(reward.name(), reward.amount() );
    	}
    }
   
	@Override
	public void onAdColonyAdStarted(AdColonyAd ad) {
		MJackUtils.LogDebug("AdColony", "Ad Network Started..!");
	}
	
	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
		
		// The checks stop at the first true state, so only one outcome is logged per attempt.
		if ( ad.shown() ){
			MJackUtils.LogDebug("AdColony", "onAdColony Shown.!");
		}
		else if ( ad.notShown() ){
			MJackUtils.LogDebug("AdColony", "onAdColony not Shown.!");
		}
		else if ( ad.skipped() ){
			MJackUtils.LogDebug("AdColony", "onAdColony Skipped.!");
		}
		else if ( ad.canceled() ){
			MJackUtils.LogDebug("AdColony", "onAdColony Cancelled.!");
		}
		else if( ad.noFill() ){
			MJackUtils.LogDebug("AdColony", "onAdColony no ad fill.!");
		}
		
	} 
	
	@Override
	public void onAdColonyAdAvailabilityChange(boolean available, String zone_id) {
		
		// Only logs the change; nothing is cached or shown in response.
		if ( available ){
			MJackUtils.LogDebug("AdColony", "Ads " + zone_id + " Available.!");
		}
		else{
			MJackUtils.LogDebug("AdColony", "Ads " + zone_id + " not Available.!");
		}
	} 
	
	
	public void showAdColony(String zone_id) {
		if(!mIsNoAds){
			// Plays a non-rewarded video in the zone, with the current instance as listener, so
			// onAdColonyAdStarted and onAdColonyAdAttemptFinished report the outcome.
			AdColonyVideoAd ad = new AdColonyVideoAd(zone_id).withListener(mInstance);
			ad.show(); 
			MJackUtils.LogDebug("AdColony", "Available views: " + ad.getAvailableViews());
		}
	}
	
	
	// For the heart zone, no ad is shown while the heart balance is 30 or more
	public void showAdColonyV4VC(String zone_id){
		MJackUtils.LogDebug("Zone..: " + zone_id);
		// zone_id must be non-null because equals is called on it. Only the heart zone gets the
		// balance check; other zones go straight to the remaining-views test.
		if(zone_id.equals("YOUR_ADCOLONY_HEART_ZONE_ID")){
			MJackUtils.LogDebug("THis is here..!");
			// Integer.parseInt throws NumberFormatException when the stored value is null or not a
			// whole number, so a heart balance must be stored before this runs.
			int curHearts = Integer.parseInt(KeyValueStorage.getValue(K_ST_HEARTS));
			MJackUtils.LogDebug("Current Hearts: " + curHearts);			
			// At or above the inherited limit the player gets an alert and no video is requested.
			if(curHearts >= MAX_HEARTS_ALLOWED){
				alert("Got more hearts to consume!");
				return;
			}			
		}
		// With no views left the call returns silently. With, say, 2 left, one rewarded video is
		// shown and its reward later arrives in onAdColonyV4VCReward.
		if (AdColony.getRemainingV4VCForZone(zone_id) > 0){
			AdColonyV4VCAd ad = new AdColonyV4VCAd(zone_id).withListener(mInstance);
			ad.show();
			MJackUtils.LogDebug("AdColony", "Available views: " + ad.getAvailableViews());
		}
	}
    
 	/**
 	 * CBPlace must be non-null. "GameStart" maps to "Game Screen", "GameOver" to "Game Over", and
 	 * any other value to "Default".
 	 */
 	public void showInterstitialAD(String CBPlace,boolean CBOnly) {
 		if(!mIsNoAds){
 			String location = "Default";
 			
 			if(CBPlace.equals("GameStart")){
 				location = "Game Screen";
 			} else if(CBPlace.equals("GameOver")){
 				location = "Game Over";
 			}
 	
 			// A cached Chartboost ad wins. Otherwise one is cached for next time and, when CBOnly
 			// is false, a loaded AdMob interstitial is shown instead. For example,
 			// showInterstitialAD("GameOver", false) with nothing cached at "Game Over" caches that
 			// location, then shows AdMob if its ad has finished loading, else nothing.
 			if (Chartboost.hasInterstitial(location)) {
 				MJackUtils.LogDebug("ChartBoost", "Showing Interstitial at, " + location);
 				Chartboost.showInterstitial(location);
 			} else {	
 				MJackUtils.LogDebug("ChartBoost", "Caching Interstitial for, " + location);
 				Chartboost.cacheInterstitial(location);
 				if(!CBOnly){
	 	 			if(interstitial.isLoaded()) {
	 	 				MJackUtils.LogDebug("AdMob", "Loading AdMode Interstitial");
	 	 		        interstitial.show();
	 	 		    }
 				}
 			}
 		}
 	}
 	
 	private static boolean isScoreResultValid(Leaderboards.LoadPlayerScoreResult scoreResult) {
 		// The short-circuit order means the null test runs before getStatus is called. Because the
 		// score is checked last, a true result also guarantees that getScore() is non-null.
 		return !(scoreResult == null || scoreResult.getStatus().getStatusCode() != GamesStatusCodes.STATUS_OK || scoreResult.getScore() == null);
 	}
 	
	public long getScore(String leaderboardID) {
		// The load is asynchronous and its callback writes mScore, so the value returned below is
		// whatever mScore held when that line runs, which may come from an earlier call.
		Games.Leaderboards.loadCurrentPlayerLeaderboardScore(getApiClient(), leaderboardID,
                LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                    @Override
                    public void onResult(final Leaderboards.LoadPlayerScoreResult scoreResult) {
                        if (isScoreResultValid(scoreResult)) {
                            mScore = scoreResult.getScore().getRawScore();
                            MJackUtils.LogDebug("MJack", "Score is " + mScore);
                        } else {                        	
                        	// A null, non-OK or scoreless result overwrites mScore with a fixed
                        	// fallback value instead of keeping the previous one.
                        	mScore = 343334L;
                        }                       
                    }
                });
		MJackUtils.LogDebug("MJack", "Score returning as " + mScore);
		return mScore;
	}
	
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
	    super.onActivityResult(requestCode, responseCode, intent);
	}
	
	/**
	 * Thin pass-throughs to the inherited saved-game methods getMySGData and updateSnapshot.
	 */
	public List<String> getSGData(){
		return getMySGData();
	}
	
	public void updateSGData(){
		updateSnapshot();
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// Chartboost and Analytics hear of the start after the superclass has handled it; onStop
		// reverses this, reporting the stop before super.onStop.
		Chartboost.onStart(this);
		// Google Analytics
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		AdColony.resume(this);
		Chartboost.onResume(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		AdColony.pause();
		Chartboost.onPause(this);
	}
	
	@Override
	public void onStop(){
		Chartboost.onStop(this);
		
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		
		super.onStop();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		Chartboost.onDestroy(this);
		// Unregisters the listeners added in _init, so AdColony stops calling into this destroyed
		// activity.
		AdColony.removeV4VCListener(this);
		AdColony.removeAdAvailabilityListener(this);
	}
	
	 @Override
	 public void onBackPressed() {
		 // If an interstitial is on screen, close it.
	     if (Chartboost.onBackPressed()) 
	         return;
	     else
	         super.onBackPressed();
	 }
}
