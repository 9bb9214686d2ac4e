// Stand-in for the Play Billing client (stubs/, not the real library): a purchase made by a test
// from its JSON and signature. The fields are read from the JSON with org.json; the stand-in's
// acknowledgePurchase sets the acknowledged flag.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public final class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    private final ArrayList<String> skus = new ArrayList<>();
    private final String purchaseToken;
    private final long purchaseTime;
    private final int purchaseState;
    boolean acknowledged;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        JSONObject json = new JSONObject(originalJson);
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                skus.add(ids.getString(i));
            }
        }
        String id = json.optString("productId", null);
        if (id != null && !skus.contains(id)) {
            skus.add(id);
        }
        purchaseToken = json.optString("purchaseToken", null);
        purchaseTime = json.optLong("purchaseTime");
        // The JSON value is returned unchanged. The real library maps a stored 4 to PENDING and
        // anything else to PURCHASED, so a test's JSON must hold 1 or 2 itself.
        purchaseState = json.optInt("purchaseState");
        acknowledged = json.optBoolean("acknowledged");
    }

    public ArrayList<String> getSkus() {
        return skus;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
