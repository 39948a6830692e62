/*
 * Bridges named calls from native game code to the running activity. The constructor registers
 * handlers with the NDKGlue singleton. Each handler reads its arguments from the params JSON and
 * then either fills retParams before returning or posts the work to the UI thread and returns with
 * retParams empty. The static fields context and app, set by configure, are read on every call, so
 * configure must run before any call arrives. The static game-services helpers check sign-in on
 * the UI thread, then either call the Games API or show a localized complaint with its
 * placeholders filled in.
 */
package com.mivato.utils;

import android.content.Context;

import com.google.android.gms.games.Games;
import com.mivato.MJack.MJackUtils;
import com.mivato.MJack.NDKGlue;
import com.mivato.MJack.data.KeyValueStorage;
import com.mivato.monsterjack.R;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NativeUtils {
	
	/**
	 * Request codes for the game-services screens; they lie outside the 9001–9007 codes of
	 * MJackBaseActivity.
	 */
	private static final int REQUEST_ACHIEVEMENTS = 10000;
	private static final int REQUEST_LEADERBOARDS = 10001;
	private static final int REQUEST_LEADERBOARD = 10002;
    /**
     * context and app hold the same object, both set in configure and null until then.
     */
    private static Context context = null;
    private static MJackActivity app = null;
    private static NativeUtils instance = null;

    private final String STORE_TAG = "MonsterStore";
    private final String NATIVE_TAG = "MonsterNative";
    
    /**
     * Building the instance is what registers the handlers, so no handler exists until the first
     * call here.
     */
    public static NativeUtils getInstance() {
        if (instance == null) {
        	instance = new NativeUtils();
        }
        return instance;
    }
    
    /**
     * Handlers look up app when they run, not here, so construction may come before configure, but
     * a call that arrives before configure hits a null app and throws NullPointerException.
     */
    public NativeUtils(){
    	NDKGlue ndkGlue = NDKGlue.getInstance();
        ndkGlue.registerCallHandler(STORE_TAG, "buyMarketItem", new NDKGlue.CallHandler() {
            @Override
            public void handle(JSONObject params,
                    JSONObject retParams) throws Exception {

                final String sku_id = params.getString("skuID");
                // The purchase is only posted, so the handler returns before it starts and nothing
                // about its outcome goes into retParams.
                app.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        app.buyMarketItem(sku_id);
                    }
                });

            }
        });
        ndkGlue.registerCallHandler(STORE_TAG, "getItemPrice", new NDKGlue.CallHandler() {
            @Override
            public void handle(JSONObject params,
                    JSONObject retParams) throws Exception {
                
            	// Copies the price list under the short keys the native side expects; no-ads is
            	// looked up by K_ST_NOADS ("noAds") and the rest by literal keys, for example the
            	// "doubleCoins" entry comes back as "dCoins".
            	Map<String, String> skuDet = app.getPriceList();
            	retParams.put("noAds", skuDet.get(MJackBaseActivity.K_ST_NOADS));
            	retParams.put("noHit", skuDet.get("noHit"));
            	retParams.put("dCoins", skuDet.get("doubleCoins"));
            	retParams.put("heart01", skuDet.get("heart01"));
            	retParams.put("heart02", skuDet.get("heart02"));
            	retParams.put("coin001", skuDet.get("coin001"));
            	retParams.put("coin002", skuDet.get("coin002"));
            	retParams.put("coin003", skuDet.get("coin003"));
            }
        });
        // Uses the registration form without a tag, unlike the two store handlers above.
        ndkGlue.registerCallHandler("isSignedIn",new NDKGlue.CallHandler() {
            @Override
            public void handle(JSONObject params,
                    JSONObject retParams) throws Exception {
            	boolean result = app.getSignedIn();
            	retParams.put("return", result);
            };
        });
        ndkGlue.registerCallHandler("gameServicesSignIn",new NDKGlue.CallHandler() {
            @Override
            public void handle(JSONObject params,
                    JSONObject retParams) throws Exception {
            	// Returns at once, because gameServicesSignIn only posts the sign-in to the UI
            	// thread.
            	gameServicesSignIn();
            };
        });
        ndkGlue.registerCallHandler("gameServicesSignOut",new NDKGlue.CallHandler() {
            @Override
            public void handle(JSONObject params,
                    JSONObject retParams) throws Exception {
            	gameServicesSignOut();
            };
        });
        ndkGlue.registerCallHandler("submitScore",new NDKGlue.CallHandler() {
            @Override
            public void handle(JSONObject params,
                    JSONObject retParams) throws Exception {
            	// The int score widens to long for submitScore; a missing or non-integer value
            	// makes getInt throw, and the exception leaves handle.
            	submitScore(params.getString("leaderboardID"),params.getInt("score"));
            };
        });
        
        ndkGlue.registerCallHandler("getScore",new NDKGlue.CallHandler() {
            @Override
            public void handle(JSONObject params,
                    JSONObject retParams) throws Exception {
            	// Runs on the calling thread so that the long result can be placed under "return"
            	// before the handler returns.
            	long score = app.getScore(params.getString("leaderboardID"));
            	retParams.put("return", score);
            };
        });
        
        ndkGlue.registerCallHandler("getVersionCode",new NDKGlue.CallHandler() {
            @Override
            public void handle(JSONObject params,
                    JSONObject retParams) throws Exception {
            	// A failing getPackageInfo lookup throws out of handle instead of returning a
            	// value.
            	retParams.put("return",
						app.getPackageManager().getPackageInfo(
								app.getPackageName(), 0).versionCode);
            };
        });


        ndkGlue.registerCallHandler("showInterstitialAD",new NDKGlue.CallHandler() {
            @Override
            public void handle(JSONObject params,
                    JSONObject retParams) throws Exception {
                // Both arguments are required; the getters throw if either is missing or has the
                // wrong type.
                final String cb_place = params.getString("cb_place");
                final boolean cb_only = params.getBoolean("cb_only");
                app.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        app.showInterstitialAD(cb_place,cb_only);
                    }
                });

            };
        });

        ndkGlue.registerCallHandler("adZoneStatus",new NDKGlue.CallHandler() {
            @Override
            public void handle(JSONObject params,
                    JSONObject retParams) throws Exception {
                String zone_id = params.getString("zone_id");
                // Zone status here, and the video count in the next handler, are read on the
                // calling thread so they can go straight into retParams.
                String state = app.getAdColonyZoneStatus(zone_id);
                retParams.put("return",state);
            };
        });

        ndkGlue.registerCallHandler("availableAdcolonyV4VC",new NDKGlue.CallHandler() {
            @Override
            public void handle(JSONObject params,
                    JSONObject retParams) throws Exception {
                String zone_id = params.getString("zone_id");
                int vidsNum = app.availableV4VC(zone_id);
                retParams.put("return",vidsNum);
            };
        });


        ndkGlue.registerCallHandler("showAdcolony",new NDKGlue.CallHandler() {
            @Override
            public void handle(JSONObject params,
                    JSONObject retParams) throws Exception {
                final  String zone_id = params.getString("zone_id");
                app.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        app.showAdColony(zone_id);
                    }
                });
            };
        });

        ndkGlue.registerCallHandler("showAdcolonyV4VC",new NDKGlue.CallHandler() {
            @Override
            public void handle(JSONObject params,
                    JSONObject retParams) throws Exception {
                final  String zone_id = params.getString("zone_id");
                app.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        app.showAdColonyV4VC(zone_id);
                    }
                });
            };
        });

        ndkGlue.registerCallHandler("keepScreenOn",new NDKGlue.CallHandler() {
            @Override
            public void handle(JSONObject params,
                    JSONObject retParams) throws Exception {
                // "value" must be a boolean: true calls keepScreenOn, false calls
                // stopKeepingScreenOn.
                boolean keepOn =  params.getBoolean("value");
                if(keepOn) {
                    app.keepScreenOn();
                } else {
                    app.stopKeepingScreenOn();
                }
            };
        });

        ndkGlue.registerCallHandler("killApp", new NDKGlue.CallHandler() {
            @Override
            public void handle(JSONObject params, JSONObject retParams) throws Exception {
                app.killApp();
            }
        });

        ndkGlue.registerCallHandler("setSavedGameData", new NDKGlue.CallHandler() {
            @Override
            public void handle(JSONObject params, JSONObject retParams) throws Exception {
                // -1 marks an unknown key. The three checks compare against distinct strings, so
                // at most one matches. For example, "CURRENCY_HEART_BALANCE" sets key to 2 and the
                // value is stored at position 2, while "SG_DEFAULT_LOADED" leaves -1, so only the
                // error is logged.
                int key = -1;
                MJackUtils.LogDebug("Got Key: " + params.getString("key"));

                if (params.getString("key").equals(MJackBaseActivity.K_ST_NOADS)) {
                    key = MJackBaseActivity.K_TAG_NOADS;
                }
                if (params.getString("key").equals(MJackBaseActivity.K_ST_GEMS)) {
                    key = MJackBaseActivity.K_TAG_GEMS;
                }
                if (params.getString("key").equals(MJackBaseActivity.K_ST_HEARTS)) {
                    key = MJackBaseActivity.K_TAG_HEARTS;
                }
                if (key < 0) {
                    MJackUtils.LogDebug("Got Key error on Set Data");
                } else {
                    app.setSavedGameData(key, params.getString("value"));
                }
            }
        });

        ndkGlue.registerCallHandler("getSavedGameData", new NDKGlue.CallHandler() {
            @Override
            public void handle(JSONObject params, JSONObject retParams) throws Exception {
                // List positions follow K_TAG_NOADS, K_TAG_GEMS and K_TAG_HEARTS.
                List<String> list = app.getSGData();

                // fall back to local storage when the saved game holds no full data set
                if (list.size() < 4) {
                    retParams.put("NOADS", KeyValueStorage.getValue(MJackBaseActivity.K_ST_NOADS));
                    retParams.put("GEMS", KeyValueStorage.getValue(MJackBaseActivity.K_ST_GEMS));
                    retParams.put("HEARTS", KeyValueStorage.getValue(MJackBaseActivity.K_ST_HEARTS));
                    // loadedFromSG tells the native side which source the three values came from.
                    retParams.put("loadedFromSG", false);
                } else {
                    // Four or more entries are needed, but only positions 0, 1 and 2 are read; a
                    // list of three takes the local-storage branch.
                    retParams.put("NOADS", list.get(MJackBaseActivity.K_TAG_NOADS));
                    retParams.put("GEMS", list.get(MJackBaseActivity.K_TAG_GEMS));
                    retParams.put("HEARTS", list.get(MJackBaseActivity.K_TAG_HEARTS));
                    retParams.put("loadedFromSG", true);
                }
            }
        });

        ndkGlue.registerCallHandler("updateSGData", new NDKGlue.CallHandler() {
            @Override
            public void handle(JSONObject params, JSONObject retParams) throws Exception {
                app.updateSGData();
            }
        });
    }

    public void init(){
    	
    }
    
    /**
     * The cast throws ClassCastException for a Context that is not an MJackActivity, after context
     * has already been set, which leaves app at its old value. RTMPBridge receives the same
     * context.
     */
    public static void configure(Context ctx){
        context = ctx;
        app = (MJackActivity) context;
        
        
        RTMPBridge.configure(context);

    }
    
    /**
     * Reads app on the calling thread; the helpers below call it inside their runnables, so each
     * check reflects the state at the moment the posted work runs.
     */
    public static boolean isSignedIn(){
		return app.getSignedIn();
    }
    
    public static void gameServicesSignIn(){
    	// The guard skips a second sign-in when already signed in; sign-out mirrors it by acting
    	// only when signed in.
    	app.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(!isSignedIn()){
					app.signInGooglePlay();
				}
			}
		});
    }
    
    public static void gameServicesSignOut(){
    	app.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(isSignedIn()){
					app.signOutGooglePlay();
				}
			}
		});
    }
    
    /**
     * When signed out, nothing is submitted or kept for later. The template's placeholders are
     * filled instead: a score of 1200 on board "lb" turns "{score}" into "1200" and
     * "{leaderboardID}" into "lb".
     */
    public static void submitScore(final String leaderboardID, final long score){
    	app.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(isSignedIn()){
					Games.Leaderboards.submitScore(app.getCustomApiClient(), leaderboardID, score);
				} else {

					String message = context.getResources().getString(R.string.fail_submit_score_leaderboard);
					message = message.replace("{score}", ""+score);
					message = message.replace("{leaderboardID}", leaderboardID);
					
					app.complain(message);
				}
			}
		});
    }
    
    /**
     * Same check-then-act pattern as submitScore, with only the achievement id put into the
     * message.
     */
    public static void unlockAchievement(final String achievementID){
    	
    	app.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(isSignedIn()){
					Games.Achievements.unlock(app.getCustomApiClient(), achievementID);
				} else {

					String message = context.getResources().getString(R.string.fail_unlock_achievement);
					message = message.replace("{achievementID}", achievementID);
					
					app.complain(message);
				}
			}
		});
    }
    
    /**
     * numSteps is passed to increment as is and also filled into the "{numSteps}" placeholder of
     * the failure message.
     */
    public static void incrementAchievement(final String achievementID,final int numSteps){
    	app.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(isSignedIn()){
					Games.Achievements.increment(app.getCustomApiClient(), achievementID, numSteps);
				} else {
					
					String message = context.getResources().getString(R.string.fail_increment_achievement);
					message = message.replace("{achievementID}", achievementID);
					message = message.replace("{numSteps}", ""+numSteps);
					
					app.complain(message);
					
				}
			}
		});
    }
    
    /**
     * When signed out, this starts sign-in and complains in the same step; the achievements screen
     * does not open once sign-in finishes, so the caller has to ask again.
     */
    public static void showAchievements(){
    	app.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(isSignedIn()){
					app.startActivityForResult(Games.Achievements.getAchievementsIntent(app.getCustomApiClient()), REQUEST_ACHIEVEMENTS);
				} else {
					NativeUtils.gameServicesSignIn();
					
					String message = context.getResources().getString(R.string.fail_show_achievements);
					app.complain(message);
				}
			}
		});
    }
    
    public static void showLeaderboards(){
    	app.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(isSignedIn()){
					app.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(app.getCustomApiClient()), REQUEST_LEADERBOARDS);
				} else {
					NativeUtils.gameServicesSignIn();

					String message = context.getResources().getString(R.string.fail_show_leaderboards);
					app.complain(message);
				}
			}
		});
    }
    
    /**
     * Opens a single board by id, and has the same sign-in fallback as showLeaderboards.
     */
    public static void showLeaderboard(final String leaderboardID){
    	app.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(isSignedIn()){
					app.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(app.getCustomApiClient(), leaderboardID), REQUEST_LEADERBOARD);
				} else {
					NativeUtils.gameServicesSignIn();

					String message = context.getResources().getString(R.string.fail_show_leaderboard);
                    message = message.replace("{leaderboardID}", leaderboardID);
					app.complain(message);
					
				}
			}
		});
    }
    
    public static void rateApp() {
    	app.runOnUiThread(new Runnable() {
			
    		@Override
    		public void run() {
    			// The dialog is built with the stored context, on the UI thread.
    			MJackAppRate.showRateDialogNow(context);
    		}
    	});
    }


	public static void sendAnalytics(final String screen) {
	    	app.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The screen name is forwarded unchanged to the activity's analytics method.
					app.sendAnalyticData(screen);
				}
			});
	}

    /**
     * Has no Java body and is resolved from native code loaded into the process; a call made
     * before that code is loaded throws UnsatisfiedLinkError.
     */
    public static native void notifyInCloudLoad();

    public static native void notifyInCloudSavingOrUpdate();

}
