/*
 * Runs one in-app billing operation through an external store app and returns the outcome to the
 * screen that started it. onCreate fills the fixed product list and reads the operation type,
 * product index, special pack and shop id from the Intent. If the network is up and the store app
 * is installed, it sets up the billing helper and starts the purchase or inventory query that
 * API_TYPE selects. A completed purchase is consumed, and consumption leads to verifyPurchase,
 * which reports the token to the server through ApiClient and saves the coin count the server
 * returns. The path that finishes the screen ends in finishWithResult.
 */
package com.alrivo.instafollower.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.callback.CountCallback;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.common.ToastHelper;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.billing.BillingHelper;
import com.alrivo.instafollower.billing.BillingResult;
import com.alrivo.instafollower.billing.Inventory;
import com.alrivo.instafollower.billing.Purchase;

import java.util.ArrayList;

public class ActivityMyket extends Activity {

    // BillingHelper
    static BillingHelper billingHelper;
    /**
     * Product ids in a fixed order. SKU_INDEX, skuIndex and checkIndex are positions in this list,
     * so the order of the adds in onCreate must match what callers send.
     */
    private static ArrayList skuList = new ArrayList();
    /**
     * During CheckConsumable, checkIndex is the product currently being checked and ownedCount
     * counts owned products found. ownedCount decides which closing toast is shown.
     */
    private int checkIndex = 0;
    private int ownedCount = 0;
    /**
     * apiType selects the flow once setup finishes: Consumable, ConsumableSpecial,
     * CheckConsumable, NonConsumable or CheckNonConsumable. Any other value starts nothing. shopId
     * and skuIndex default to 0 when their extras are missing.
     */
    private ApiClient settings = ApiClient.getInstance();
    // Intent extras
    private String apiType;
    private int shopId = 0;
    private int skuIndex = 0;
    private String skuPack = null;

    private String developerPayload;
    /**
     * result is returned as resultForBack. purchaseToken is set by consumeItem and returned as bt,
     * so the caller gets the last token even when verification fails.
     */
    private Boolean result;
    private String purchaseToken = null;

    /** The store this screen pays through: its name for the server, its app's package and the text asking to install it. */
    protected String storeName = "Myket";
    protected String storePackage = "ir.mservices.market";
    protected int installText = R.string.myketInstall;

    /**
     * Reads storePackage, so it follows whatever value that field holds.
     */
    protected boolean isStoreInstalled() {
        return AppUtils.isPackageInstalled(ApplicationLoader.applicationContext, storePackage);
    }

    /**
     * Drives CheckConsumable one product at a time. If the product at checkIndex is owned, it is
     * counted and consumed, and verifyPurchase later advances checkIndex and queries again. If it
     * is not owned, this listener advances and queries again. Example: with 18 products and only
     * index 3 owned, queries run for 0 to 3, index 3 is consumed and verified, and queries resume
     * at 4 until checkIndex reaches 18. The success toast then shows because ownedCount is 1.
     */
    BillingHelper.InventoryFinishedListener inventoryListener = new BillingHelper.InventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {

            Log.d("ActivityMyket", "ConsumableInventoryListener finished.");

            // A failed query ends the whole check with a false result.
            if (result.isFailure()) {
                Log.d("ActivityMyket", "Failed to ConsumableInventoryListener: " + result);
                ToastHelper.showToastResource(R.string.checkFailedBuyError, 2, false);
                ActivityMyket.this.result = false;
                finishWithResult();
            } else {
                Log.d("ActivityMyket", "ConsumableInventoryListener was successful.");

                if (inventory.hasPurchase((String) skuList.get(checkIndex))) {
                    Purchase gasPurchase = inventory.getPurchase((String) skuList.get(checkIndex));
                    try {
                        ownedCount++;
                        consumeItem(gasPurchase.getToken(), gasPurchase.getItemType(), gasPurchase.getSignature(), gasPurchase.getPurchaseData());
                    } catch (Exception e) {
                        e.printStackTrace();
                        checkIndex++;
                    }
                } else {
                    checkIndex++;
                    // The end of the list always returns true. ownedCount only chooses between the
                    // "restored" and "nothing owned" messages.
                    if (checkIndex >= skuList.size()) {
                        // consume has finished
                        if(ownedCount>0)
                            ToastHelper.showToastResource(R.string.checkFailedBuySuccess, 2, true);
                        else
                            ToastHelper.showToastResource(R.string.checkFailedBuyUserNotHave, 2, true);
                        ActivityMyket.this.result = true;
                        finishWithResult();
                        return;
                    } else {
                        billingHelper.queryInventoryAsync(inventoryListener);
                    }
                }

                Log.d("ActivityMyket", "ConsumableInventoryListener End");


            }

        }
    };

    BillingHelper.ConsumeFinishedListener consumeListener = new BillingHelper.ConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase,
                      BillingResult result) {
            if (result.isSuccess()) {
            }

            checkIndex++;

            if (checkIndex < skuList.size()) {
                billingHelper.queryInventoryAsync(inventoryListener);
            } else {
                // consume has finished
                ActivityMyket.this.result = true;
                finishWithResult();
            }
        }
    };

    /**
     * Used for CheckNonConsumable. Takes the purchase for skuList[skuIndex] from the queried
     * inventory and consumes it. Verification then reports that same product through saveUserBuy.
     */
    BillingHelper.InventoryFinishedListener queryInventoryListener = new BillingHelper.InventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result,
                      Inventory inventory) {
            Log.d("ActivityMyket", "Query inventory finished.");

            if (result.isFailure()) {
                Log.d("ActivityMyket", "Failed to query inventory: " + result);
                ActivityMyket.this.result = false;
                finishWithResult();
            } else {
                consumeItem(
                        inventory.getPurchase((String) skuList.get(skuIndex)).getToken(),
                        inventory.getPurchase((String) skuList.get(skuIndex)).getItemType(),
                        inventory.getPurchase((String) skuList.get(skuIndex)).getSignature(),
                        inventory.getPurchase((String) skuList.get(skuIndex)).getPurchaseData());
            }
        }
    };

    /**
     * Handles Consumable and NonConsumable purchases. Both are consumed here: NonConsumable passes
     * only the token, so consumeItem builds its Purchase with null type, data and signature.
     */
    BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase info) {

            Log.d("ActivityMyket", "Purchase finished: " + result
                    + ", purchase: " + info);

            if (result.isFailure()) {
                Log.d("ActivityMyket", "Error purchasing: " + result);
                ToastHelper.showToastResource(R.string.PremiumFail, 2, false);
                ActivityMyket.this.result = false;
                finishWithResult();
            } else {
                Log.d("ActivityMyket", "Purchase successful.");

                // The returned product must be the one requested at skuIndex; any other product
                // ends the flow with false and nothing is consumed.
                if (info.getSku().equals(skuList.get(skuIndex))) {
                    Log.i("ActivityMyket", "back of bazaar ok.");
                    info.getDeveloperPayload();

                    if("NonConsumable".equals(apiType)){
                        consumeItem(info.getToken(),null,null,null);
                    }else if ("Consumable".equals(apiType)) {
                        consumeItem(info.getToken(), info.getItemType(), info.getSignature(), info.getPurchaseData());
                    }
                } else {
                    Log.i("ActivityMyket", "back of bazaar Fail.");
                    ActivityMyket.this.result = false;
                    finishWithResult();
                }
            }
        }
    };

    /**
     * Same as purchaseListener, but for ConsumableSpecial. The returned product must equal skuPack
     * instead of an entry in skuList.
     */
    BillingHelper.PurchaseFinishedListener specialPurchaseListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase info) {

            Log.d("ActivityMyket", "Purchase finished: " + result
                    + ", purchase: " + info);

            if (result.isFailure()) {
                Log.d("ActivityMyket", "Error purchasing: " + result);
                ToastHelper.showToastResource(R.string.PremiumFail, 2, false);
                ActivityMyket.this.result = false;
                finishWithResult();
            } else {
                Log.d("ActivityMyket", "Purchase successful.");

                if (info.getSku().equals(skuPack)) {
                    Log.i("ActivityMyket", "back of bazaar ok.");
                    info.getDeveloperPayload();

                    if("NonConsumable".equals(apiType)){
                        consumeItem(info.getToken(),null,null,null);
                    }else if ("ConsumableSpecial".equals(apiType)) {
                        consumeItem(info.getToken(), info.getItemType(), info.getSignature(), info.getPurchaseData());
                    }
                } else {
                    Log.i("ActivityMyket", "back of bazaar Fail.");
                    ActivityMyket.this.result = false;
                    finishWithResult();
                }
            }
        }
    };

    /**
     * Reports a consumed purchase to the server and ends the flow, or in check mode moves on to
     * the next product. mode 2 means consumption succeeded and mode 1 means it failed. Both
     * callbacks post their work to the application handler, so toasts and finishing run there and
     * not on the callback's thread.
     */
    private void verifyPurchase(final String purchaseToken, final int mode) {
        CountCallback callback = new CountCallback() {
            @Override
            public void onCount(final int count) {
                ApplicationLoader.applicationHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Only a successful consumption (mode 2) stores the returned count as
                            // the coin counter. A count received in mode 1 still returns false.
                            if (mode == 2 ) {
                                SessionManager.saveCounter(count);

                                // In check mode a verified product does not finish the screen; it
                                // advances checkIndex and queries the next product.
                                if (apiType.equals("CheckConsumable")) {
                                    checkIndex++;
                                    if (checkIndex < skuList.size()) {
                                        billingHelper.queryInventoryAsync(inventoryListener);
                                    } else {
                                        // consume has finished
                                        if(ownedCount>0)
                                        ToastHelper.showToastResource(R.string.checkFailedBuySuccess, 2, true);
                                        else
                                        ToastHelper.showToastResource(R.string.checkFailedBuyUserNotHave, 2, true);
                                        ActivityMyket.this.result = true;
                                        finishWithResult();
                                    }
                                } else {
                                    ActivityMyket.this.result = true;
                                    finishWithResult();
                                }
                            } else {
                                ActivityMyket.this.result = false;
                                finishWithResult();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ActivityMyket.this.result = false;
                            finishWithResult();
                        }
                    }
                });


            }

            @Override
            public void onError(final String msg) {
                // In check mode a server error is not fatal: the loop moves on to the next
                // product. Outside check mode, mode 1 shows the server's message and returns
                // false. mode 2 calls verifyPurchase again with the same token, so a successful
                // consumption is re-sent until the server returns a count.
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (apiType.equals("CheckConsumable")) {
                            checkIndex++;
                            if (checkIndex < skuList.size()) {
                                billingHelper.queryInventoryAsync(inventoryListener);
                            } else {

                                if(ownedCount>0)
                                    ToastHelper.showToastResource(R.string.checkFailedBuySuccess, 2, true);
                                else
                                    ToastHelper.showToastResource(R.string.checkFailedBuyUserNotHave, 2, true);
                                // consume has finished
                                ActivityMyket.this.result = true;
                                finishWithResult();
                            }
                        } else if (mode == 1) {
                            ToastHelper.showToast(msg, 2, false);

                            ActivityMyket.this.result = false;
                            finishWithResult();
                        } else {
                            verifyPurchase(purchaseToken, mode);
                        }


                    }
                });


            }
        };

        // Is Custom
        if (apiType.equals("ConsumableSpecial") && !AppUtils.isEmpty(skuPack)) {
            // The special-offer request is used only for ConsumableSpecial with a non-empty
            // skuPack. It sends the offer's target details from SessionManager along with the pack
            // id.
            settings.saveUserSpecialOff(callback,
                    SessionManager.getUserId(),
                    SessionManager.getSpecialOffer().targetUserId,
                    SessionManager.getSpecialOffer().targetUsername,
                    SessionManager.getSpecialOffer().targetPicture,
                    purchaseToken,
                    skuPack,
                    storeName,shopId,mode);
        }
        // Is Normal
        else {
            // The product id comes from checkIndex in check mode and from skuIndex otherwise.
            // Example: CheckConsumable at checkIndex 9 reports view500.
            settings.saveUserBuy(callback, SessionManager.getUserId(),
                    SessionManager.getUsername(),
                    purchaseToken,
                    (String) skuList.get(apiType.equals("CheckConsumable") ? checkIndex : skuIndex), storeName,shopId,mode);
        }
    }

    /**
     * Stores the token first so finishWithResult returns it whatever happens next. Builds a
     * Purchase from the type, data and signature and consumes it. The outcome is posted to the
     * application handler and calls verifyPurchase with mode 2 on success or mode 1 on failure. An
     * exception while building or starting the consume ends the flow with false.
     */
    private void consumeItem(final String purchaseToken, String itemType, String signature, String purchaseData) {
        ActivityMyket.this.purchaseToken=purchaseToken;
        try {
            final Purchase purchase = new Purchase(itemType, purchaseData, signature);
            billingHelper.consumeAsync(purchase, new BillingHelper.ConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, BillingResult result) {

                    ApplicationLoader.applicationHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result.isSuccess()) {
                                Log.d("ActivityMyket", "consumeFinishedListener tr.");
                                verifyPurchase(purchaseToken, 2);
                            } else {
                                Log.d("ActivityMyket", "consumeFinishedListener fl.");
                                verifyPurchase(purchaseToken, 1);

                            }
                        }
                    });

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ActivityMyket.this.result = false;
            finishWithResult();
        }
    }

    /**
     * Always sets RESULT_OK, so the outcome is only in the extras. isCheck is true only for
     * CheckConsumable.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("resultForBack", result);
        intent.putExtra("isCheck", apiType.equals("CheckConsumable"));
        intent.putExtra("bt", purchaseToken);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Passes the store's purchase screen result to billingHelper, which calls the waiting purchase
     * listener. Any exception ends the flow with false, posted to the application handler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (RuntimeException e) {
            ApplicationLoader.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showToastResource(R.string.PremiumFail, 2, false);
                    ActivityMyket.this.result = false;
                    finishWithResult();
                }
            });
        } catch (Exception e) {
            ApplicationLoader.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showToastResource(R.string.PremiumFail, 2, false);
                    ActivityMyket.this.result = false;
                    finishWithResult();
                }
            });
        }
    }

    /**
     * Back does nothing, so finishWithResult is the only way this screen closes and the caller
     * always gets its extras.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cafebazaar);

        // The static list outlives each instance, so it is cleared first. Without this, every
        // opening would append another 18 entries and the check loop would walk them again.
        skuList.clear();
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

        Bundle extras = getIntent().getExtras();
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


        // Setup is attempted only when both the network and the store app are available. Each
        // missing condition gets its own toast below, and both end with false.
        if (AppUtils.isNetworkAvailable(ApplicationLoader.applicationContext) && isStoreInstalled()) {
            // Myket in-app billing public key
            billingHelper = new BillingHelper(this, "YOUR_MYKET_PUBLIC_KEY");

            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            Log.d("ActivityMyket", "Starting setup.");
            // Setup finishes asynchronously. The listener then either reports failure or starts
            // the flow chosen by apiType, with each launch guarded so an exception returns false.
            billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
                @Override
                public void onSetupFinished(BillingResult result) {
                    Log.d("ActivityMyket", "Setup finished.");

                    if (!result.isSuccess()) {

                        ToastHelper.showToastResource(R.string.premiumSetupError, 2, false);
                        Log.d("ActivityMyket", "Problem setting up In-app Billing: " + result);
                        ActivityMyket.this.result = false;
                        finishWithResult();

                    } else {

                        Log.d("ActivityMyket", "Start For Billing ");

                        if ("Consumable".equals(apiType)) {

                            try {
                                developerPayload = AppUtils.getConsumablePayload();
                                // Consumable and NonConsumable buy skuList[skuIndex] through
                                // purchaseListener. They differ only in the payload source.
                                billingHelper.launchPurchaseFlow(ActivityMyket.this, (String) skuList.get(skuIndex), 0, purchaseListener, developerPayload);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d("ActivityMyket", "Start For Consumable  Billing Failed");
                                ToastHelper.showToastResource(R.string.PremiumFail, 2, false);
                                ActivityMyket.this.result = false;
                                finishWithResult();

                            }

                        } else if ("ConsumableSpecial".equals(apiType)) {

                            try {
                                developerPayload = AppUtils.getConsumablePayload();
                                billingHelper.launchPurchaseFlow(ActivityMyket.this, skuPack, 0, specialPurchaseListener, developerPayload);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d("ActivityMyket", "Start For Consumable  Billing Failed");
                                ToastHelper.showToastResource(R.string.PremiumFail, 2, false);
                                ActivityMyket.this.result = false;
                                finishWithResult();

                            }

                        }else if ("CheckConsumable".equals(apiType)) {
                            // Starts the product-by-product loop at checkIndex 0 with ownedCount
                            // 0.
                            billingHelper.queryInventoryAsync(inventoryListener);
                        } else if ("NonConsumable".equals(apiType)) {

                            try {
                                developerPayload = AppUtils.getNonConsumablePayload();
                                billingHelper.launchPurchaseFlow(ActivityMyket.this, (String) skuList.get(skuIndex), 0, purchaseListener, developerPayload);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d("ActivityMyket", "Start For NonConsumable Billing Failed");
                                ToastHelper.showToastResource(R.string.PremiumFail, 2, false);
                                ActivityMyket.this.result = false;
                                finishWithResult();

                            }

                        } else if ("CheckNonConsumable".equals(apiType)) {

                            developerPayload = AppUtils.getNonConsumablePayload();
                            // The check consumes the purchase at skuIndex through
                            // queryInventoryListener.
                            billingHelper.queryInventoryAsync(queryInventoryListener);
                        }
                    }
                }
            });
        } else if (!isStoreInstalled()) {
            ToastHelper.showToastResource(installText, 2, false);
            ActivityMyket.this.result = false;
            finishWithResult();
        } else {
            ToastHelper.showToastResource(R.string.networkNotConnect, 2, false);
            ActivityMyket.this.result = false;
            finishWithResult();
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("ActivityMyket", "Destroying helper.");
        // Disposes the helper and clears the static reference when the screen is destroyed.
        if (billingHelper != null) {
            billingHelper.dispose();
        }

        billingHelper = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets the slide transition used as the screen goes to the background.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

}
