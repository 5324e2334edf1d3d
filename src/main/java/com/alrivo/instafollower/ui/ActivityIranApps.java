/*
 * Runs one in-app purchase or purchase check against the device's store app and hands the outcome
 * back to the calling activity as result extras. onCreate reads the API_TYPE extra, sets up the
 * billing helper, and then either launches a purchase flow or queries the inventory. Each owned or
 * newly bought item goes to checkPurchaseToken, which fetches an access token and asks the store's
 * web API for the purchase state. parsePurchaseState then either finishes at once or, for
 * consumable types, has consumePurchase consume the item. verifyPurchase reports the consumed item
 * to the app's own server, and every path ends in finishWithResult.
 */
package com.alrivo.instafollower.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.billing.BillingHelper;
import com.alrivo.instafollower.billing.BillingResult;
import com.alrivo.instafollower.billing.Inventory;
import com.alrivo.instafollower.billing.Purchase;
import com.alrivo.instafollower.callback.CountCallback;
import com.alrivo.instafollower.callback.LoginCallback;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.HttpTask;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.common.ToastHelper;
import com.alrivo.instafollower.core.ApplicationLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callbacks from the billing helper, the HTTP tasks and the ApiClient all write to the same
 * instance fields and are mostly reposted to ApplicationLoader.applicationHandler, so they run one
 * after another on that handler's thread.
 */
public class ActivityIranApps extends Activity {

    /**
     * Static so every listener and callback reaches the same helper; it is assigned in onCreate
     * and set back to null in onDestroy.
     */
    static BillingHelper iabHelper;

    /**
     * Product ids indexed by skuIndex or processedCount; the order in which onCreate adds them
     * fixes which id each index means.
     */
    private static ArrayList<String> skuList = new ArrayList<>();
    private ApiClient apiClient = ApiClient.getInstance();
    /**
     * One of "Consumable", "ConsumableSpecial", "CheckConsumable", "NonConsumable" or
     * "CheckNonConsumable", taken from the API_TYPE extra; it chooses the start action in onCreate
     * and the branches taken later.
     */
    private String apiType;
    private Boolean resultOk;
    /**
     * shopId is forwarded to the app server in verifyPurchase; skuIndex selects the product from
     * skuList for the non-check flows.
     */
    private int shopId = 0 , skuIndex = 0;
    /**
     * skuPack is the special-offer product id; when it is non-empty, checkPurchaseToken queries it
     * instead of a skuList entry. billingToken is set by consumePurchase and returned as the "bt"
     * extra.
     */
    private String developerPayload, skuPack = null, billingToken = null;

    /**
     * Used only by the CheckConsumable walk: processedCount is the skuList position being checked,
     * and grantedCount counts positions found owned.
     */
    private int processedCount = 0, grantedCount = 0;


    /**
     * Checks one skuList entry per inventory query. If the entry at processedCount is owned, its
     * data goes to checkPurchaseToken, and verifyPurchase later moves to the next entry. If it is
     * not owned, the walk advances and queries again until the list is exhausted.
     */
    BillingHelper.InventoryFinishedListener consumableInventoryListener = new BillingHelper.InventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            Log.d("ActivityIranApps", "ConsumableInventoryListener finished.");
            if (result.isFailure()) {
                Log.d("ActivityIranApps", "Failed to ConsumableInventoryListener: " + result);
                ToastHelper.showToastResource(R.string.checkFailedBuyError, 2, false);
                resultOk = false;
                finishWithResult();
                return;
            } else {
                Log.d("ActivityIranApps", "ConsumableInventoryListener was successful.");
                // Every entry after the first is reached through a fresh asynchronous query, not
                // by a loop over a single inventory result.
                if (inventory.hasPurchase(skuList.get(processedCount))) {
                    Purchase gasPurchase = inventory.getPurchase(skuList.get(processedCount));
                    try {
                        // Counted before verification, so the closing toast reports success even
                        // when that item's server check later fails.
                        grantedCount++;
                        checkPurchaseToken(gasPurchase.getToken(), gasPurchase.getItemType(), gasPurchase.getSignature(), gasPurchase.getOriginalJson(), gasPurchase.getOrderId(), gasPurchase.getDeveloperPayload());
                    } catch (Exception e) {
                        e.printStackTrace();
                        processedCount++;
                    }
                } else {
                    // Passing this reuses the same listener for the next position; the recursion
                    // ends when processedCount reaches skuList.size().
                    processedCount++;
                    if (processedCount < skuList.size()) {
                        iabHelper.queryInventoryAsync(this);
                    } else {
                        // With the 18 entries added in onCreate and none owned, processedCount
                        // climbs from 0 to 18, grantedCount stays 0, and the "user does not have"
                        // toast is shown.
                        if (grantedCount > 0) {
                            ToastHelper.showToastResource(R.string.checkFailedBuySuccess, 2, true);
                        } else {
                            ToastHelper.showToastResource(R.string.checkFailedBuyUserNotHave, 2, true);
                        }
                        resultOk = true;
                        finishWithResult();
                        return;
                    }
                }
                Log.d("ActivityIranApps", "ConsumableInventoryListener End");
            }
        }
    };

    /**
     * Moves the CheckConsumable walk forward after a consume finishes, whether or not the consume
     * succeeded.
     */
    BillingHelper.ConsumeFinishedListener consumeListener = new BillingHelper.ConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, BillingResult result) {
            if (result.isSuccess()) {
            }
            // The result is not inspected; the position advances in both cases.
            processedCount++;
            if (processedCount < skuList.size()) {
                iabHelper.queryInventoryAsync(consumableInventoryListener);
            } else {
                resultOk = true;
                finishWithResult();
            }
        }
    };

    /**
     * Used for CheckNonConsumable: it looks up the purchase of skuList[skuIndex] and sends its
     * token for a server check. Item type, signature, data and order id stay null because that
     * type finishes without consuming.
     */
    BillingHelper.InventoryFinishedListener queryInventoryListener = new BillingHelper.InventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {

            Log.d("ActivityIranApps", "Query inventory finished.");
            if (result.isFailure()) {
                Log.d("ActivityIranApps", "Failed to query inventory: " + result);
                resultOk = false;
                finishWithResult();
                return;
            } else {
                // The product id is read from skuList, so skuIndex must match the position the
                // caller meant.
                checkPurchaseToken(inventory.getPurchase(skuList.get(skuIndex)).getToken(),
                        null,
                        null,
                        null,
                        null,
                        inventory.getPurchase(skuList.get(skuIndex)).getDeveloperPayload());
            }
        }
    };

    /**
     * Handles the result of a purchase launched for skuList[skuIndex]. A returned SKU that does
     * not match that entry is treated as a failure.
     */
    BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            Log.d("ActivityIranApps", "Purchase finished: " + result + ", purchase: " + purchase);
            if (result.isFailure()) {
                Log.d("ActivityIranApps", "Error purchasing: " + result);
                ToastHelper.showToastResource(R.string.PremiumFail, 2, false);

                resultOk = false;
                finishWithResult();

                return;
            } else {
                Log.d("ActivityIranApps", "Purchase successful.");
                // Guards against a result for a product other than the one this activity launched.
                if (purchase.getSku().equals(skuList.get(skuIndex))) {
                    Log.i("ActivityIranApps", "back of bazaar ok.");

                    String developerPayload = purchase.getDeveloperPayload();
                    // A non-consumable item is only checked, so only its token and payload are
                    // passed.
                    if ("NonConsumable".equals(apiType)) {
                        checkPurchaseToken(purchase.getToken(),
                                null,
                                null,
                                null,
                                null,
                                developerPayload);
                    } else if ("Consumable".equals(apiType)) {
                        // A consumable item needs type, signature and original JSON later to
                        // rebuild a Purchase for consumeAsync; the order id travels in the fifth
                        // argument, which checkPurchaseToken calls token.
                        checkPurchaseToken(purchase.getToken(),
                                purchase.getItemType(),
                                purchase.getSignature(),
                                purchase.getOriginalJson(),
                                purchase.getOrderId(),
                                developerPayload);
                    }
                } else {
                    Log.i("ActivityIranApps", "back of bazaar Fail.");
                    resultOk = false;
                    finishWithResult();
                }
            }
        }
    };

    /**
     * Same as purchaseListener, except the purchase is matched against skuPack and the consumable
     * branch is taken for "ConsumableSpecial".
     */
    BillingHelper.PurchaseFinishedListener specialPurchaseListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            Log.d("ActivityIranApps", "Purchase finished: " + result + ", purchase: " + purchase);
            if (result.isFailure()) {
                Log.d("ActivityIranApps", "Error purchasing: " + result);
                ToastHelper.showToastResource(R.string.PremiumFail, 2, false);

                resultOk = false;
                finishWithResult();

                return;
            } else {
                Log.d("ActivityIranApps", "Purchase successful.");
                // skuPack comes from the SKU_PACK extra; if it was not supplied, the result here
                // is a mismatch and the activity finishes with a failure.
                if (purchase.getSku().equals(skuPack)) {
                    Log.i("ActivityIranApps", "back of bazaar ok.");
                    String developerPayload = purchase.getDeveloperPayload();
                    if ("NonConsumable".equals(apiType)) {
                        checkPurchaseToken(purchase.getToken(),
                                null,
                                null,
                                null,
                                null,
                                developerPayload);
                    } else if ("ConsumableSpecial".equals(apiType)) {
                        checkPurchaseToken(purchase.getToken(),
                                purchase.getItemType(),
                                purchase.getSignature(),
                                purchase.getOriginalJson(),
                                purchase.getOrderId(),
                                developerPayload);
                    }
                }else{
                    Log.i("ActivityIranApps", "back of bazaar Fail.");
                    resultOk = false;
                    finishWithResult();
                }
            }
        }
    };

    /**
     * Asks the app server for the access token the store API needs. The response text reaches the
     * caller only through onError, reposted to the main handler; onSuccess does nothing, so a
     * caller sees nothing on that path.
     */
    private void fetchShopData(final LoginCallback callback) {
        ArrayList params = new ArrayList<>();
        ArrayList headers = new ArrayList<>();

        // Wraps the caller's callback so its onError runs on ApplicationLoader.applicationHandler
        // and not on the HTTP task's thread.
        LoginCallback customCallback = new LoginCallback() {
            @Override
            public void onError(final String message) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(message);
                    }
                });
            }

            @Override
            public void onSuccess(String result) {
            }
        };

        HttpTask httpTask = new HttpTask(ApplicationLoader.applicationContext, customCallback, params, headers);
        // The request carries no parameters or headers; the lists are created empty.
        httpTask.execute(AppUtils.getString(R.string.BUY_WS_SERVER) + "cafebazaar/instafollowIranapps/");
    }

    /**
     * Reports a checked purchase to the app server and continues the flow from the reply. A status
     * of 2 means consumption succeeded and 1 means it failed, as passed by consumePurchase.
     * onCount saves the returned counter only for status 2.
     */
    private void verifyPurchase(final String token, final int status) {
        CountCallback countCallback = new CountCallback() {
            @Override
            public void onCount(final int count) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only a successful consumption credits the user; for status 1 the
                            // activity finishes with resultOk false even though the server
                            // answered.
                            if (status == 2) {
                                SessionManager.saveCounter(count);
                                // During CheckConsumable the walk continues with the next skuList
                                // position instead of finishing; for example, after position 3 the
                                // next query checks position 4.
                                if (apiType.equals("CheckConsumable")) {
                                    processedCount++;
                                    if (processedCount < skuList.size()) {
                                        iabHelper.queryInventoryAsync(consumableInventoryListener);
                                        return;
                                    } else {
                                        if (grantedCount > 0) {
                                            ToastHelper.showToastResource(R.string.checkFailedBuySuccess, 2, true);
                                        } else {
                                            ToastHelper.showToastResource(R.string.checkFailedBuyUserNotHave, 2, true);
                                        }
                                        resultOk = true;
                                        finishWithResult();
                                        return;
                                    }
                                }

                                resultOk = true;
                                finishWithResult();
                                return;
                            } else {
                                resultOk = false;
                                finishWithResult();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            resultOk = false;
                            finishWithResult();
                            return;
                        }
                    }
                });
            }

            @Override
            public void onError(final String message) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // On a server error during CheckConsumable, the current item is skipped
                        // and the walk goes on, so one failed report does not stop the others.
                        if (apiType.equals("CheckConsumable")) {
                            processedCount++;
                            if (processedCount < skuList.size()) {
                                iabHelper.queryInventoryAsync(consumableInventoryListener);
                                return;
                            } else {
                                if (grantedCount > 0) {
                                    ToastHelper.showToastResource(R.string.checkFailedBuySuccess, 2, true);
                                } else {
                                    ToastHelper.showToastResource(R.string.checkFailedBuyUserNotHave, 2, true);
                                }
                                resultOk = true;
                                finishWithResult();
                                return;
                            }
                        } else {
                            // A failed consumption that also fails to report ends the flow and
                            // shows the server's message.
                            if (status == 1) {
                                resultOk = false;
                                ToastHelper.showToast(message, 2, false);
                                finishWithResult();
                                return;
                            } else {
                                // For status 2 the same report is sent again with the same token
                                // and status.
                                verifyPurchase(token, status);
                            }
                        }
                    }
                });
            }
        };

        // A special offer with a product id is saved with the target user's id, username and
        // picture from the stored special offer; every other case is saved as an ordinary
        // purchase.
        if (apiType.equals("ConsumableSpecial") && !AppUtils.isEmpty(skuPack)) {
            apiClient.saveUserSpecialOff(countCallback, SessionManager.getUserId(),
                    SessionManager.getSpecialOffer().targetUserId, SessionManager.getSpecialOffer().targetUsername, SessionManager.getSpecialOffer().targetPicture, token, skuPack, "IranApps", shopId, status);

        } else {
            // The product id follows the same index rule as in checkPurchaseToken: processedCount
            // while checking owned items, skuIndex otherwise.
            apiClient.saveUserBuy(countCallback, SessionManager.getUserId(), SessionManager.getUsername(), token, skuList.get(apiType.equals("CheckConsumable") ? processedCount : skuIndex), "IranApps", shopId, status);
        }
    }

    /**
     * Rebuilds a Purchase from the stored type, original JSON and signature, consumes it, and then
     * reports to the server with status 2 or 1 depending on whether consumption succeeded.
     */
    private void consumePurchase(final String token, String itemType, String purchaseData, String signature) {
        // Kept so finishWithResult can return it as "bt"; the value is whatever the caller passed
        // as token, which in the consumable flows is the purchase's order id.
        billingToken = token;

        try {
            // The Purchase constructor is inside the try because it reads the JSON data; any
            // exception here finishes the activity with a failure.
            Purchase purchase = new Purchase(itemType, purchaseData, signature);
            iabHelper.consumeAsync(purchase, new BillingHelper.ConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, final BillingResult result) {
                    ApplicationLoader.applicationHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // verifyPurchase runs in both cases; only the status tells the server
                            // side and the onCount handler whether the item was consumed.
                            if (result.isSuccess()) {
                                Log.d("ActivityIranApps", "consumeFinishedListener tr.");
                                verifyPurchase(token, 2);
                            } else {
                                Log.d("ActivityIranApps", "consumeFinishedListener fl.");
                                verifyPurchase(token, 1);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            resultOk = false;
            finishWithResult();
        }
    }

    /**
     * Reads the store API's reply. A reply of 5 characters or fewer counts as a failed check, and
     * otherwise only a purchaseState of 0 counts as a valid purchase. A valid purchase either
     * finishes at once (non-consumable types) or moves on to consumption (consumable types).
     */
    private void parsePurchaseState(String result, final String itemType, final String signature, final String purchaseData, final String token) {
        Log.d("ActivityIranApps", "parseCheckBuyToken Start.");
        try {
            // Starts at 1 so a reply without a purchaseState key is rejected: {"purchaseState":0}
            // passes, while {"orderId":"x"} keeps 1 and shows the failure toast.
            int purchaseState = 1;
            // Filters out empty or near-empty bodies before JSON parsing; a body such as "{}" has
            // length 2 and is reported as a check failure.
            if (result.length() > 5) {
                JSONObject jo = new JSONObject(result);
                if (jo != null) {
                    if (jo.has("purchaseState"))
                        purchaseState = jo.getInt("purchaseState");
                    // Both outcomes are posted to the main handler, because this method may be
                    // called from an HTTP callback.
                    if (purchaseState == 0) {
                        Log.d("ActivityIranApps", "parseCheckBuyToken true.");
                        ApplicationLoader.applicationHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Check and purchase types for non-consumables end here with
                                // success; the three consumable types go on to consumption and
                                // server reporting.
                                if ("NonConsumable".equals(apiType) || "CheckNonConsumable".equals(apiType)) {
                                    resultOk = true;
                                    finishWithResult();
                                } else if ("Consumable".equals(apiType) || "ConsumableSpecial".equals(apiType)
                                        || "CheckConsumable".equals(apiType)) {
                                    consumePurchase(token, itemType, purchaseData, signature);
                                }
                            }
                        });
                    } else {
                        ApplicationLoader.applicationHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("ActivityIranApps", "parseCheckBuyToken False.");
                                ToastHelper.showToastResource(R.string.PremiumFail, 2, false);
                                resultOk = false;
                                finishWithResult();
                                return;
                            }
                        });
                    }
                } else {
                    ApplicationLoader.applicationHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showToastResource(R.string.PremiumCheckFail, 2, false);
                            resultOk = false;
                            finishWithResult();
                            return;
                        }
                    });
                }
            } else {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showToastResource(R.string.PremiumCheckFail, 2, false);
                        resultOk = false;
                        finishWithResult();
                        return;
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastHelper.showToastResource(R.string.PremiumCheckFail, 2, false);
            resultOk = false;
            finishWithResult();
            return;
        }
    }

    /**
     * Counts access-token round trips in checkPurchaseToken that end in the onSuccess branch; it
     * starts at 1 and is compared against 4.
     */
    private int retryCount = 1;

    /**
     * Obtains an access token through fetchShopData, then calls the store's purchase-status
     * endpoint for the product and token and passes the reply to parsePurchaseState. The itemType,
     * signature, purchaseData and token arguments are only carried along for a later consumption.
     */
    private void checkPurchaseToken(final String purchaseToken, final String itemType, final String signature, final String purchaseData, final String token, final String developerPayload) {
        final ArrayList params = new ArrayList<>();
        final ArrayList headers = new ArrayList<>();

        // The token arrives in onError; onSuccess of this callback is empty.
        fetchShopData(new LoginCallback() {
            @Override
            public void onError(final String message) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty token response makes the whole request repeat at once with the
                        // same arguments.
                        if (!AppUtils.isEmpty(message)) {

                            LoginCallback customCallback = new LoginCallback() {
                                @Override
                                public void onError(final String message) {
                                    ApplicationLoader.applicationHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (ApplicationLoader.debug)
                                                System.out.println("Data_Check_Buy : " + message);
                                            // The HTTP task delivers the endpoint's reply body
                                            // through onError, so this is the normal path into
                                            // parsePurchaseState.
                                            parsePurchaseState(message, itemType, signature, purchaseData, token);
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(final String result) {
                                    ApplicationLoader.applicationHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (ApplicationLoader.debug)
                                                System.out.println("Data_Check_Buy2 : faild.");

                                            // With retryCount starting at 1, the request is
                                            // repeated when it is 1, 2 and 3, so three retries
                                            // occur before the fourth onSuccess shows
                                            // PremiumCheckFail.
                                            if (retryCount < 4) {
                                                retryCount++;
                                                checkPurchaseToken(purchaseToken, itemType, signature, purchaseData, token, developerPayload);
                                            } else {
                                                ApplicationLoader.applicationHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        ToastHelper.showToastResource(R.string.PremiumCheckFail, 2, false);
                                                        resultOk = false;
                                                        finishWithResult();
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            };

                            HttpTask httpTask = new HttpTask(ApplicationLoader.applicationContext, customCallback, params, headers);

                            // A non-empty skuPack always wins; otherwise CheckConsumable uses
                            // processedCount and every other type uses skuIndex. For example,
                            // skuIndex 2 gives "insta500".
                            String productId = AppUtils.isEmpty(skuPack) ? skuList.get(apiType.equals("CheckConsumable") ? processedCount : skuIndex) : skuPack;

                            // The path is built from the configured base URL, the app's package
                            // name, the product id and the purchase token; the access token is
                            // trimmed so a trailing newline from the response does not end up in
                            // the query string.
                            httpTask.execute(AppUtils.getString(R.string.IRANAPPS_API_SERVER) + "v2/" +
                                    "applications/" + AppUtils.getPackageName() + "/purchases/" +
                                    "products/" + productId + "/tokens/" +
                                    purchaseToken + "?access_token=" + message.trim());
                        } else {
                            // Repeats the access-token request with the same arguments.
                            checkPurchaseToken(purchaseToken, itemType, signature, purchaseData, token, developerPayload);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(String result) {
            }
        });
    }

    /**
     * Always returns RESULT_OK; the caller has to read resultForBack to learn whether the flow
     * succeeded, and isCheck tells it whether this was a CheckConsumable run.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        // resultOk is a Boolean field, and every path in this class sets it just before calling
        // this method.
        intent.putExtra("resultForBack", resultOk);
        intent.putExtra("isCheck", apiType.equals("CheckConsumable"));
        intent.putExtra("bt", billingToken);

        // This is the only place in the class that calls finish().
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Forwards the store's purchase-screen result to the billing helper, which then calls
     * purchaseListener or specialPurchaseListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // super is called a second time only when the helper reports it did not handle this
            // request.
            if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled by the billing helper
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (RuntimeException e) {
            // Any exception from the helper ends the flow with a purchase failure; the work is
            // posted to the main handler.
            ApplicationLoader.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showToastResource(R.string.PremiumFail, 2, false);
                    resultOk = false;
                    finishWithResult();
                    return;
                }
            });
        } catch (Exception e) {
            ApplicationLoader.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showToastResource(R.string.PremiumFail, 2, false);
                    resultOk = false;
                    finishWithResult();
                    return;
                }
            });
        }
    }

    /**
     * Left empty so the back key is ignored and the screen closes only through finishWithResult.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Fills the product list, reads the request extras, and, if the network is up and the store
     * app is installed, starts billing setup. The setup callback then picks the first action from
     * apiType.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cafebazaar);

        // The order matters: skuIndex from the caller and processedCount both address entries by
        // position, so index 0 is "insta100" and index 17 is "buyfolower5000".
        skuList.add("insta100");
        skuList.add("insta200");
        skuList.add("insta500");
        skuList.add("insta1000");
        skuList.add("insta3000");
        skuList.add("insta4500");
        skuList.add("insta8500");
        skuList.add("insta18000");

        skuList.add("view100");
        skuList.add("view500");
        skuList.add("view1000");
        skuList.add("view5000");
        skuList.add("view10000");

        skuList.add("buyfolower100");
        skuList.add("buyfolower500");
        skuList.add("buyfolower1000");
        skuList.add("buyfolower2000");
        skuList.add("buyfolower5000");

        // Any extra that is absent keeps its default: apiType null, skuIndex 0, skuPack null,
        // shopId 0.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("API_TYPE"))
                apiType = extras.getString("API_TYPE");
            if (extras.containsKey("SKU_INDEX"))
                skuIndex = extras.getInt("SKU_INDEX");
            if (extras.containsKey("SKU_PACK"))
                skuPack = extras.getString("SKU_PACK");
            if (extras.containsKey("SHOP_ID"))
                shopId = extras.getInt("SHOP_ID");
        }


        // Billing is tried only when both conditions hold; the else branches below show one toast
        // and finish with resultOk false.
        if (AppUtils.isNetworkAvailable(ApplicationLoader.applicationContext) && AppUtils.isPackageInstalled(ApplicationLoader.applicationContext, "ir.tgbs.android.iranapp")) {

            String base64EncodedPublicKey = "YOUR_BILLING_PUBLIC_KEY";

            // The second argument is the key the helper uses to verify purchase signatures.
            iabHelper = new BillingHelper(this, base64EncodedPublicKey);

            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            Log.d("ActivityIranApps", "Starting setup.");


            // Setup is asynchronous, so no billing call is made in onCreate itself; everything
            // starts from this callback.
            iabHelper.startSetup(new BillingHelper.SetupFinishedListener() {
                @Override
                public void onSetupFinished(BillingResult result) {

                    Log.d("ActivityIranApps", "Setup finished.");

                    if (!result.isSuccess()) {
                        ToastHelper.showToastResource(R.string.premiumSetupError, 2, false);
                        Log.d("ActivityIranApps", "Problem setting up In-app Billing: " + result);
                        resultOk = false;
                        finishWithResult();
                        return;
                    } else {
                        Log.d("ActivityIranApps", "Start For Billing ");
                        // The purchase types launch the store's purchase screen with a generated
                        // payload, and the result comes back through onActivityResult. The check
                        // types query the inventory without showing any purchase screen.
                        if ("Consumable".equals(apiType)) {
                            try {
                                developerPayload = AppUtils.getConsumablePayload();
                                iabHelper.launchPurchaseFlow(ActivityIranApps.this, skuList.get(skuIndex), 0, purchaseListener, developerPayload);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d("ActivityIranApps", "Start For Consumable  Billing Failed");
                                ToastHelper.showToastResource(R.string.PremiumFail, 2, false);
                                resultOk = false;
                                finishWithResult();
                            }
                        } else if ("ConsumableSpecial".equals(apiType)) {
                            try {
                                developerPayload = AppUtils.getConsumablePayload();
                                iabHelper.launchPurchaseFlow(ActivityIranApps.this, skuPack, 0, specialPurchaseListener, developerPayload);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d("ActivityIranApps", "Start For Consumable  Billing Failed");
                                ToastHelper.showToastResource(R.string.PremiumFail, 2, false);
                                resultOk = false;
                                finishWithResult();
                            }
                        } else if ("CheckConsumable".equals(apiType)) {
                            // Starts the walk over skuList at processedCount 0 with grantedCount
                            // 0.
                            iabHelper.queryInventoryAsync(consumableInventoryListener);
                        } else if ("NonConsumable".equals(apiType)) {
                            try {
                                developerPayload = AppUtils.getNonConsumablePayload();
                                iabHelper.launchPurchaseFlow(ActivityIranApps.this, skuList.get(skuIndex), 0, purchaseListener, developerPayload);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d("ActivityIranApps", "Start For NonConsumable Billing Failed");
                                ToastHelper.showToastResource(R.string.PremiumFail, 2, false);
                                resultOk = false;
                                finishWithResult();
                            }

                        } else if ("CheckNonConsumable".equals(apiType)) {
                            // The payload is generated for this type, but queryInventoryListener
                            // reads the payload from the stored purchase instead.
                            developerPayload = AppUtils.getNonConsumablePayload();
                            iabHelper.queryInventoryAsync(queryInventoryListener);
                        }
                    }

                }
            });

        } else if (!AppUtils.isPackageInstalled(ApplicationLoader.applicationContext, "ir.tgbs.android.iranapp")) {
            // Checked first, so a device without the store app gets the install message even when
            // it is offline.
            ToastHelper.showToastResource(R.string.iranAppInstall, 2, false);

            resultOk = false;
            finishWithResult();
        } else {
            // Reached only when the store app is installed but no network is available.
            ToastHelper.showToastResource(R.string.networkNotConnect, 2, false);

            resultOk = false;
            finishWithResult();
        }

    }

    /**
     * Releases the billing helper's connection when the activity goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ActivityIranApps", "Destroying helper.");
        // The static field is cleared, so any billing callback that still arrives after this point
        // finds no helper.
        if (iabHelper != null) iabHelper.dispose();
        iabHelper = null;
    }

    /**
     * Applies the slide animation to the transition that happens as this screen pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

}
