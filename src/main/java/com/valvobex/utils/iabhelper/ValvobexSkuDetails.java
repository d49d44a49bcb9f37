/*
 * Parses a product's details JSON once in the constructor, keeping the raw text for getJson and
 * toString and copying productId, price and title into fields. optString turns a missing key into
 * an empty string rather than an error, while text that is not a JSON object throws JSONException.
 */
package com.valvobex.utils.iabhelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details of a product as the billing service describes it (a JSON object from getSkuDetails).
 */
public class ValvobexSkuDetails {

    private final String json;
    private final String sku;
    private final String price;
    private final String title;

    public ValvobexSkuDetails(String json) throws JSONException {
        this.json = json;
        JSONObject obj = new JSONObject(json);
        sku = obj.optString("productId");
        price = obj.optString("price");
        title = obj.optString("title");
    }

    public String getJson() {
        return json;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + json;
    }
}
