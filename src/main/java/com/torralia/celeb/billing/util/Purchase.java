/*
 * Parses one purchase JSON from Play once, at construction, and keeps the raw JSON and its
 * signature unchanged for the game to verify.
 */
package com.torralia.celeb.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Google Play reports it: its JSON and that JSON's signature.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String developerPayload;
    private final String token;

    public Purchase(String json, String signature) throws JSONException {
        JSONObject object = new JSONObject(json);
        this.originalJson = json;
        this.signature = signature;
        // productId and purchaseToken are required, and their absence throws JSONException;
        // developerPayload is optional and becomes an empty string when absent.
        this.sku = object.getString("productId");
        this.developerPayload = object.optString("developerPayload");
        this.token = object.getString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }
}
