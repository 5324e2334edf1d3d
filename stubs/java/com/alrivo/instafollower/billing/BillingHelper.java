/*
 * Stand-in for the store apps' in-app billing service (Cafebazaar, Myket, IranApps and the Neopay
 * gateway) and its helper. No store runs here, so it answers unpaid: setup succeeds, a purchase flow
 * ends cancelled and the inventory is empty, unless a test's own call to addPurchase has put a
 * purchase in. It checks and makes no key or signature; the purchase is checked by the app's server.
 */
package com.alrivo.instafollower.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class BillingHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /** Owned purchases by SKU: only a test's addPurchase puts one here, consuming takes it out. */
    private static final Map<String, Purchase> owned = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase info);
    }

    public interface InventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    /** For tests only: the user has paid for sku in the store; the purchase's one id is its token and its order id. */
    public static void addPurchase(String sku, String token) {
        try {
            String json = new org.json.JSONObject().put("productId", sku).put("purchaseToken", token)
                    .put("orderId", token).put("purchaseState", 0).toString();
            synchronized (owned) {
                owned.put(sku, new Purchase("inapp", json, ""));
            }
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public BillingHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(final SetupFinishedListener listener) {
        handler.post(() -> listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
    }

    /**
     * The activity, request code and payload are ignored: unlike the store's helper, no purchase
     * screen is opened, and the purchase passed back carries no developer payload.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final PurchaseFinishedListener listener, String payload) {
        final Purchase purchase;
        synchronized (owned) {
            purchase = owned.get(sku);
        }
        handler.post(() -> {
            if (purchase == null) {
                listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
            } else {
                listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            }
        });
    }

    public void queryInventoryAsync(final InventoryFinishedListener listener) {
        final Inventory inventory;
        synchronized (owned) {
            inventory = new Inventory(new HashMap<>(owned));
        }
        handler.post(() -> listener.onQueryInventoryFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory));
    }

    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) {
        boolean consumed = false;
        synchronized (owned) {
            Purchase mine = owned.get(purchase.getSku());
            if (mine != null && mine.getToken().equals(purchase.getToken())) {
                owned.remove(purchase.getSku());
                consumed = true;
            }
        }
        final BillingResult result = consumed
                ? new BillingResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                : new BillingResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
        handler.post(() -> listener.onConsumeFinished(purchase, result));
    }

    /** No store activity is started here, so there is never a result to take. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
