package com.mivato.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.mivato.MJack.MJackUtils;
import com.mivato.monsterjack.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MJackGameUtils
		extends UtilActivity
		implements RealTimeMessageReceivedListener, 
		RealTimeMultiplayer.ReliableMessageSentCallback, RoomStatusUpdateListener, RoomUpdateListener, OnInvitationReceivedListener 
{	
    /**
     * Created lazily by getInstance and kept for the process lifetime; stays null until that first
     * call.
     */
    private static MJackGameUtils INSTANCE = null;
    
	private GoogleApiClient mGoogleApiClient = null;

    // Tag for the logs.
    final static String TAG = "MJack-RTMP";

    // Room variables.
    Room mRoom;
    String mRoomId = null;
    
    //Stage Details.
    int mainStageID;
    int subStageID;
    String stageDetsSender = null;
    
    // Game Inviter.
    Participant gameInviter = null;
    
    // My participant ID in the currently active game.
    String mMyId = null;

    // If non-null, this is the id of the invitation we received via the
    // invitation listener.
    String mIncomingInvitationId = null;

    // Set of finished Participants.
    Set<String> mFinishedParticipants = new HashSet<String>();
    
    // List of Participants.
    ArrayList<Participant> mParticipants = null;
    
    // Set Players Uri.
    Map<String, Uri> mParticipantsUri = new HashMap<String, Uri>();

    // Set Players Current Message.
    Map<String, String> mPlayersMessage = new HashMap<String, String>();
    
    // Set of Participant Names.
    Map<String, String> mParticipantsName = new HashMap<String, String>();
    
    // Game Data.
    Map<String, List<Integer>> mParticipantGameDets = new HashMap<String, List<Integer>>();
    
    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static MJackGameUtils getInstance() {
		if (INSTANCE == null) {
			synchronized (MJackGameUtils.class) {
				if (INSTANCE == null) {
					INSTANCE = new MJackGameUtils();
				}
			}
		}
		return INSTANCE;
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Set the requested clients.
    	setRequestedClients(M_REQUEST_CLIENTS);
        super.onCreate(savedInstanceState);    
        mGoogleApiClient = getApiClient();
        INSTANCE = this;
    }
    
    public String getMyRealTimeID() {
    	// Before onConnectedToRoom sets mMyId, and after leaveRoom clears it, callers get this
    	// fixed placeholder instead of null.
    	return mMyId!=null?mMyId:"monster_jack";
    }
    
    public void checkInvitations() {
    	if(getInvitation() != null) {
    		mIncomingInvitationId = getInvitation().getInvitationId();
    		showInvitePopup(getInvitation());
    	}
    }
    
    public JSONArray getRTFinishedParticipants() {
		JSONArray finishedPlayers = new JSONArray();
		if(mFinishedParticipants!= null && !mFinishedParticipants.isEmpty()) {
			for(String player: mFinishedParticipants) {
				finishedPlayers.put(player);
			}
		} else {
			MJackUtils.LogDebug("mParticipantsName is empty!");
		}
		return finishedPlayers;
	}
	
	/**
	 * The local player always comes first, followed by the other participants in map iteration
	 * order. With pids true the entries are participant IDs, otherwise display names.
	 */
	public JSONArray getRTParticipants(boolean pids) {
		JSONArray players = new JSONArray();
		if(mParticipantsName!= null && !mParticipantsName.isEmpty()) {
			players.put(pids?mMyId:mParticipantsName.get(mMyId));
			for(String pid : mParticipantsName.keySet()){
				if(!pid.equals(mMyId)) {
					players.put(pids?pid:mParticipantsName.get(pid));
				}
			}
		} else {
			MJackUtils.LogDebug("mParticipantsName is empty!");
		}
		return players;
	}
	
	public JSONObject getRTParticipantDets() {
		JSONObject dets = new JSONObject();
		if(mParticipantGameDets!= null && !mParticipantGameDets.isEmpty()) {
			// Iterates the names map, not the score map, so each entry pairs a score (index 0)
			// with a distance (index 1) and a display name.
			for(String pid : mParticipantsName.keySet()){
				try {
					JSONObject det = new JSONObject();
					List<Integer> list = mParticipantGameDets.get(pid);
					det.put("Score", list.get(0));
					det.put("Distance", list.get(1));
					det.put("Name", mParticipantsName.get(pid));
					dets.put(pid, det);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			MJackUtils.LogDebug("Participant Game Data is NULL");
		}
		return dets;
	}
	
	public JSONObject getRTStageDets() {
		JSONObject dets = new JSONObject();
		try {
			dets.put("type", RI_RTMSG_GAMESTART);
			dets.put("mainStageID", mainStageID);
			dets.put("subStageID", subStageID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dets;
	}
	
    // FUNCTIONS TO FACILITATE RTMP
    public void invitePlayers() {
    	MJackUtils.LogDebug(TAG, "Invite Players");
        if (!isSignedIn()) {
            String message = getResources().getString(R.string.gamehelper_must_sign_in);
            complain(message);
            return;
        }
        showWaitDialog(true);
        // Lets the user pick 1 to 3 opponents, giving rooms of 2 to 4 players.
        Intent i = Games.RealTimeMultiplayer.getSelectOpponentsIntent(mGoogleApiClient, 1, 3);
        startActivityForResult(i, RC_SELECT_PLAYERS);
	}
	
	public void seeInvitations() {
		MJackUtils.LogDebug(TAG, "Show Invitations");
		if (!isSignedIn()) {
			String message = getResources().getString(R.string.gamehelper_must_sign_in);
		    complain(message);
		    return;
	    }
		showWaitDelay(1500);
		Intent i = Games.Invitations.getInvitationInboxIntent(mGoogleApiClient);
		startActivityForResult(i, RC_INVITATION_INBOX);
	}
	
	void showWaitingRoom(Room room) {
		MJackUtils.LogDebug(TAG, "Show Waiting Room");
		if(!isSignedIn()) {
			String message = getResources().getString(R.string.gamehelper_must_sign_in);
			complain(message);
			return;
		}
		showWaitDialog(true);
		// With Integer.MAX_VALUE as the minimum, the waiting room never ends on its own at a
		// partial player count.
		Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(mGoogleApiClient, room, Integer.MAX_VALUE);
		startActivityForResult(i, RC_WAITING_ROOM);
	}
	
	void startQuickGame() {
		MJackUtils.LogDebug(TAG, "Start Quick game now");
        if (!isSignedIn()) {
            String message = getResources().getString(R.string.gamehelper_must_sign_in);
            complain(message);
            return;
        }
        final int opponents = 1;
        // Auto-match with exactly one opponent and no exclusive role mask.
        Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(opponents, opponents, 0L);

        RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this);
        rtmConfigBuilder.setMessageReceivedListener(this);
        rtmConfigBuilder.setRoomStatusUpdateListener(this);
        rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);

        showWaitDialog(true);
        
        resetGameVars();
        Games.RealTimeMultiplayer.create(mGoogleApiClient, rtmConfigBuilder.build());
    }
		
	@Override
    public void onSignInFailed() {
		super.onSignInFailed();
		if(mCScene != K_TAG_GAMEPLAY) {
			try {
				JSONObject mssg = new JSONObject();
				mssg.put("SignedIn", false );
				callFunction(K_UPDATESIGNEDIN, mssg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    }
    
    @Override
    public void onSignInSucceeded() {
    	super.onSignInSucceeded();
    	if(mCScene != K_TAG_GAMEPLAY) {
    		try {
				JSONObject mssg = new JSONObject();
				mssg.put("SignedIn", true );
				callFunction(K_UPDATESIGNEDIN, mssg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	// Invitations can only be delivered once sign-in has succeeded, so the listener is
    	// registered here rather than in onCreate.
    	setInvitationListener(mGoogleApiClient);
    }
	
    // Handles the responses to the Intents started by this activity.
	@Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		// Every result closes the wait dialog; each case below handles its own non-OK codes, and
		// every result goes on to the parent activity.
		showWaitDialog(false);
        switch (requestCode) {
	        case RC_SELECT_PLAYERS:
	            // We got the result from the "select players" UI -- ready to create the room.
	            handleSelectPlayersResult(responseCode, intent);
	            break;
	        case RC_INVITATION_INBOX:
	            // We got the result from the "invitation inbox" UI -- ready to join the room.
	            handleInvitationInboxResult(responseCode, intent);
	            break;
	        case RC_WAITING_ROOM:
	        	// We got the result from the "waiting room" UI.
	        	if (responseCode == Activity.RESULT_OK) {
		          // Start the game!
		          MJackUtils.LogDebug(TAG, "Starting RTMP game..!");
		          startGame();
	        	} else if (responseCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
	        		// Player wants to leave the room.
	        		MJackUtils.LogDebug(TAG, "Left room..!");
	        		leaveRoom();
	        	} else if (responseCode == Activity.RESULT_CANCELED) {
	        		// Dialog was canceled.
	        		MJackUtils.LogDebug(TAG, "Canceled Room..!");
	        		leaveRoom();
	        	}
	        	break;
        }
        super.onActivityResult(requestCode, responseCode, intent);
    }
    
	public void leaveRoom() {
    	// Room state is cleared only when there is a room to leave. The wait dialog is closed
    	// either way.
    	if(mRoomId != null) {
	    	MJackUtils.LogDebug(TAG, "Leaving Room..!");
	        Games.RealTimeMultiplayer.leave(mGoogleApiClient, this, mRoomId);
	        mRoom = null;
	        mRoomId = null;
	        gameInviter = null;
	        mMyId = null;
	        stageDetsSender = null;
	        mIncomingInvitationId = null;
	        showWaitDialog(true);
    	}
    	MJackUtils.LogDebug(TAG, "Left Room..!");
    	showWaitDialog(false);
    }
    
    /**
     * Called when the currently-connected room has left (for any reason, including disconnection).
     * 
     * @param statusCode The status code indicating why the room was left.
     * @param roomId The ID of the room that was left.
     */
    @Override
    public void onLeftRoom(int statusCode, String roomId) {
    	showWaitDialog(false);
    }
    
    /**
     * Returns whether enough players are connected to the room to start the game.
     * @return True if we should start the game, false otherwise.
     */
    private boolean shouldStartGame(Room room) {
    	// Must run before counting, because it wipes the name and score maps and rebuilds them
    	// with zeroed scores for the new game.
    	updateBasicDets(room);
    	int connectedPlayers = 0;
        for (Participant p : room.getParticipants()) {
            if (p.isConnectedToRoom()) ++connectedPlayers;
        }
        // The local player counts too, so one connected opponent is enough.
        return (connectedPlayers >= MIN_PLAYERS);
    }
    
    /**
     * Called when we have sent an invitation to someone and they have declined it.
     *
     * @param room The room for which the invitation was declined.
     * @param peers IDs of the players who declined.
     */
    @Override
    public void onPeerDeclined(Room room, List<String> peers) {
    	updateRoom(room);
    }

    /**
     * Called when we have sent an invitation to a new person in the room.
     *
     * @param peers IDs of the newly invited players.
     */
    @Override
    public void onPeerInvitedToRoom(Room room, List<String> peers) {
    	updateRoom(room);
    }

    /**
     * Called when a P2P connection has been lost between the local player and a participant.
     * This doesn't mean that the participant has left the room.
     *
     * @param participant The ID of the participant whose connection was lost.
     */
    @Override
    public void onP2PDisconnected(String participant) {
    }
    
    /**
     * Called when a P2P connection has been established between the local player and a participant.
     *
     * @param participant The ID of the participant with whom a connection was established.
     */
    @Override
    public void onP2PConnected(String participant) {
    }
    
    @Override
    public void onPeerJoined(Room room, List<String> peers) {
    	updateRoom(room);
    }
    
    @Override
    public void onPeerLeft(Room room, List<String> peers) {
    	updateRoom(room);
    }
    
    @Override
    public void onPeersConnected(Room room, List<String> peers) {
    	updateRoom(room);
    }
    
    @Override
    public void onPeersDisconnected(Room room, List<String> peers) {
    	updateRoom(room);
    }
    
    /**
     * Refreshes the participant list from the room and ends multiplayer
     * when fewer than two participants remain.
     */
    void updateRoom(Room room) {
    	MJackUtils.LogDebug(TAG, "Update Room");
    	if (room != null) {
            mParticipants = room.getParticipants();
        }
    	if (mParticipants.size() < MIN_PLAYERS) {
            mMultiplayer=false;
        }
    }
    
    void updateBasicDets(Room room) {
    	mParticipantsName.clear();
    	mParticipantGameDets.clear();
    	if (gameInviter==null) {
        	gameInviter = room.getParticipant(room.getCreatorId());
        }
    	if (mParticipants == null) {
    		mParticipants = room.getParticipants();
    	}
        if (mParticipants != null) {
        	// Every participant is mapped to this one list instance. updatePlayerScore puts a
        	// fresh list for a pid rather than editing it, so one player's score never leaks into
        	// the others.
        	List<Integer> list = new ArrayList<Integer>();
        	list.add(0,0);
        	list.add(1,0);
            for (Participant p : mParticipants) {
            	mParticipantsName.put(p.getParticipantId(), p.getDisplayName());
            	mParticipantGameDets.put(p.getParticipantId(),list);
            }
        }
        // Throws if the room has no participant matching its creator ID, because gameInviter would
        // still be null here.
        MJackUtils.LogDebug("Current Game Inviter PID: "+gameInviter.getParticipantId());
        MJackUtils.LogDebug("Current Game Inviter: "+gameInviter.getDisplayName());
    }
    
    @Override
    public void onJoinedRoom(int statusCode, Room room) {
        if (statusCode == GamesStatusCodes.STATUS_OK) {
            showWaitingRoom(room);
        } 
    }
    
    @Override
    public void onRoomAutoMatching(Room room) {
        updateRoom(room);
    }
    
    @Override
    public void onConnectedToRoom(Room room) {
        MJackUtils.LogDebug(TAG, "Connected to Room.!");
        showWaitDialog(false);
    	// The room reference and its ID are replaced whenever they differ from what is stored, so
    	// later sends use the room this callback reports.
    	if(mRoom != room || mRoom == null) {
    		mRoom = room;
    	}
        if(mRoomId!=room.getRoomId()) {
        	mRoomId = room.getRoomId();
        }
        mParticipants=room.getParticipants();
        gameInviter = room.getParticipant(room.getCreatorId());
        // mMyId is what sendRTMessage and the broadcasts compare against to skip the local player.
        mMyId = room.getParticipantId(Games.Players.getCurrentPlayerId(mGoogleApiClient));
        MJackUtils.LogDebug(TAG, "Room ID: "+ mRoomId);
        MJackUtils.LogDebug(TAG, "My ID "+ mMyId);
        MJackUtils.LogDebug(TAG, "GameInviter "+ gameInviter.getParticipantId());
        MJackUtils.LogDebug(TAG, "<< CONNECTED TO ROOM>>");
    }
    
    @Override
    public void onRoomConnecting(Room room) {
        updateRoom(room);
    }
    
    @Override
    public void onRoomConnected(int statusCode, Room room) {
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            showWaitDialog(false);
        }
        showWaitDialog(false);
    }

    @Override
    public void onRoomCreated(int statusCode, Room room) {
    	MJackUtils.LogDebug(TAG, "Room created..!");
        if (statusCode != GamesStatusCodes.STATUS_OK) {
        	showWaitDialog(false);
            return;
        }
        mRoomId = room.getRoomId();
        showWaitingRoom(room);
    }
    
    /**
     * Cleans up the game state when we leave the room.
     */
    public void resetRTVars() {
    	MJackUtils.LogDebug("Resetting RTGameVars");
    	// Precondition: mParticipants must be non-null here, or clear() throws. It is then nulled
    	// so the next room repopulates it.
    	mParticipants.clear();
    	mParticipants = null;
    	mParticipantsUri.clear();
    	mPlayersMessage.clear();
    	mParticipantsName.clear();
    	mParticipantGameDets.clear();
    	mFinishedParticipants.clear();
    	mainStageID = -1;
    	subStageID = -1;
    	// Runs last, after the game state is cleared, so the room IDs are dropped together with
    	// it.
    	leaveRoom();
    	MJackUtils.LogDebug("Resetting Done");
    }
    
    void resetGameVars() {
    	mainStageID = -1;
    	subStageID = -1;
        mFinishedParticipants.clear();
    }

    public void endGame() {
    	// add the local player to the set of people who have finished
        if (!mFinishedParticipants.contains(mMyId)) {
            // Marks the local player finished and turns off multiplayer, so later
            // broadcastGamePlay and broadcastGameDets calls send nothing.
            mFinishedParticipants.add(mMyId);
        }
        if(mMultiplayer) {
        	mMultiplayer = false;
        }
    }
    
    void setStageDets(List<String> list, String sender) {
    	MJackUtils.LogDebug(TAG, "Setting Stage data: "+list.toString());
    	stageDetsSender = sender;
    	// Both IDs must be integer strings. From the receive path a NumberFormatException is
    	// caught, but from sendStageData it propagates.
    	mainStageID = Integer.parseInt(list.get(1));
    	subStageID = Integer.parseInt(list.get(2));
    	if(mCScene==K_TAG_SPLASH) {
    		try {
    			JSONObject mssg = new JSONObject();
    			mssg.put("type", RI_RTMSG_STAGEDETS);
    			mssg.put("mainStageID", list.get(1));
    			mssg.put("subStageID", list.get(2));
    			callFunction(K_STARTGAME, mssg);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    public boolean sendStageData(String mainStageID, String subStageID) {
    	boolean result = true;
    	// Only the room creator (gameInviter) may pick the stage. Anyone else gets false and
    	// nothing is sent.
    	if(!gameInviter.getParticipantId().equals(mMyId)) {
    		result = false;
    	} else {
    		List<String> list = new ArrayList<String>();
        	// Wire format is ["B", mainStageID, subStageID]. The receiver needs at least 3 entries
        	// and parses indexes 1 and 2 as integers.
        	list.add(RC_RTMSG_GAMESTART);
        	list.add(mainStageID);
        	list.add(subStageID);
        	MJackUtils.LogDebug(TAG, "Sending Game data: "+list.toString());
        	byte[] msg = MJackUtils.getBytesFromList(list);
        	sendRTMessage(msg, true);
        	// sendRTMessage skips the local player, so the sender applies its own stage data
        	// directly.
        	setStageDets(list, mMyId);
    	}
    	return result;
    }
    
    public void startGame() {
    	showWaitDialog(false);
    	if (!shouldStartGame(mRoom)) {
    		MJackUtils.LogDebug(TAG, "Not enough players!");
    		return;
        }
    	resetGameVars();
        mMultiplayer=true;
        updateScoreDisplay();
        // Closes the waiting room started with request code RC_WAITING_ROOM.
        finishActivity(RC_WAITING_ROOM);
        try {
        	// numPlayers counts every participant in the list, whether or not it is connected.
        	String numPlayers = String.valueOf(mParticipants.size());
        	JSONObject mssg = new JSONObject();
			mssg.put("numPlayers", numPlayers);
			callFunction(K_STARTGAME, mssg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Returns whether or not every participant still connected to the room
     * has finished the game.
     */
    public boolean haveAllPlayersFinished() {
    	boolean result = true;
    	if(mRoom!=null) {
    		for (Participant p : mRoom.getParticipants()) {
    			String pid = p.getParticipantId();
    			// Disconnected participants count as finished, so one who drops out cannot block
    			// the end of the game. With no room the result is true.
    			if(!p.isConnectedToRoom() || mFinishedParticipants.contains(pid)) {
    				continue;
    			}
    			result = false;
    			break;
    		}
    	} else {
    		MJackUtils.LogDebug(TAG, "mRoom is Null..!");
    	}
    	return result;
    }
    
    /**
     * Called when we are disconnected from the room.
     */
    @Override
    public void onDisconnectedFromRoom(Room room) {
    	MJackUtils.LogDebug(TAG, "Disconnected from room");
    	leaveRoom();
    }

    // Creates a basic room config Builder so you don't need to keep adding common to-dos for multiple types of rooms.
    private RoomConfig.Builder makeBasicRoomConfigBuilder() {
        return RoomConfig.builder(this)
        		.setMessageReceivedListener(this)
        		.setRoomStatusUpdateListener(this);
    }

    /**
     * Handles an invite received to play a game. Connects the player to the game room.
     * @param invID The invitation ID.
     */
    public void acceptInviteToRoom(String invID) {
    	MJackUtils.LogDebug(TAG, "Accept Invite to room");
        // accept the invitation
        RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
        // Resetting the listeners is redundant here, since makeBasicRoomConfigBuilder already set
        // both.
        roomConfigBuilder.setInvitationIdToAccept(invID)
        		.setMessageReceivedListener(this)
        		.setRoomStatusUpdateListener(this);
        Games.RealTimeMultiplayer.join(mGoogleApiClient, roomConfigBuilder.build());
    }
    
    /**
     * Registers this activity as the listener for incoming invitations.
     */
    public void setInvitationListener(GoogleApiClient client) {
    	MJackUtils.LogDebug(TAG, "Setting Invitation Listener.");
    	// Only fills the field when it is unset, but the listener is always registered on the
    	// client passed in.
    	if (mGoogleApiClient == null) { 
    		mGoogleApiClient = client; //If mGoogleApiClient is NULL, Set mGoogleApiClient as the current GoogleApiClient. 
    	} 
        Games.Invitations.registerInvitationListener(client, this);
    }
    
    /**
     * Called when we get an invitation to play a game.
     * We react by showing that to the user.
     */
    @Override
    public void onInvitationReceived(Invitation invitation) {
    	MJackUtils.LogDebug(TAG, "On Invitation revieved");
    	if(mGoogleApiClient == null) {
    		MJackUtils.LogDebug(TAG, "GoogleApiClient is NULL");
    		return;
    	}
    	mIncomingInvitationId = invitation.getInvitationId();
    	MJackUtils.LogDebug(TAG, "Invitation recived at: "+mCScene);
    	if(mIncomingInvitationId != null){
    		showInvitePopup(invitation);
    	}    	
    }
    
    /**
     * Shows a dialog letting the user accept or decline the invitation.
     * @param invitation The received invitation.
     */
    private void showInvitePopup(Invitation invitation) {
    	MJackUtils.LogDebug(TAG, "Showing Invite popup.");
    	if(mCScene == K_TAG_GAMEPLAY) {
    		return;
    	}
    	// The inviter is kept as gameInviter so the creator check in sendStageData can use it
    	// before the room connects; in a room, gameInviter stays the room's creator.
    	String inviter = invitation.getInviter().getDisplayName();
    	AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
    	if(mRoomId == null) {
    		gameInviter=invitation.getInviter();
    	}
    	// The ImageView is only a helper that turns the inviter's icon URI into a Drawable for the
    	// dialog.
    	ImageView img = new ImageView(this);
    	img.setImageURI(invitation.getInviter().getIconImageUri());
    	Drawable inviterIcon = img.getDrawable();
    	builder.setIcon(inviterIcon);
    	builder.setTitle("Monster Jack - Multiplayer");
    	builder.setMessage(inviter + " is challenging you to a game!");
		// Set the accept button
    	builder.setPositiveButton("Accept!", new DialogInterface.OnClickListener() {
    	   @Override
    	   public void onClick(DialogInterface dialog, int which) {
    		   MJackUtils.LogDebug(TAG, "Accept Popup Invitation");
    		   showWaitDialog(true);
    		   // Reads mIncomingInvitationId when the button is clicked, not the invitation this
    		   // popup was built from, then clears it so it cannot be accepted twice.
    		   acceptInviteToRoom(mIncomingInvitationId);
    		   mIncomingInvitationId = null;
    	   }   
    	});
    	builder.setNegativeButton("Decline", new DialogInterface.OnClickListener() {
    	   @Override
    	   public void onClick(DialogInterface dialog, int which) {
    		   MJackUtils.LogDebug(TAG, "Decline Popup Invitation.");
    		   Games.RealTimeMultiplayer.declineInvitation(mGoogleApiClient, mIncomingInvitationId);
    	   }
    	});
    	AlertDialog alert = builder.create();
    	alert.show();
    }
    
    /**
     * Called when the invitation to oplay the game is canceled. The invitation to be removed.
     * @param invID The invitation ID.
     */
    @Override
    public void onInvitationRemoved(String invID) {
    	MJackUtils.LogDebug(TAG, "On Invitation removed");
        // Only a matching ID is cleared, so a different pending invitation survives. gameInviter
        // is cleared for any removal, but not in a room, where it is the room's creator.
        if (mIncomingInvitationId != null && mIncomingInvitationId.equals(invID)) {
            mIncomingInvitationId = null;
        }
        if(gameInviter != null && mRoomId == null) {
        	gameInviter = null;
        }
    }
    
    /**
     * Handles the result of selection of players for room creation.
     * Upon completion of that, you can start a game.
     * @param responseCode Result code from the actvity.
     * @param data Data from the actvity.
     */
    public void handleSelectPlayersResult(int responseCode, Intent data) {
    	if (responseCode != Activity.RESULT_OK) {
            showWaitDialog(false);
            return;
        }
    	showWaitDialog(true);
        MJackUtils.LogDebug(TAG, "handle Select Players Result");
        // get the invitee list
        final ArrayList<String> invitees = data.getStringArrayListExtra("players");
        // get auto-match criteria
        Bundle autoMatchCriteria=null;
        int minAMatchPlayers = data.getIntExtra("min_automatch_players", 0);
        int maxAMatchPlayers = data.getIntExtra("max_automatch_players", 0);
        // Auto-match criteria are added only when the picker asked for auto-match slots. Both
        // extras default to 0.
        if (minAMatchPlayers > 0 || maxAMatchPlayers > 0) {
            autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
                    minAMatchPlayers, maxAMatchPlayers, 0L);
        }
        // create the room
        RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this);
        rtmConfigBuilder.addPlayersToInvite(invitees);
        rtmConfigBuilder.setMessageReceivedListener(this);
        rtmConfigBuilder.setRoomStatusUpdateListener(this);
        if (autoMatchCriteria != null) {
            rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
        }
        resetGameVars();
        Games.RealTimeMultiplayer.create(mGoogleApiClient, rtmConfigBuilder.build());
    }
    
    /**
     * Handles the result of invitation inbox.
     * Upon completion of that, you can start a game.
     * @param responseCode Result code from the actvity.
     * @param data Data from the actvity.
     */
    public void handleInvitationInboxResult(int responseCode, Intent data) {
    	if (responseCode != Activity.RESULT_OK) {
            showWaitDialog(false);
            return;
        }
    	showWaitDialog(true);
    	MJackUtils.LogDebug(TAG, "handle Invitation Inbox Result");
        Invitation invitation = data.getExtras().getParcelable("invitation");
        // accept invitation
        RoomConfig roomConfig = makeBasicRoomConfigBuilder()
        		.setInvitationIdToAccept(invitation.getInvitationId())
        		.build();
        Games.RealTimeMultiplayer.join(mGoogleApiClient, roomConfig);
    }
    
    public void sendRTMessage(byte[] buff, boolean reliable) {
    	MJackUtils.LogDebug(TAG, "Send RT Message..!");
    	if (!isSignedIn()) {
            String message = getResources().getString(R.string.gamehelper_must_sign_in);
            complain(message);
            return;
        }
    	for (Participant p : mParticipants) {
            // Messages go only to participants with STATUS_JOINED and never to the local player.
            // Reliable sends report back through onRealTimeMessageSent.
            if (p.getStatus() != Participant.STATUS_JOINED) continue;
            if (p.getParticipantId().equals(mMyId)) continue;
            if(reliable) {
            	Games.RealTimeMultiplayer.sendReliableMessage(mGoogleApiClient, this, buff, mRoomId, p.getParticipantId());
            } else {
            	Games.RealTimeMultiplayer.sendUnreliableMessage(mGoogleApiClient, buff, mRoomId, p.getParticipantId());
            }
        }
    }
    
    @Override
    public void onRealTimeMessageSent(int statusCode, int tokenId, String recipientId) {
    	MJackUtils.LogDebug(TAG, "Message sent to: "+recipientId);
    }  
    
    /**
     * Called when we receive a real-time message from the network.
     * Messages starting with 'C' carry raw game play input; all others are
     * string lists whose first entry is 'B' (stage data), 'D' (game details)
     * or 'A' (chat message).
     *
     * @param rtm The message to process.
     */        
    @Override
    public void onRealTimeMessageReceived(RealTimeMessage rtm) {
    	MJackUtils.LogDebug(TAG, "Message recived..!");
        byte[] buf = rtm.getMessageData();
        String sender = rtm.getSenderParticipantId();
        if (buf == null || buf.length == 0) {
        	MJackUtils.LogDebug(TAG, "Empty message received.");
        	return;
        }
        // Game-play messages are raw bytes: 'C', a finish flag, then up, down, right, left and
        // dash, one byte each. 7 bytes is the minimum that updateGamePlay can index without going
        // out of range.
        if (buf[0] == RC_RTMSG_GAMEPLAY.charAt(0)) {
        	if (buf.length >= 7) {
        		updateGamePlay(buf, sender);
        	} else {
        		MJackUtils.LogDebug(TAG, "Incomplete game play message.");
        	}
        } else {
			List<String> list = MJackUtils.getListFromBytes(buf);
			if (list == null || list.isEmpty()) {
				MJackUtils.LogDebug(TAG, "Empty message data.");
				return;
			}
			MJackUtils.LogDebug(TAG, "Message recived Data: "+list.toString());
			try {
				// Each size check covers the highest index the handler reads: "B" reads 1–2, "D"
				// reads 1–3, "A" reads 1.
				if(RC_RTMSG_GAMESTART.equals(list.get(0)) && list.size() >= 3) {
					setStageDets(list, sender);
				}
				if(RC_RTMSG_GAMEDETS.equals(list.get(0)) && list.size() >= 4 && list.get(1) != null) {
					updateGameDets(list,sender);
				}
				if(RC_RTMSG_POSTMSSG.equals(list.get(0)) && list.size() >= 2) {
					postMessage(list, sender);
				}
			} catch (NumberFormatException e) {
				MJackUtils.LogDebug(TAG, "Invalid message data.");
			}
		}
    }
    
    void postMessage(List<String> dets, String sender) {
    	MJackUtils.LogDebug(TAG, "Posting New Message..!");
    	String msg = dets.get(1);
    	String lastMsg = mPlayersMessage.get(sender);
    	// A message identical to the stored last message from that sender is not posted again.
    	if(lastMsg == null || !lastMsg.equals(msg)) {
    		try {
    			JSONObject message = new JSONObject();
    			message.put("type", RI_RTMSG_POSTMSSG);
    			message.put("userId", sender);
    			message.put("message", dets.get(1));
    			callFunction(K_UPDATEGAMEPLAY, message);
    			mPlayersMessage.put(sender, msg);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    void updateGamePlay(byte[] buf, String sender) {
    	MJackUtils.LogDebug(TAG, "Updating Game Play..!");
		// Only 'F' (final) or 'U' (update) frames are forwarded, and nothing more once the sender
		// is in mFinishedParticipants.
		if((buf[1] == 'F' || buf[1] == 'U') && !mFinishedParticipants.contains(sender)) {
			try {
				JSONObject message = new JSONObject();
				message.put("type", RI_RTMSG_GAMEPLAY);
				message.put("userId", sender);
				// Values are put as Byte objects, so JSON carries their signed numeric value.
				message.put("up", buf[2]);
				message.put("down", buf[3]);
				message.put("right", buf[4]);
				message.put("left", buf[5]);
				message.put("dash", buf[6]);
				callFunction(K_UPDATEGAMEPLAY, message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    }
	
    int getParticipantScore(String pid) {
        // A pid with no entry yet (details that arrive before updateBasicDets builds the map)
        // scores 0, as updateBasicDets would give it.
        List<Integer> dets = mParticipantGameDets.get(pid);
        return dets == null ? 0 : dets.get(0);
    }
    
    void updatePlayerScore(String pid, String score, String distance) {
    	List<Integer> list = new ArrayList<Integer>();
    	list.add(0,Integer.parseInt(score));
    	list.add(1,Integer.parseInt(distance));
    	mParticipantGameDets.put(pid,list);
    }
    
    void updateGameDets(List<String> dets, String sender) {
    	// Detail messages are ["D", flag, score, distance]. Score and distance must be integer
    	// strings, or a NumberFormatException reaches the receive handler.
    	if((dets.get(1).equals("F") || dets.get(1).equals("U")) && !mFinishedParticipants.contains(sender)) {
			int newScore = Integer.parseInt(dets.get(2));
			int existingScore = getParticipantScore(sender);
			// Only a strictly higher score is stored. For example, a stored 120 is kept when 100
			// or 120 arrives and replaced by 150.
			if (newScore > existingScore) {
				updatePlayerScore(sender, dets.get(2), dets.get(3));
				if(mCScene == K_TAG_GAMEPLAY) {
					try {
						JSONObject message = new JSONObject();
						message.put("type", RI_RTMSG_GAMEDETS);
						message.put("userId", sender);
						message.put("distance", Integer.parseInt(dets.get(3)));
						callFunction(K_UPDATEGAMEPLAY, message);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if(mCScene == K_TAG_GAMEOVER) {
					try {
						JSONObject message = new JSONObject();
						message.put("type", RI_RTMSG_GAMEDETS);
						message.put("userId", sender);
						callFunction(K_UPDATESCOREBOARD, message);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// A final frame marks the sender finished even when its score did not improve, and
			// every later frame from that sender is ignored.
			if(dets.get(1).equals("F")) {
				mFinishedParticipants.add(sender);
				try {
					JSONObject message = new JSONObject();
					message.put("type", RI_RTMSG_REMOVEPLAYER);
					message.put("userId", sender);
					callFunction(K_UPDATEGAMEPLAY, message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
    }
    
    void broadcastGamePlay(Map<String,Byte> data) {
    	if(mMultiplayer) {
    		MJackUtils.LogDebug(TAG, "Broadcasting game play");
    		// Same 7-byte layout that onRealTimeMessageReceived checks. The map must hold all six
    		// keys, or unboxing a null Byte throws.
    		byte[] msgBuf = {(byte) RC_RTMSG_GAMEPLAY.charAt(0), data.get("finalScore"), data.get("up"), data.get("down"), data.get("right"), data.get("left"), data.get("dash")};
    		// Only the final frame is sent reliably, and after it multiplayer is switched off so
    		// no later frames go out.
    		boolean finalScore = data.get("finalScore") == 'F';
    		// sendRTMessage reaches every joined peer but the local player.
    		sendRTMessage(msgBuf,finalScore);
    		if(finalScore) {
    			mMultiplayer = false;
    		}
    	}
    }
    
    void broadcastGameDets(Map<String,String> data) {
    	if(mMultiplayer) {
    		MJackUtils.LogDebug(TAG, " Brodcasting game details");
    		List<String> list = new ArrayList<String>();
    		list.add(RC_RTMSG_GAMEDETS);
    		list.add(data.get("finalScore"));
    		list.add(data.get("score"));
    		list.add(data.get("distance"));
    		// The local score is stored first, so getRTParticipantDets includes this player even
    		// though sends skip self.
    		updatePlayerScore(mMyId, data.get("score"), data.get("distance"));
    		byte[] msgBuf = MJackUtils.getBytesFromList(list);
    		// As with game-play frames, only the final "F" details are sent reliably and they end
    		// multiplayer.
    		boolean finalScore = "F".equals(data.get("finalScore"));
    		// sendRTMessage reaches every joined peer but the local player.
    		sendRTMessage(msgBuf, finalScore);
    		if(finalScore) {
    			mMultiplayer = false;
    		}
    	}
    }
    
    void updateScoreDisplay() {
    	MJackUtils.LogDebug(TAG, "Updating MyScore to : "+0);
    }
}
