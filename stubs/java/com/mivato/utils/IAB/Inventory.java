/* Part of the stand-in for Google Play billing: owned purchases and item details by SKU. */
package com.mivato.utils.IAB;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();
    private final Map<String, SkuDetails> mSkuDetails = new HashMap<String, SkuDetails>();

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuDetails.get(sku);
    }

    public void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }

    public void addSkuDetails(SkuDetails details) {
        mSkuDetails.put(details.getSku(), details);
    }

    boolean erasePurchase(String sku) {
        return mPurchases.remove(sku) != null;
    }

    /** What of this inventory the given SKUs name, with their details only when asked for. */
    Inventory select(List<String> skus, boolean withDetails) {
        Inventory selected = new Inventory();
        selected.mPurchases.putAll(mPurchases);
        if (withDetails && skus != null) {
            for (String sku : skus) {
                if (mSkuDetails.containsKey(sku)) {
                    selected.addSkuDetails(mSkuDetails.get(sku));
                }
            }
        }
        return selected;
    }
}
