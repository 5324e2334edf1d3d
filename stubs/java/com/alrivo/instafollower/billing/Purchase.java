/*
 * Stand-in for the store billing helper's purchase (see BillingHelper): the store's purchase data
 * (JSON) and its signature, as the store hands them over.
 */
package com.alrivo.instafollower.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final JSONObject data;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.data = new JSONObject(jsonPurchaseInfo);
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return data.optString("productId");
    }

    public String getToken() {
        return data.optString("purchaseToken");
    }

    public String getOrderId() {
        return data.optString("orderId");
    }

    public String getDeveloperPayload() {
        return data.optString("developerPayload");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPurchaseData() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase(type:" + itemType + "):" + originalJson;
    }
}
