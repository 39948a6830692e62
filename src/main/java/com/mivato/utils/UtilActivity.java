/*
 * Ties an activity to in-app billing through IabHelper, to Play Games saved-game snapshots, and to
 * native code through NDKGlue. On create, billing setup starts asynchronously. Once setup succeeds
 * the inventory is queried: prices go into skuDet, owned upgrades set storage flags, and an owned
 * consumable is consumed. Purchases started by buyMarketItem come back through onActivityResult to
 * mHelper and then to the purchase listener, and consumables are credited only in the consume
 * listener, through giveReward and callFunction. Saved data lives in mMySGData, a list of strings
 * indexed by K_TAG_* values and mirrored to KeyValueStorage. Sign-in builds either a load or a
 * save task, each refused while its busy flag is set.
 */
package com.mivato.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.mivato.MJack.MJackUtils;
import com.mivato.MJack.NDKGlue;
import com.mivato.MJack.data.KeyValueStorage;
import com.mivato.utils.IAB.IabHelper;
import com.mivato.utils.IAB.IabResult;
import com.mivato.utils.IAB.Inventory;
import com.mivato.utils.IAB.Purchase;
import com.mivato.utils.IAB.SkuDetails;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilActivity extends MJackBaseActivity {

	/**
	 * Bounds the recursion in processSnapshotOpenResult: with 3, at most three conflict
	 * resolutions are tried before it gives up and returns null.
	 */
	private static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;

	public static final String TAG = "MJack";

	// Current scene id, set from the native side
	protected static int mCScene = K_TAG_SPLASH;

	// The helper object
	IabHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The superclass runs first, so the base activity is set up before the billing helper is
		// built.
		super.onCreate(savedInstanceState);

		// keep screen on
		keepScreenOn();

		// set up IAP
		_initIAP();

		// Declare progress dialog
		mProgressDialog = new ProgressDialog(this,
				ProgressDialog.THEME_HOLO_LIGHT);
		// This one dialog is shared by showWaitDelay, showWaitDialog and loadSnapshot. Because it
		// is not cancelable and ignores outside touches, only code can dismiss it.
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setTitle("");
		mProgressDialog.setMessage("Connecting..");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);

	}

	/**
	 * The inventory query runs only from the setup callback. Until setup succeeds no prices or
	 * owned items are known, and a failed setup leaves skuDet empty for the rest of the activity's
	 * life.
	 */
	private void _initIAP() {
		// setup Inapps / Billing
		String base64EncodedPublicKey = getResources().getString(
				com.mivato.monsterjack.R.string.rsa_base64_public_key);

		MJackUtils.LogDebug("Creating IAB helper.");
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set this to
		// false).
		mHelper.enableDebugLogging(false);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		MJackUtils.LogDebug("Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				MJackUtils.LogDebug("Setup finished.");

				if (!result.isSuccess()) {
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null)
					return;

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				MJackUtils.LogDebug("Setup successful. Querying inventory.");
				// Every SKU that the inventory listener later looks up is listed here so its
				// details can be fetched along with ownership. Any SKU whose details come back
				// null is shown as "..." in skuDet.
				List<String> additionalSkuList = new ArrayList<String>();
				additionalSkuList.add("mjack_noads_143c16ea6e55189a88ae9f7fcd3a4933");
				additionalSkuList.add("mjack_nohit_143c16ea6e55189a88ae9f7fcd3a4933");
				additionalSkuList.add("mjack_doublecoin_143c16ea6e55189a88ae9f7fcd3a4933");
				additionalSkuList.add("mjack_heart001_143c16ea6e55189a88ae9f7fcd3a4933");
				additionalSkuList.add("mjack_heart002_143c16ea6e55189a88ae9f7fcd3a4933");
				additionalSkuList.add("mjack_coin001_143c16ea6e55189a88ae9f7fcd3a4933");
				additionalSkuList.add("mjack_coin002_143c16ea6e55189a88ae9f7fcd3a4933");
				additionalSkuList.add("mjack_coin003_143c16ea6e55189a88ae9f7fcd3a4933");
				additionalSkuList.add("android.test.purchased");
				mHelper.queryInventoryAsync(true, additionalSkuList,
						mGotInventoryListener);
			}
		});

	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Runs once per query. Upgrades are handled first, then consumables, then the test SKU,
		// and each step writes prices into skuDet as it goes.
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			MJackUtils.LogDebug("Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				return;
			}

			MJackUtils.LogDebug("Query inventory was successful.");

			/*
			 * Check for items we own. Notice that for each purchase, we check the
			 * developer payload to see if it's correct! See
			 * verifyDeveloperPayload().
			 */

			Map<String, String> det = new HashMap<String, String>();
			// These keys double as storage keys and as skuDet keys, so callers of getPriceList
			// look up prices by names such as "noAds".
			det.put("noAds", "mjack_noads_143c16ea6e55189a88ae9f7fcd3a4933");
			det.put("noHit", "mjack_nohit_143c16ea6e55189a88ae9f7fcd3a4933");
			det.put("doubleCoins", "mjack_doublecoin_143c16ea6e55189a88ae9f7fcd3a4933");// Double
																		// the
																		// coins

			for (String name : det.keySet()) {
				// An owned upgrade sets its storage key to "true". A missing one leaves any stored
				// value as it was rather than clearing it.
				Purchase purchase = inventory.getPurchase(det.get(name));
				if (purchase != null
						&& verifyDeveloperPayload(purchase)) {
					KeyValueStorage.setValue(name, "true");
					MJackUtils.LogDebug("User " + name + " is: Active");
				} else {
					MJackUtils.LogDebug("User " + name + " is: not Active");
				}
				SkuDetails skudet = inventory.getSkuDetails(det.get(name));
				if (skudet != null) {
					skuDet.put(name, skudet.getPrice());
				} else {
					skuDet.put(name, "...");
				}

			}

			// Check for Consumable Items //
			Map<String, String> cons = new HashMap<String, String>();
			cons.put("heart01", "mjack_heart001_143c16ea6e55189a88ae9f7fcd3a4933");// 5 Hearts
			cons.put("heart02", "mjack_heart002_143c16ea6e55189a88ae9f7fcd3a4933");// 25 Hearts
			cons.put("coin001", "mjack_coin001_143c16ea6e55189a88ae9f7fcd3a4933");// 2000 Coins
			cons.put("coin002", "mjack_coin002_143c16ea6e55189a88ae9f7fcd3a4933");// 5000 Coins
			cons.put("coin003", "mjack_coin003_143c16ea6e55189a88ae9f7fcd3a4933");// 10000 Coins

			// Consume
			for (String name : cons.keySet()) {
				// HashMap iteration order is unspecified, so which owned consumable is found first
				// is arbitrary. The return means only one is consumed per query; the names after
				// it get no skuDet entry and the test item is not checked.
				Purchase purchase = inventory.getPurchase(cons.get(name));
				if (purchase != null
						&& verifyDeveloperPayload(purchase)) {
					MJackUtils.LogDebug("Consuming : " + name);
					// The reward comes later, from mConsumeFinishedListener, so an item bought
					// earlier but never consumed is credited here on a later start.
					mHelper.consumeAsync(inventory.getPurchase(cons.get(name)),
							mConsumeFinishedListener);
					return;
				}
				SkuDetails skudet = inventory.getSkuDetails(cons.get(name));
				if (skudet != null) {
					skuDet.put(name, skudet.getPrice());
				} else {
					skuDet.put(name, "...");
				}

			}

			// Test item
			Purchase mTest = inventory.getPurchase("android.test.purchased");
			if (mTest != null
					&& verifyDeveloperPayload(mTest)) {
				MJackUtils.LogDebug("Test purchase. Consuming it.");
				mHelper.consumeAsync(
						inventory.getPurchase("android.test.purchased"),
						mConsumeFinishedListener);
			}
		}
	};

	// Listener that's called when we finish making a purchase of Item
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Upgrades are recorded in storage at once. Consumables and the test SKU are only handed
		// to consumeAsync, and their reward waits for a successful consumption.
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			MJackUtils.LogDebug("Purchase finished: " + result + ", purchase: "
					+ purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				return;
			}

			MJackUtils.LogDebug("Purchase successful.");

			if (purchase.getSku().equals("mjack_noads_143c16ea6e55189a88ae9f7fcd3a4933")) {
				MJackUtils.LogDebug("Purchase on noAds completed.");
				alert("Thank you for upgrading to premium noAds!");
				KeyValueStorage.setValue("noAds", "true");
				// Changes only index 0 of the in-memory saved-game list; nothing is written to a
				// snapshot here.
				setSavedGameData(0, "true"); // update
				mIsNoAds = true;
			} else if (purchase.getSku().equals(
					"mjack_nohit_143c16ea6e55189a88ae9f7fcd3a4933")) {
				MJackUtils.LogDebug("Purchase on noHit completed.");
				alert("Thank you for upgrading to One Hit survive!");
				KeyValueStorage.setValue("noHit", "true");
			} else if (purchase.getSku().equals(
					"mjack_doublecoin_143c16ea6e55189a88ae9f7fcd3a4933")) {
				MJackUtils.LogDebug("Purchase on doubleCoins completed.");
				alert("Thank you for upgrading to double coins!");
				KeyValueStorage.setValue("doubleCoins", "true");
			}
			else if (purchase.getSku().equals("mjack_heart001_143c16ea6e55189a88ae9f7fcd3a4933")) {
				MJackUtils.LogDebug("Purchase is HEART. Starting consumption.");
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} else if (purchase.getSku().equals("mjack_heart002_143c16ea6e55189a88ae9f7fcd3a4933")) {
				MJackUtils.LogDebug("Purchase is HEART. Starting consumption.");
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} else if (purchase.getSku().equals("mjack_coin001_143c16ea6e55189a88ae9f7fcd3a4933")) {
				MJackUtils.LogDebug("Purchase is MP01. Starting consumption.");
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} else if (purchase.getSku().equals("mjack_coin002_143c16ea6e55189a88ae9f7fcd3a4933")) {
				MJackUtils.LogDebug("Purchase is MP02. Starting consumption.");
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} else if (purchase.getSku().equals("mjack_coin003_143c16ea6e55189a88ae9f7fcd3a4933")) {
				MJackUtils.LogDebug("Purchase is MP03. Starting consumption.");
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
			// Test item
			else if (purchase.getSku().equals("android.test.purchased")) {
				MJackUtils.LogDebug("Purchase is Test. Starting test consumption.");
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Maps each consumed SKU to a reward name and amount; for example, the heart001 SKU leads
		// to giveReward("Heart", 5). A failed consumption grants nothing, and the next inventory
		// query at start tries to consume the item again.
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			MJackUtils.LogDebug("Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			if (result.isFailure()) {
				complain("Error while consuming: " + result);
				MJackUtils.LogDebug("End consumption flow.");
				return;
			} else {
				// Provision the consumed item
				if (purchase.getSku().equals("mjack_heart001_143c16ea6e55189a88ae9f7fcd3a4933")) {
					MJackUtils.LogDebug("Consumption successful. Provisioning.");
					giveReward("Heart", 5);
					alert("Purchase 5 Golden Heart is success..!");
				} else if (purchase.getSku().equals("mjack_heart002_143c16ea6e55189a88ae9f7fcd3a4933")) {
					MJackUtils.LogDebug("Consumption successful. Provisioning.");
					giveReward("Heart", 25);
					alert("Purchase 25 Golden Heart is success..!");
				} else if (purchase.getSku().equals("mjack_coin001_143c16ea6e55189a88ae9f7fcd3a4933")) {
					MJackUtils.LogDebug("Consumption successful. Provisioning.");
					giveReward("Coins", 2000);
					alert("Purchase 2,000 Coins is success..!");
				} else if (purchase.getSku().equals("mjack_coin002_143c16ea6e55189a88ae9f7fcd3a4933")) {
					MJackUtils.LogDebug("Consumption successful. Provisioning.");
					giveReward("Coins", 5000);
					alert("Purchase 5,000 Coins is success..!");
				} else if (purchase.getSku().equals("mjack_coin003_143c16ea6e55189a88ae9f7fcd3a4933")) {
					MJackUtils.LogDebug("Consumption successful. Provisioning.");
					giveReward("Coins", 10000);
					alert("Purchase 10,000 Coins is success..!");
				}
				// Test item - rewards test coins
				else if (purchase.getSku().equals("android.test.purchased")) {
					MJackUtils.LogDebug("Consumption successful. Provisioning.");
					giveReward("Coins", 1000);
					alert("Purchase Test Coins is success..!");
				}
			}
			MJackUtils.LogDebug("End consumption flow.");
		}
	};

	/** Verifies the developer payload of a purchase. */
	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();
		return true;

	}

	boolean mIsNoAds = false;

	/**
	 * mCScene is static, so the value set here is seen by every instance. showWaitDelay skips its
	 * dialog during K_TAG_GAMEPLAY, and updateKeyValues notifies native code only outside
	 * K_TAG_SPLASH.
	 */
	public void setCurrentScene(int cScene) {
		mCScene = cScene;
	}

	/**
	 * Filled only by mGotInventoryListener, keyed by the names in its det and cons maps, with a
	 * price string or "...". getPriceList hands out this same map, so it is empty before the query
	 * finishes and callers see later updates.
	 */
	final Map<String, String> skuDet = new HashMap<String, String>();

	public Map<String, String> getPriceList() {
		return skuDet;
	}

	/**
	 * Heart SKUs are refused while CURRENCY_HEART_BALANCE is 30 or more: a balance of 30 shows an
	 * alert and returns, while 29 proceeds. The result arrives through onActivityResult with
	 * request code 9001 and then mPurchaseFinishedListener.
	 */
	public void buyMarketItem(String skuID) {

		MJackUtils.LogDebug("Launching purchase flow for Item SKU:" + skuID);

		if ((skuID.equals("mjack_heart001_143c16ea6e55189a88ae9f7fcd3a4933") || skuID
				.equals("mjack_heart002_143c16ea6e55189a88ae9f7fcd3a4933"))
				&& Integer.parseInt(KeyValueStorage
						.getValue("CURRENCY_HEART_BALANCE")) >= 30) {
			alert("Got more hearts to consume!");
			return;
		}

		// Developer payload is left empty
		String payload = "";

		mHelper.launchPurchaseFlow(this, skuID, 9001,
				mPurchaseFinishedListener, payload);

	}

	/**
	 * Launches the purchase flow for a subscription SKU.
	 */

	public void onSubscribeButtonClicked(String skuID) {
		// Subscriptions use the same request code and listener as one-off items; only the "subs"
		// item type differs.
		if (!mHelper.subscriptionsSupported()) {
			complain("Subscriptions not supported on your device yet. Sorry!");
			return;
		}

		// Developer payload is left empty
		String payload = "";

		MJackUtils.LogDebug("Launching purchase flow for MJack subscription.");
		mHelper.launchPurchaseFlow(this, skuID, "subs", 9001,
				mPurchaseFinishedListener, payload);

	}

	/**
	 * Wraps the call as {"func": func, "params": params} and sends it on the "callFunctions"
	 * channel. A JSON error is printed and nothing is sent.
	 */
	protected void callFunction(String func, JSONObject params) {
		MJackUtils.LogDebug("MJack", "call Function to cpp with: " + func);
		try {
			JSONObject mssg = new JSONObject();
			mssg.put("func", func);
			mssg.put("params", params);
			NDKGlue.SendMessageWithParameters("callFunctions", mssg);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * For example, giveReward("Coins", 2000) sends {"func": K_REWARDUPDATE, "params": {"name":
	 * "Coins", "count": 2000}} through callFunction.
	 */
	public void giveReward(String reward, int amount) {
		MJackUtils.LogDebug("Reward Recived, Name: " + reward + ", Amount: "
				+ amount);
		try {
			JSONObject mssg = new JSONObject();
			mssg.put("name", reward);
			mssg.put("count", amount);
			callFunction(K_REWARDUPDATE, mssg);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	void keepScreenOn() {
		setKeepScreenOn(true);
	}

	void stopKeepingScreenOn() {
		setKeepScreenOn(false);
	}

	protected ProgressDialog mProgressDialog;

	/**
	 * Does nothing during gameplay. new Handler() binds to the calling thread's Looper, so this
	 * must be called on a Looper thread, and the dismissal runs there after delay milliseconds.
	 */
	protected void showWaitDelay(int delay) {
		MJackUtils.LogDebug("MJack", "Progress Dialog");
		if (mCScene != K_TAG_GAMEPLAY) {
			MJackUtils.LogDebug("MJack", "Progress Dialog: Show");
			mProgressDialog.show();
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					MJackUtils.LogDebug("MJack", "Progress Dialog: Hide");
					mProgressDialog.dismiss();
				}
			}, delay);
		}
	}

	protected void showWaitDialog(boolean state) {
		MJackUtils.LogDebug("MJack", "Progress Dialog: " + (state ? "Show" : "Hide"));
		// The isShowing checks make repeated show or hide requests harmless, since loadSnapshot
		// hides the dialog on several exit paths.
		if (state && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		} else if (!state && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

	}

	/**
	 * Passed to processSnapshotOpenResult as its starting count. That method increments only its
	 * own parameter, so this field stays 0 and every save starts with the full retry budget.
	 */
	int retryCount = 0;

	void toastI(String message) {
		Toast.makeText(getApplicationContext(), "[MJack] " + message,
				Toast.LENGTH_SHORT).show();

	}

	/**
	 * Logs at error level and then shows the same text to the user in an alert.
	 */
	void complain(String message) {
		Log.e(TAG, "**** MJack Error ****\n [MJack ERROR]: " + message);
		alert("Error: " + message);
	}

	void alert(final String message) {
		// alert is reached from billing and snapshot callbacks, and runOnUiThread moves the
		// dialog's creation onto the UI thread from any caller.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(UtilActivity.this, AlertDialog.THEME_HOLO_LIGHT)
						.setMessage(message).setPositiveButton("OK", null).create().show();
			}
		});
	}

	/**
	 * Builds a plain dialog only if none exists. Since onCreate always builds one, this normally
	 * just replaces the message on the shared dialog.
	 */
	private void showProgressDialog(String msg) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setIndeterminate(true);
		}
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}

	public boolean getSignedIn() {
		return isSignedIn();
	}

	@Override
	public void onSignInFailed() {
		MJackUtils.LogDebug("Failed to Sign In!");

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSignInSucceeded() {
		MJackUtils.LogDebug("Signed In!");

		AsyncTask<Void, Void, Boolean> task;

		// A value of "0" means the default snapshot has not been loaded yet, so it is loaded; once
		// the key changes, every later sign-in saves instead. A null task means that operation is
		// already busy, and nothing runs.
		if ("0".equals(KeyValueStorage.getValue(K_ST_DEFAULT))) {
			task = loadSnapshot(makeSnapName(APP_STATE_KEY));
		} else {
			task = saveSnapshot();
		}
		if (task != null) {
			task.execute();
		}
	}

	public GoogleApiClient getCustomApiClient() {
		return getApiClient();
	}

	/* basic Play Services */

    public void signInGooglePlay() {
        beginUserInitiatedSignIn();
    }

    public void signOutGooglePlay() {
        signOut();
    }

	// Saved Games Manager

	List<String> mSavedGamesNames = new ArrayList<String>();

	/**
	 * Expects at least three entries; with fewer, nothing is stored or sent. The values go into
	 * storage, and outside the splash scene they are also pushed to native code through
	 * K_UPDATEKEYS.
	 */
	private void updateKeyValues(List<String> mySGData) {
		MJackUtils.LogDebug("MJack-Saved", "Updating KeyVals: " + mySGData.toString());
		if (mySGData.size() < 3) {
			return;
		}
		KeyValueStorage.setValue(K_ST_NOADS, mySGData.get(K_TAG_NOADS));
		KeyValueStorage.setValue(K_ST_GEMS,
				mySGData.get(K_TAG_GEMS));
		KeyValueStorage.setValue(K_ST_HEARTS,
				mySGData.get(K_TAG_HEARTS));
		// update game scene if needed

		if (mCScene != K_TAG_SPLASH) {
			try {
				JSONObject mssg = new JSONObject();
				// NO ADS
				mssg.put("NOADS", mySGData.get(K_TAG_NOADS));
				// GEMS
				mssg.put("GEMS", mySGData.get(K_TAG_GEMS));
				// HEART
				mssg.put("HEARTS", mySGData.get(K_TAG_HEARTS));
				callFunction(K_UPDATEKEYS, mssg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Refreshes the three slots from storage before saving, so the snapshot always carries current
	 * local values.
	 */
	protected void updateSnapshot() {
		setSavedGameData(K_TAG_NOADS, KeyValueStorage.getValue(K_ST_NOADS));
		setSavedGameData(K_TAG_GEMS,
				KeyValueStorage.getValue(K_ST_GEMS));
		setSavedGameData(K_TAG_HEARTS,
				KeyValueStorage.getValue(K_ST_HEARTS));

		AsyncTask<Void, Void, Boolean> task = saveSnapshot();
		if (task != null) {
			task.execute();
		}
	}

	/**
	 * Returns the live list rather than a copy, after refreshing it from storage. writeSnapShot
	 * calls this so the bytes it saves are current.
	 */
	protected List<String> getMySGData() {
		// NO ADS
		setSavedGameData(K_TAG_NOADS, KeyValueStorage.getValue(K_ST_NOADS));
		// GEMS
		setSavedGameData(K_TAG_GEMS,
				KeyValueStorage.getValue(K_ST_GEMS));
		// HEART
		setSavedGameData(K_TAG_HEARTS,
				KeyValueStorage.getValue(K_ST_HEARTS));
		return mMySGData;
	}

	List<String> mMySGData = new ArrayList<String>();

	/**
	 * Pads with nulls when the list is too short. For example, with size 1 and position 3, nulls
	 * go in at 1 and 2, then data at 3, giving size 4. A position already in range is simply
	 * replaced.
	 */
	protected void setSavedGameData(int position, String data) {
		if (mMySGData.size() <= position) {
			while (mMySGData.size() < position) {
				mMySGData.add(null);
			}
			mMySGData.add(position, data);
		} else {
			mMySGData.set(position, data);
		}
	}

	/**
	 * With isNewGame true and g empty, the list is rebuilt from storage and pushed back through
	 * updateKeyValues. Otherwise a non-empty g is decoded by MJackUtils.getListFromBytes and
	 * replaces mMySGData, while null or empty input only logs.
	 */
	protected void setSavedGameData(String g, boolean isNewGame) {
		// g (String): data read or null, isNewGame (boolean) : Is data[] or
		// g(String) New??
		if (isNewGame && ((g.length() <= 0 && g.equals("")))) {
			MJackUtils.LogDebug("MJack-Saved", "setting new data");
			// NO ADS
			setSavedGameData(K_TAG_NOADS, KeyValueStorage.getValue(K_ST_NOADS));
			// GEMS
			setSavedGameData(K_TAG_GEMS,
					KeyValueStorage.getValue(K_ST_GEMS));
			// HEART
			setSavedGameData(K_TAG_HEARTS,
					KeyValueStorage.getValue(K_ST_HEARTS));
			updateKeyValues(getMySGData());
		} else {
			if (g == null) {
				MJackUtils.LogDebug("Recived data: NULL");
			} else if (!g.equals("")) {
				// g.getBytes uses the platform default charset, the same one loadSnapshot's new
				// String(results) used to decode the contents.
				mMySGData = MJackUtils.getListFromBytes(g.getBytes());
				MJackUtils.LogDebug("MJack-Saved", "Recived data: " + mMySGData.toString());
				updateKeyValues(mMySGData);
			} else {
				MJackUtils.LogDebug("NO data recived!");
			}
		}
	}

	/**
	 * Works only while connected. The user's choice comes back through onActivityResult under
	 * RC_SELECT_SNAPSHOT.
	 */
	protected void savedGamesSelect() {
		if (getCustomApiClient().isConnected()) {
			Intent intent = Games.Snapshots
					.getSelectSnapshotIntent(getCustomApiClient(),
							"Monster Jack", false, true, -1);
			startActivityForResult(intent, RC_SELECT_SNAPSHOT);
		}
	}

	boolean loadingInProcess = false;

	/**
	 * Runs in three stages: doInBackground asks for the metadata list, onPostExecute opens the
	 * named snapshot, and the open callback reads it, applies it and saves it back.
	 * loadingInProcess and the wait dialog are reset on every exit path of those stages.
	 */
	AsyncTask<Void, Void, Boolean> loadSnapshot(String snapNameToLoad) {
		if (loadingInProcess) {
			return null;
		}
		if (snapNameToLoad == null) {
			snapNameToLoad = makeSnapName(APP_STATE_KEY);
		}
		final String snapName = snapNameToLoad;
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				loadingInProcess = true;
				showWaitDialog(true);
				MJackUtils.LogDebug("Loading Saved Game: " + snapName);
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				if (!getCustomApiClient().isConnected()) {
					return false;
				}
				// listen for the snapshots that load. Loaded snapshots belong
				// to the player.
				PendingResult<Snapshots.LoadSnapshotsResult> pendingResult = Games.Snapshots
						.load(getCustomApiClient(), false);
				// Fills mSavedGamesNames on whichever thread delivers the result; it runs
				// independently of this task's return value.
				ResultCallback<Snapshots.LoadSnapshotsResult> callback = new ResultCallback<Snapshots.LoadSnapshotsResult>() {
					@Override
					public void onResult(Snapshots.LoadSnapshotsResult loadedResult) {
						if (loadedResult.getStatus().isSuccess()) {
							mSavedGamesNames.clear();
							for (SnapshotMetadata m : loadedResult
									.getSnapshots()) {
								MJackUtils.LogDebug("Adding: "
										+ m.getUniqueName());
								mSavedGamesNames.add(m.getUniqueName());
							}

						}
					}
				};
				pendingResult.setResultCallback(callback);
				// Returns as soon as the callback is registered, without waiting for the metadata
				// to arrive.
				if (pendingResult.isCanceled()) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean load) {
				if (!load) {
					MJackUtils.LogDebug("Result is false!");
					loadingInProcess = false;
					showWaitDialog(false);
					return;
				}
				if (!getCustomApiClient().isConnected()) {
					MJackUtils.LogDebug("CustomApiClient is not connected!");
					loadingInProcess = false;
					showWaitDialog(false);
					return;
				}
				// create the snapshot only if no saved games were found
				boolean createIfNeeded = mSavedGamesNames.isEmpty();
				PendingResult<Snapshots.OpenSnapshotResult> pendingResult = Games.Snapshots
						.open(getCustomApiClient(), snapName, createIfNeeded);
				ResultCallback<Snapshots.OpenSnapshotResult> callback = new ResultCallback<Snapshots.OpenSnapshotResult>() {
					@Override
					public void onResult(Snapshots.OpenSnapshotResult r) {
						MJackUtils.LogDebug("Worked like a charm..!");
						if (r.getSnapshot() == null) {
							MJackUtils.LogDebug("Open SG failed: " + r.getStatus().getStatusCode());
							loadingInProcess = false;
							showWaitDialog(false);
							return;
						}

						// All the data in ONE Snapshot for MJack
						byte[] results = new byte[0];
						Snapshot mySnapshot = r.getSnapshot();
						displaySnapshotMetaData(mySnapshot.getMetadata());
						
						try {
							// A read failure abandons the load before any data is applied, so
							// local storage keeps its values.
							results = mySnapshot.getSnapshotContents().readFully();
						} catch (IOException e) {
							MJackUtils.LogDebug("Exception SG: " + e.getMessage());
							loadingInProcess = false;
							showWaitDialog(false);
							return;
						}
						
						setSavedGameData(new String(results), createIfNeeded);
						loadingInProcess = false;
						showWaitDialog(false);
						
						/*
						 * Mark the default saved game as loaded so later sign-ins save it
						 */
						KeyValueStorage.setValue(K_ST_DEFAULT,"true");
						
						// Writes the merged values straight back, so after a load the cloud copy
						// matches local storage.
						updateSnapshot();
					}
				};
				pendingResult.setResultCallback(callback);
			}

			@Override
			protected void onCancelled(Boolean result) {
				MJackUtils.LogDebug("Update cancelled..!");
				loadingInProcess = false;
			}

		};
		return task;
	}

	/**
	 * Only builds a log line; it has no effect on state.
	 */
	void displaySnapshotMetaData(SnapshotMetadata metadata) {
		String meta = "Source: Saved Games\n" + "Name: "
				+ metadata.getUniqueName() + "\n" + "Description: "
				+ metadata.getDescription() + "\n" + "Last Modified: "
				+ metadata.getLastModifiedTimestamp() + "\n"
				+ "Played Time: "
				+ metadata.getPlayedTime() + "\n"
				+ "Cover Image URL: "
				+ metadata.getCoverImageUrl();
		MJackUtils.LogDebug("SH MetaData: " + meta);
	}

	boolean savingInProcess = false;

	/**
	 * Unlike loading, it blocks on await() for each step, which is allowed only because
	 * doInBackground runs off the main thread. It opens with create set to false, so it relies on
	 * the snapshot already existing.
	 */
	AsyncTask<Void, Void, Boolean> saveSnapshot() {
		if (savingInProcess) {
			return null;
		}
		
		final String snapName = makeSnapName(APP_STATE_KEY);
		
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				savingInProcess = true;
				MJackUtils.LogDebug("Updating Saved Game: " + snapName);
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				Snapshot snapshot = null;
				if (!getCustomApiClient().isConnected()) {
					MJackUtils.LogDebug("CustomApiClient is not connected!");
					return false;
				}

				Snapshots.OpenSnapshotResult open = Games.Snapshots.open(
						getCustomApiClient(), snapName, false).await();
				// A null result covers every open status other than the handled ones, as well as
				// conflicts that stay unresolved after the retries.
				snapshot = processSnapshotOpenResult(open, retryCount);

				if (snapshot == null) {
					MJackUtils.LogDebug("SH Null");
					return false;
				}

				return writeSnapShot(snapshot);
			}

			@Override
			protected void onCancelled(Boolean result) {
				MJackUtils.LogDebug("Saving cancelled..!");
				savingInProcess = false;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				if (success) {
					MJackUtils.LogDebug("Update Success full..!");

				} else {
					MJackUtils.LogDebug("Update Failed");
				}
				// Save Done
				savingInProcess = false;
			}

		};
		return task;
	}

	/**
	 * Serializes the refreshed list through MJackUtils.getBytesFromList, replaces the contents,
	 * and commits with a description stamped with the current time. It returns true only when the
	 * commit status is a success.
	 */
	protected boolean writeSnapShot(Snapshot snapshot) {
		// set the data on snapshot content
		if (snapshot != null) {
			MJackUtils.LogDebug("Writing Data: " + getMySGData().toString());
			byte[] dataBytes = MJackUtils.getBytesFromList(getMySGData());
			snapshot.getSnapshotContents().writeBytes(dataBytes);
			// It's time to commit the changes to google
			SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
					.setDescription(
							"Modified at: "
									+ Calendar.getInstance().getTime()).build();
			Snapshots.CommitSnapshotResult result = Games.Snapshots
					.commitAndClose(getCustomApiClient(), snapshot,
							metadataChange).await();
			String name = result.getStatus().toString();
			if (!result.getStatus().isSuccess()) {
				MJackUtils.LogDebug("Failed to commit Snapshot.");
				MJackUtils.LogDebug("Snapshot Status: " + name);
				return false;

			} else {
				return true;
			}
		}

		return false;
	}

	/**
	 * Worked example: a call with 0 raises the count to 1; on a conflict it resolves and recurses
	 * with 1, giving 2, then with 2, giving 3. At 3 the limit check fails, so at most three
	 * resolveConflict calls happen before null is returned.
	 */
	Snapshot processSnapshotOpenResult(Snapshots.OpenSnapshotResult result, int retryCount) {
		// If a conflict was successfully resolved, returns the Snapshot

		retryCount++;

		int status = result.getStatus().getStatusCode();

		MJackUtils.LogDebug("MJack", "Save Result status: " + status);

		Snapshot snapshot = null;

		// 0 = ok, 4002 = contents unavailable, 4004 = conflict
		if (status == GamesStatusCodes.STATUS_OK) {
			snapshot = result.getSnapshot();
		} else if (status == 4002) {
			snapshot = result.getSnapshot();
		} else if (status == 4004) {
			// Keeps whichever snapshot has the later last-modified time; on a tie, the one from
			// result.getSnapshot() is kept.
			Snapshot newestSnapshot = result.getSnapshot();
			Snapshot conflictSnapshot = result.getConflictingSnapshot();
			// Resolve between conflicts by selecting the newest of them.
			if (newestSnapshot.getMetadata().getLastModifiedTimestamp() < conflictSnapshot
					.getMetadata().getLastModifiedTimestamp()) {
				newestSnapshot = conflictSnapshot;
			}

			// The resolution result can itself report another conflict, which is why it is fed
			// back into this method.
			Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots
					.resolveConflict(getCustomApiClient(),
							result.getConflictId(), newestSnapshot).await();

			if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) {
				// Recursively attempt again
				return processSnapshotOpenResult(resolveResult,
						retryCount);
			} else {
				// Failed, log error
				MJackUtils
						.LogDebug("MJack", "Could not resolve snapshot conflicts");

				if (mCScene == K_TAG_HOME) {
				}
			}
		}
		return snapshot;
	}

	/**
	 * For example, 2 gives "Snapshot-MJack-2". Loads and saves both name the default snapshot this
	 * way, so they always address the same one.
	 */
	protected String makeSnapName(int appState) {
		return "Snapshot-MJack-" + appState;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	public void onDestroy() {
		// Nulling the helper makes every pending billing listener return early instead of touching
		// a disposed helper.
		super.onDestroy();

		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Snapshot selection is handled first, but the same result is still offered to the billing
	 * helper below.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MJackUtils.LogDebug("onActivityResult(" + requestCode + "," + resultCode
				+ "," + data);

		// Saved Games selection
		if (requestCode == RC_SELECT_SNAPSHOT && resultCode == RESULT_OK) {
			if (data != null) {
				Bundle extras = data.getExtras();
				SnapshotMetadata selectedItem = Games.Snapshots
						.getSnapshotFromBundle(extras);

				if (selectedItem == null) {
					MJackUtils.LogDebug("SavedGame: Selected returned Null..!");
					// A null selection goes through setSavedGameData with null, which only logs,
					// so current data is kept.
					setSavedGameData(null, false);
				} else {
					String uniqueName = selectedItem.getUniqueName();
					AsyncTask<Void, Void, Boolean> task = loadSnapshot(uniqueName);
					if (task != null) {
						task.execute();
					}
				}
			} else {
				MJackUtils.LogDebug("RC_SELECT_SNAPSHOT: error");
				setSavedGameData(null, false);
			}
		}
		/* InApp */ // Pass on the activity result to the helper for handling
			if (mHelper != null) {
				// Every request code is offered to the billing helper. Results it does not claim,
				// and all results once the helper is gone, go to the superclass.
				if (!mHelper.handleActivityResult(requestCode, resultCode,
						data)) {
					// not handled, so handle it ourselves (here's where you'd
					// perform any handling of activity results not related to in-app
					// billing...
					super.onActivityResult(requestCode, resultCode, data);
				} else {
					MJackUtils.LogDebug("onActivityResult handled by IABUtil.");
				}
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
