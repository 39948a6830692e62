/*
 * Stand-in for Google Play in-app billing, which is not here and is not rebuilt. Every answer
 * comes later, on the main looper. Setup succeeds; the store answers unpaid: a purchase flow
 * ends in a failure with no purchase, and subscriptions are not supported. The store's inventory
 * (PLAY_STORE) holds only the purchases and item details that a test's own call put into it;
 * consuming an owned purchase removes it.
 */
package com.mivato.utils.IAB;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final String ITEM_TYPE_INAPP = "inapp";

    /** The store's side, shared by every helper. */
    public static Inventory PLAY_STORE = new Inventory();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mRequestCode = -1;
    private boolean mDisposed = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * The flag is ignored here; the real helper turns its debug logging on or off with it.
     */
    public void enableDebugLogging(boolean enable) {
    }

    /**
     * Answers are posted whether or not setup is done or another call is pending; the real
     * IabHelper throws IllegalStateException in those cases.
     */
    private void later(Runnable answer) {
        if (!mDisposed) {
            mHandler.post(answer);
        }
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        later(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public boolean subscriptionsSupported() {
        return false;
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        later(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                        PLAY_STORE.select(moreSkus, querySkuDetails));
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    /** The store answers unpaid: the flow ends in a failure, with no purchase. */
    public void launchPurchaseFlow(Activity act, final String sku, String itemType, int requestCode,
            final OnIabPurchaseFinishedListener listener, String extraData) {
        mRequestCode = requestCode;
        later(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED,
                        "Purchase of " + sku + " was not paid."), null);
            }
        });
    }

    /** Answers whether the request code is that of this helper's purchase flow. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is compared; result and data are ignored and no listener is
        // called, whereas the real helper reads the purchase from data and reports it.
        return requestCode == mRequestCode;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final boolean owned = PLAY_STORE.erasePurchase(purchase.getSku());
        later(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, owned
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                        : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
            }
        });
    }

    public void dispose() {
        mDisposed = true;
    }
}
