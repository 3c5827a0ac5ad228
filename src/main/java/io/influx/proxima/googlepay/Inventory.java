package io.influx.proxima.googlepay;

import java.util.HashMap;
import java.util.Map;

/**
 * What an inventory query found: the listings of the asked products and the purchases owned,
 * each by product id.
 */
public class Inventory {

    private Map<String, SkuDetails> mSkuMap = new HashMap<>();
    private Map<String, Purchase> mPurchaseMap = new HashMap<>();

    /**
     * Null when the product is unknown to the store.
     */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    /**
     * Null when the product is not owned.
     */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
