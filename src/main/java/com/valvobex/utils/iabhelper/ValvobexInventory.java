/*
 * Keeps two maps keyed by SKU, one of product details and one of owned purchases. The
 * package-private add methods fill them, and the getters return null for an SKU that was never
 * added.
 */
package com.valvobex.utils.iabhelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the billing service reported: the products' details and the purchases the user owns, by SKU.
 */
public class ValvobexInventory {

    private final Map<String, ValvobexSkuDetails> skuDetails = new HashMap<String, ValvobexSkuDetails>();
    private final Map<String, ValvobexPurchase> purchases = new HashMap<String, ValvobexPurchase>();

    public ValvobexSkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public ValvobexPurchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addSkuDetails(ValvobexSkuDetails details) {
        skuDetails.put(details.getSku(), details);
    }

    /**
     * A second purchase with the same SKU replaces the first, so each SKU keeps at most one
     * purchase.
     */
    void addPurchase(ValvobexPurchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    List<String> getOwnedSkus() {
        return new ArrayList<String>(purchases.keySet());
    }
}
