/*
 * Lets native code call into the game activity by name. init registers each handler with the
 * NDKGlue singleton under one tag. Each handler reads its arguments from params, calls a method on
 * the stored activity, and writes any answer into retParams. configure must run before any handler
 * fires, because every handler reads the static app field when it is called. Some handlers post
 * their work with runOnUiThread and return before it runs; the others call the activity directly
 * on the calling thread.
 */
package com.mivato.utils;

import android.content.Context;

import com.mivato.MJack.NDKGlue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RTMPBridge {
	private static String NDK_TAG = "MonsterRTBridge";
	
	private static Context context=null;
	private static MJackActivity app=null;
	
	private static RTMPBridge INSTANCE = null;
	
	/**
	 * The first call creates the shared instance inside a lock on the class, and later calls
	 * return that same object.
	 */
	public static RTMPBridge getInstance() {
		if(INSTANCE == null) {
			synchronized(RTMPBridge.class) {
				if(INSTANCE == null) {
					INSTANCE = new RTMPBridge();
				}
			}
		}
		return INSTANCE;
	}
	
	/**
	 * The cast throws ClassCastException unless the Context is an MJackActivity. Calling this
	 * again swaps the activity for every registered handler, because handlers read app only when
	 * they run.
	 */
	public static void configure(Context context) {
		RTMPBridge.context = context;
		app = (MJackActivity) RTMPBridge.context;
	}
	
	public void init() {
		NDKGlue ndkGlue = NDKGlue.getInstance();
		
		// Each registration pairs NDK_TAG with a call name, and the handlers below all follow the
		// same params-in, retParams-out pattern.
		ndkGlue.registerCallHandler(NDK_TAG, "getMyRealTimeId", new NDKGlue.CallHandler() {
			@Override
			public void handle(JSONObject params, JSONObject retParams) throws Exception {
				String myId = app.getMyRealTimeID();
				retParams.put("myrealTimeId", myId);
			}
		});
		
		ndkGlue.registerCallHandler(NDK_TAG, "setScene", new NDKGlue.CallHandler() {
			@Override
			public void handle(JSONObject params, JSONObject retParams) throws Exception {
				// getInt throws JSONException when "scene" is absent, and handle lets that
				// exception escape to its caller.
				int scene = params.getInt("scene");
				app.setCurrentScene(scene);
			}
		});
		
		ndkGlue.registerCallHandler(NDK_TAG, "showInvites", new NDKGlue.CallHandler() {
			@Override
			public void handle(JSONObject params, JSONObject retParams) throws Exception {
				// Because the UI work is only posted, handle returns with retParams still empty,
				// and the caller cannot see whether seeInvitations has run.
				app.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						app.seeInvitations();
					}
				});
			}
		});
		
		ndkGlue.registerCallHandler(NDK_TAG, "inviteFriends", new NDKGlue.CallHandler() {
			@Override
			public void handle(JSONObject params, JSONObject retParams) throws Exception {
				app.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						app.invitePlayers();
					}
				});
			}
		});
		
		ndkGlue.registerCallHandler(NDK_TAG, "hasInvitation", new NDKGlue.CallHandler() {
			@Override
			public void handle(JSONObject params, JSONObject retParams) throws Exception {
				app.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						app.checkInvitations();
					}
				});
			}
		});
		
		ndkGlue.registerCallHandler(NDK_TAG, "resetRTVars", new NDKGlue.CallHandler() {
			@Override
			public void handle(JSONObject params, JSONObject retParams) throws Exception {
				app.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						app.resetRTVars();
					}
				});
			}
		});
		
		ndkGlue.registerCallHandler(NDK_TAG, "startQuickGame", new NDKGlue.CallHandler() {
			@Override
			public void handle(JSONObject params, JSONObject retParams) throws Exception {
				app.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						app.startQuickGame();
					}
				});
			}
		});
		
		ndkGlue.registerCallHandler(NDK_TAG, "gameOver", new NDKGlue.CallHandler() {
			@Override
			public void handle(JSONObject params, JSONObject retParams) throws Exception {
				// Unlike the posted handlers around it, endGame runs synchronously on whatever
				// thread dispatched the call.
				app.endGame();
			}
		});
		
		ndkGlue.registerCallHandler(NDK_TAG, "sendStageData", new NDKGlue.CallHandler() {
			@Override
			public void handle(JSONObject params, JSONObject retParams) throws Exception {
				String mainID = params.getString("mainID");
				String subID = params.getString("subID");
				
				boolean pass = app.sendStageData(mainID,subID); 
				
				retParams.put("result", pass);
			}
		});
		
		ndkGlue.registerCallHandler(NDK_TAG, "sendData", new NDKGlue.CallHandler() {
			@Override
			public void handle(JSONObject params, JSONObject retParams) throws Exception {
				// The flag picks between two payloads: a map of single bytes for player input, or
				// a map of strings for score details.
				boolean isGameData = params.getBoolean("isGameData");
				
				if(!isGameData){
					Map<String,Byte> data = new HashMap<String,Byte>();
					// Only the first character of fScore is kept, narrowed to a byte; "7" becomes
					// 55, and characters above 127 wrap negative.
					data.put("finalScore",(byte)params.getString("fScore").charAt(0));
					// The byte cast keeps the low 8 bits of each int, so 300 becomes 44 and 200
					// becomes -56.
					data.put("up",(byte)params.getInt("up"));
					data.put("down",(byte)params.getInt("down"));
					data.put("right",(byte)params.getInt("right"));
					data.put("left",(byte)params.getInt("left"));
					data.put("dash",(byte)params.getInt("dash"));
					app.broadcastGamePlay(data);
				}
				else{
					// In this branch, fScore is passed through as the whole string rather than
					// truncated to one character.
					Map<String,String> data = new HashMap<String,String>();
					data.put("finalScore",params.getString("fScore"));
					data.put("score",params.getString("score"));
					data.put("distance",params.getString("distance"));
					app.broadcastGameDets(data);
				}
			}
		});
		
		ndkGlue.registerCallHandler(NDK_TAG, "getRTPlayers", new NDKGlue.CallHandler() {
			@Override
			public void handle(JSONObject params, JSONObject retParams) throws Exception {
				// The getPids flag goes straight to getRTParticipants, which decides the shape of
				// the returned array.
				boolean pids = params.getBoolean("getPids");
				JSONArray players = app.getRTParticipants(pids);
				retParams.put("players", players);
			}
		});
		
		ndkGlue.registerCallHandler(NDK_TAG, "isRTMPFinished", new NDKGlue.CallHandler() {
			@Override
			public void handle(JSONObject params, JSONObject retParams) throws Exception {
				boolean ret = app.haveAllPlayersFinished();
				retParams.put("result", ret);
			}
		});
		
		ndkGlue.registerCallHandler(NDK_TAG, "getRTFinished", new NDKGlue.CallHandler() {
			@Override
			public void handle(JSONObject params, JSONObject retParams) throws Exception {
				JSONArray players = app.getRTFinishedParticipants();
				retParams.put("players", players);
			}
		});
		
		ndkGlue.registerCallHandler(NDK_TAG, "getRTPlayerDets", new NDKGlue.CallHandler() {
			@Override
			public void handle(JSONObject params, JSONObject retParams) throws Exception {
				JSONObject dets = app.getRTParticipantDets();
				retParams.put("dets", dets);
			}
		});
		
		ndkGlue.registerCallHandler(NDK_TAG, "getRTStageDets", new NDKGlue.CallHandler() {
			@Override
			public void handle(JSONObject params, JSONObject retParams) throws Exception {
				JSONObject dets = app.getRTStageDets();
				// The answer goes under "result", not "dets" as in getRTPlayerDets, so callers
				// must read the key that matches each call.
				retParams.put("result", dets);
			}
		});
	}
}
