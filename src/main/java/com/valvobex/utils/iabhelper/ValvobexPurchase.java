package com.valvobex.utils.iabhelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it (its signed purchase JSON).
 */
public class ValvobexPurchase {

    private final String itemType;
    private final String originalJson;
    private final String sku;
    private final String developerPayload;
    private final String token;

    /**
     * @param purchaseJson the purchase data, whose signature the helper has already verified
     */
    public ValvobexPurchase(String itemType, String purchaseJson) throws JSONException {
        this.itemType = itemType;
        this.originalJson = purchaseJson;
        JSONObject obj = new JSONObject(purchaseJson);
        sku = obj.optString("productId");
        developerPayload = obj.optString("developerPayload");
        token = obj.optString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    String getItemType() {
        return itemType;
    }

    String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Purchase(" + itemType + "): " + originalJson;
    }
}
