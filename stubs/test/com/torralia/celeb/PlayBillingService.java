// Stand-in for Google Play's side of the in-app billing service. It answers unpaid: it owns nothing
// unless a test's own call sets a purchase, its buy screen pays only when a test calls pay() and
// answers it, and consuming removes the purchase.
package com.torralia.celeb;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import com.android.vending.billing.IInAppBillingService;

public class PlayBillingService extends IInAppBillingService.Stub {
    public static final String BUY_ACTION = "com.android.vending.billing.PURCHASE";
    /** Purchases listed per page, small so that a caller must follow the continuation token. */
    private static final int PAGE = 2;
    private final Map<String, String> owned = new LinkedHashMap<>();
    private final Map<String, String> skuByToken = new HashMap<>();
    private int orders;

    /** A test's own call: the user now owns sku, bought with payload; gives the purchase JSON. */
    public synchronized String own(String sku, String payload) {
        String token = "token." + ++orders;
        Map<String, Object> purchase = new LinkedHashMap<>();
        purchase.put("orderId", "order." + orders);
        purchase.put("packageName", RuntimeEnvironment.getApplication().getPackageName());
        purchase.put("productId", sku);
        purchase.put("purchaseToken", token);
        purchase.put("developerPayload", payload);
        String json = new JSONObject(purchase).toString();
        owned.put(sku, json);
        skuByToken.put(token, sku);
        return json;
    }

    /**
     * Play signs purchase data with the developer's RSA key; this gives only a hex of the JSON's
     * hash.
     */
    public static String sign(String json) {
        return "signed." + Integer.toHexString(json.hashCode());
    }

    public synchronized boolean owns(String sku) {
        return owned.containsKey(sku);
    }

    /** The user pays on buyScreen: Play now owns what it shows; gives the purchase JSON. */
    public String pay(Intent buyScreen) {
        return own(buyScreen.getStringExtra("sku"), buyScreen.getStringExtra("payload"));
    }

    /** The buy screen's answer for a purchase. */
    public Intent answer(String json) {
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
                .putExtra("INAPP_DATA_SIGNATURE", sign(json));
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && type.equals("inapp") ? 0 : 3;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", owns(sku) ? 7 : 0);
        if (!owns(sku)) {
            Intent buyScreen = new Intent(BUY_ACTION).putExtra("sku", sku).putExtra("payload", payload);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    buyScreen, PendingIntent.FLAG_IMMUTABLE));
        }
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // Ignores type and lists every purchase, unlike Play, which lists only that type; the
        // token is just the next index.
        ArrayList<String> all = new ArrayList<>(owned.values());
        int from = continuationToken == null ? 0 : Integer.parseInt(continuationToken);
        int to = Math.min(all.size(), from + PAGE);
        ArrayList<String> data = new ArrayList<>(all.subList(from, to));
        ArrayList<String> signatures = new ArrayList<>();
        for (String json : data) {
            signatures.add(sign(json));
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        answer.putString("INAPP_CONTINUATION_TOKEN", to < all.size() ? Integer.toString(to) : null);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        String sku = skuByToken.remove(purchaseToken);
        return sku != null && owned.remove(sku) != null ? 0 : 8;
    }
}
