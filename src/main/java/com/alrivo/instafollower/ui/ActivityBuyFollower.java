/*
 * Lets the signed-in user buy a follower pack. Prices come from the order server, and a tapped
 * pack is confirmed in a dialog, registered with the server, paid for in a store screen and then
 * submitted as an order. Control passes through asynchronous callbacks: each result is posted to
 * ApplicationLoader.applicationHandler before it touches views or fields, and the next step starts
 * from there. The steps share state through fields: showBuyDialog sets the pack count and SKU
 * index, the shop-pack call sets shopId, the store result sets the purchase token and the profile
 * lookup sets the start count. The calls run in this order: loadPrices at creation, then
 * showBuyDialog, startPurchase, launchStoreActivity, onActivityResult, loadUserInfo and finally
 * submitOrder.
 */
package com.alrivo.instafollower.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.api.InstagramApi;
import com.alrivo.instafollower.callback.AccountCallback;
import com.alrivo.instafollower.callback.CountCallback;
import com.alrivo.instafollower.callback.PermissionCallback;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.ProgressHelper;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.common.ToastHelper;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.UserProfile;
import com.alrivo.instafollower.view.LoadingDialog;
import com.alrivo.instafollower.view.MessageDialog;

import java.util.ArrayList;

/**
 * Registers itself as the click listener of the five price labels, so one onClick routes every
 * pack choice.
 */
public class ActivityBuyFollower extends ActivityEnhanced implements View.OnClickListener {

    /**
     * Server price strings, one per pack, in the order 100, 500, 1000, 2000, 5000. The array is
     * null until the price request succeeds, and updatePriceLabels and showBuyDialog read it by
     * position.
     */
    private String[] prices = null;
    private TextView price5000View, price100View, price500View, price1000View, price2000View;
    private InstagramApi instagramApi = InstagramApi.getInstance();
    private ApiClient orderApi = ApiClient.getInstance();
    /**
     * Number of followers in the chosen pack, set by showBuyDialog and sent with the order.
     */
    private int selectedCount;
    private TextView coinsText;
    /**
     * Shared progress indicator. loadPrices creates one and loadUserInfo replaces it, so the
     * submitOrder callbacks dismiss whichever was created last.
     */
    private ProgressHelper loadingHelper = null;
    /**
     * Follower count of the profile before the order; set from the profile lookup, or to 0 when
     * that lookup fails.
     */
    private int startCount = 0;
    /**
     * Pack SKU index, 13 to 17 for the five labels. onActivityResult sets it to -1 when the store
     * screen returns without the back flag, and launchStoreActivity treats -1 as no pack chosen.
     */
    private int skuIndex = 13;
    /**
     * Value of the "bt" extra returned by the store screen. It is null until a result arrives and
     * is passed unchanged into the order.
     */
    private String purchaseToken = null;
    /**
     * Id returned by the shop-pack call, forwarded both to the store screen and to the order.
     */
    private int shopId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_follower);

        // Must run here, before onResume, because it creates coinsText, which onResume writes to.
        setupActionBar();

        // Each label gets the same 14dp text size and shares this activity as its listener.
        price100View = (TextView) findViewById(R.id.txtGetCost100);
        price100View.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        price100View.setOnClickListener(this);
        price500View = (TextView) findViewById(R.id.txtGetCost500);
        price500View.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        price500View.setOnClickListener(this);
        price1000View = (TextView) findViewById(R.id.txtGetCost1000);
        price1000View.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        price1000View.setOnClickListener(this);
        price2000View = (TextView) findViewById(R.id.txtGetCost2000);
        price2000View.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        price2000View.setOnClickListener(this);
        price5000View = (TextView) findViewById(R.id.txtGetCost5000);
        price5000View.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        price5000View.setOnClickListener(this);

        // Without a network the screen shows a toast and closes at once. Otherwise the price
        // request starts, and its callback either fills the labels or closes the screen.
        if (AppUtils.isNetworkAvailable(ApplicationLoader.currentActivity)) {
            loadPrices();
        } else {
            ToastHelper.showToastResource(R.string.connectToInternet, 2, false);
            finish();
        }
    }

    @Override
    protected void onResume() {
        // Refreshes the coin count each time the screen returns to the foreground, for example
        // after a store screen closes, since SessionManager may have changed meanwhile.
        coinsText.setText("" + SessionManager.getCounter());
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        // Each case passes the pack size, its index into prices and its SKU index. For example,
        // the 2000 label gives prices[3] and SKU 16, which startPurchase maps to the fourth SKU
        // name.
        switch (v.getId()) {

            case R.id.txtGetCost100:
                showBuyDialog(100, 0, 13);
                break;
            case R.id.txtGetCost500:
                showBuyDialog(500, 1, 14);
                break;
            case R.id.txtGetCost1000:
                showBuyDialog(1000, 2, 15);
                break;
            case R.id.txtGetCost2000:
                showBuyDialog(2000, 3, 16);
                break;
            case R.id.txtGetCost5000:
                showBuyDialog(5000, 4, 17);
                break;
            default:
                break;
        }
    }

    private void setupActionBar() {

        // Any exception while building the custom bar is caught and ignored, leaving the bar in
        // whatever state was reached.
        try {

            ActionBar ab = getActionBar();
            // Shows the custom view only, so the inflated layout replaces the default title and
            // icon.
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            ab.setBackgroundDrawable(new ColorDrawable(AppUtils.getColor(R.color.app_color)));
            View actionbarView = getLayoutInflater().inflate(R.layout.include_actionbar, null);
            ((ImageView) actionbarView.findViewById(R.id.imgCoin)).setImageResource(R.drawable.ic_coins);
            coinsText = (TextView) actionbarView.findViewById(R.id.txtUserCoins);
            coinsText.setText("" + SessionManager.getCounter());
            coinsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            // The coin container is hidden, though coinsText is still filled here and in onResume.
            actionbarView.findViewById(R.id.llUserCoins).setVisibility(View.INVISIBLE);
            final TextView titleText = (TextView) actionbarView.findViewById(R.id.txtActionBarTitle);
            titleText.setText(R.string.main_buy_follower);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            ((ImageView) actionbarView.findViewById(R.id.imgActionbarIcon)).setImageResource(R.drawable.ic_main_buy_follower_white);
            // The custom view spans the bar's width and is aligned right and centered vertically.
            ab.setCustomView(actionbarView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));

        } catch (Exception e) {
        }
    }

    /**
     * Stores the chosen pack in fields because the later steps (store screen, onActivityResult,
     * submitOrder) run asynchronously and read selectedCount and skuIndex from here. Tapping
     * another pack before the flow ends overwrites them.
     */
    private void showBuyDialog(Integer count, Integer priceIndex, int skuIndex) {

        selectedCount = count;
        this.skuIndex = skuIndex;

        final MessageDialog dlg = new MessageDialog(this, R.style.DialogAnimation);
        // The literal words "count" and "price" in the template are replaced with text. For
        // example, the 500 pack inserts "500" and prices[1], so prices must already be loaded.
        dlg.messageText.setText(ApplicationLoader.applicationContext.getString(R.string.buy_follower_decs).replace("count", count + "").replace("price", prices[priceIndex] + ""));
        dlg.negativeButton.setText(ApplicationLoader.applicationContext.getResources().getString(R.string.notNow));
        dlg.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network is checked again on confirm. Without it the dialog stays open so the
                // user can retry.
                if (AppUtils.isNetworkAvailable(ApplicationLoader.currentActivity)) {
                    startPurchase();
                    dlg.dismiss();
                } else {
                    ToastHelper.showToastResource(R.string.connectToInternet, 2, false);
                }
            }
        });
        dlg.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });

        dlg.show();
    }

    /**
     * Sends the final order. It is called only from the profile callbacks in loadUserInfo, after
     * the store screen has returned the back flag.
     */
    private void submitOrder(String bio) {

        CountCallback callback = new CountCallback() {
            @Override
            public void onCount(final int count) {
                // Success dismisses the progress indicator and shows a confirmation; the returned
                // count is not used.
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingHelper.dismiss();
                        showSubmitSuccess();
                    }
                });
            }

            @Override
            public void onError(final String error) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Two error codes map to localized messages, and any other string is shown
                        // to the user as received. In every case the progress indicator is
                        // dismissed afterwards.
                        if (error.equals("deviceError")) {
                            ToastHelper.showToastResource(R.string.deviceErrorAction, 1, false);
                        } else if (error.equals("UserBlockedError")) {
                            ToastHelper.showToastResource(R.string.userBlocked, 2, false);
                        } else {
                            ToastHelper.showToast(error, 1, false);
                        }
                        loadingHelper.dismiss();
                    }
                });
            }
        };

        // The order uses the pack count stored by showBuyDialog, startCount from the profile,
        // and the token and shop id from the purchase steps.
        orderApi.submitBuyFollowerOrder(callback, SessionManager.getUserId(), SessionManager.getUsername(), SessionManager.getUserPicture(), bio, selectedCount, startCount, purchaseToken, shopId);
    }

    /**
     * Requests the prices and a grant flag for the user. The progress indicator stays up until the
     * callback posts its result.
     */
    private void loadPrices() {
        loadingHelper = new ProgressHelper(this);
        loadingHelper.show();

        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onError(final String errorMessage) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingHelper.dismiss();
                        ToastHelper.showToastResource(R.string.errGetingData, 2, false);
                        finish();
                    }
                });
            }

            @Override
            public void onPermissionResult(final String[] serverPrices, final boolean grant) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // When grant is true but no prices came back, the case is treated as a
                        // data error and the screen closes. When grant is false,
                        // showOrderRunning's dialog appears, and the screen closes once it is
                        // acknowledged.
                        if (grant) {
                            if (serverPrices != null) {
                                // updatePriceLabels reads indices 0 to 4, so it needs at least
                                // five entries.
                                prices = serverPrices;
                                updatePriceLabels();
                                loadingHelper.dismiss();
                            } else {
                                loadingHelper.dismiss();
                                ToastHelper.showToastResource(R.string.errGetingData, 2, false);
                                finish();
                            }
                        } else {
                            loadingHelper.dismiss();
                            showOrderRunning();
                        }
                    }
                });
            }
        };

        // The user id is the only input; the reply comes back through the callback above.
        orderApi.getBuyFollowerCost(callback, SessionManager.getUserId());
    }

    private void updatePriceLabels() {
        // Posted to the handler again even when already running on it, so the labels are set on a
        // later turn of its loop.
        ApplicationLoader.applicationHandler.post(new Runnable() {
            @Override
            public void run() {

                price100View.setText(prices[0] + "");
                price500View.setText(prices[1] + "");
                price1000View.setText(prices[2] + "");
                price2000View.setText(prices[3] + "");
                price5000View.setText(prices[4] + "");
            }
        });
    }

    /**
     * First purchase step: records the chosen pack with the server and moves on to the store
     * screen only on success. On failure the user stays here and sees a toast.
     */
    private void startPurchase() {

        final LoadingDialog loadingDialog = new LoadingDialog(ApplicationLoader.currentActivity, 0);
        loadingDialog.show();

        // storeName starts as the fallback name and is replaced by the first of three store
        // packages found installed, in the order checked. The resulting name is sent with the
        // pack.
        String storeName = "Neopay";
        if (AppUtils.isPackageInstalled(ApplicationLoader.applicationContext, "com.farsitel.bazaar")) {
            storeName = "Cafebazaar";
        } else if (AppUtils.isPackageInstalled(ApplicationLoader.applicationContext, "ir.mservices.market")) {
            storeName = "Myket";
        } else if (AppUtils.isPackageInstalled(ApplicationLoader.applicationContext, "ir.tgbs.android.iranapp")) {
            storeName = "Iranapps";
        }

        // SKU names follow the label order, so skuIndex minus 13 selects one. For example, 15
        // gives the third name, the 1000 pack.
        final ArrayList<String> sku = new ArrayList<>();
        sku.add("buyfolower100");
        sku.add("buyfolower500");
        sku.add("buyfolower1000");
        sku.add("buyfolower2000");
        sku.add("buyfolower5000");

        CountCallback callback = new CountCallback() {
            @Override
            public void onCount(final int id) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The shop id must be stored before launchStoreActivity runs, because that
                        // method copies it into the store intent.
                        shopId = id;
                        loadingDialog.dismiss();
                        launchStoreActivity();
                    }
                });
            }

            @Override
            public void onError(final String error) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        ToastHelper.showToastResource(R.string.errGetingData, 2, false);
                    }
                });
            }
        };

        // SKU indices of this screen start at 13
        orderApi.saveShopPack(callback, SessionManager.getUserId(), sku.get(skuIndex - 13), storeName);
    }

    // Opens the store's purchase screen, or Neopay when the store app is not installed
    private void launchStoreActivity() {

        try {

            // The branch is chosen by flags in ApplicationLoader, not by which store is installed.
            // Each branch opens the fallback payment activity when its own store package is
            // missing.
            if (ApplicationLoader.isMyket) {

                if (!AppUtils.isNetworkAvailable(ApplicationLoader.currentActivity)) {
                    ToastHelper.showToastResource(R.string.networkNotConnect, 2, false);
                } else {

                    // Every intent sent from this method carries the same three extras and request
                    // code 2, which onActivityResult checks.
                    if (!AppUtils.isPackageInstalled(ApplicationLoader.applicationContext, "ir.mservices.market")) {
                        Intent neopayActivity = new Intent(ActivityBuyFollower.this, ActivityNeopay.class);
                        neopayActivity.putExtra("API_TYPE", "Consumable");
                        neopayActivity.putExtra("SKU_INDEX", skuIndex);
                        neopayActivity.putExtra("SHOP_ID", shopId);
                        startActivityForResult(neopayActivity, 2);
                    } else if (skuIndex == -1) {
                        ToastHelper.showToastResource(R.string.selectPack, 2, false);
                    } else {
                        Intent myketActivity = new Intent(ActivityBuyFollower.this, ActivityMyket.class);
                        myketActivity.putExtra("API_TYPE", "Consumable");
                        myketActivity.putExtra("SKU_INDEX", skuIndex);
                        myketActivity.putExtra("SHOP_ID", shopId);
                        startActivityForResult(myketActivity, 2);
                    }
                }

            } else if (ApplicationLoader.isIranApps) {

                if (!AppUtils.isNetworkAvailable(ApplicationLoader.currentActivity)) {
                    ToastHelper.showToastResource(R.string.networkNotConnect, 2, false);
                } else {

                    if (!AppUtils.isPackageInstalled(ApplicationLoader.applicationContext, "ir.tgbs.android.iranapp")) {
                        Intent neopayActivity = new Intent(ActivityBuyFollower.this, ActivityNeopay.class);
                        neopayActivity.putExtra("API_TYPE", "Consumable");
                        neopayActivity.putExtra("SKU_INDEX", skuIndex);
                        neopayActivity.putExtra("SHOP_ID", shopId);
                        startActivityForResult(neopayActivity, 2);
                    } else if (skuIndex == -1) {
                        ToastHelper.showToastResource(R.string.selectPack, 2, false);
                    } else {
                        Intent iranappsActivity = new Intent(ActivityBuyFollower.this, ActivityIranApps.class);
                        iranappsActivity.putExtra("API_TYPE", "Consumable");
                        iranappsActivity.putExtra("SKU_INDEX", skuIndex);
                        iranappsActivity.putExtra("SHOP_ID", shopId);
                        startActivityForResult(iranappsActivity, 2);
                    }
                }

            } else {

                // Default branch, used when neither flag is set; it checks the third store
                // package.
                if (!AppUtils.isNetworkAvailable(ApplicationLoader.currentActivity)) {
                    ToastHelper.showToastResource(R.string.networkNotConnect, 2, false);
                } else {

                    if (!AppUtils.isPackageInstalled(ApplicationLoader.applicationContext, "com.farsitel.bazaar")) {
                        Intent neopayActivity = new Intent(ActivityBuyFollower.this, ActivityNeopay.class);
                        neopayActivity.putExtra("API_TYPE", "Consumable");
                        neopayActivity.putExtra("SKU_INDEX", skuIndex);
                        neopayActivity.putExtra("SHOP_ID", shopId);
                        startActivityForResult(neopayActivity, 2);
                    } else if (skuIndex == -1) {
                        ToastHelper.showToastResource(R.string.selectPack, 2, false);
                    } else {
                        Intent cafeBazaarActivity = new Intent(ActivityBuyFollower.this, ActivityCafebazaar.class);
                        cafeBazaarActivity.putExtra("API_TYPE", "Consumable");
                        cafeBazaarActivity.putExtra("SKU_INDEX", skuIndex);
                        cafeBazaarActivity.putExtra("SHOP_ID", shopId);
                        startActivityForResult(cafeBazaarActivity, 2);
                    }
                }
            }

        } catch (Exception e) {
            // Any exception while choosing a screen sends the user to the fallback payment
            // activity, with the same extras and request code.
            Intent neopayActivity = new Intent(ActivityBuyFollower.this, ActivityNeopay.class);
            neopayActivity.putExtra("API_TYPE", "Consumable");
            neopayActivity.putExtra("SKU_INDEX", skuIndex);
            neopayActivity.putExtra("SHOP_ID", shopId);
            startActivityForResult(neopayActivity, 2);
        }
    }

    /**
     * Informational dialog shown after a store result without the back flag. Only the positive
     * button stays visible, and it just closes the dialog.
     */
    private void showShopMessage() {

        final MessageDialog dlg = new MessageDialog(this, R.style.DialogAnimation);
        dlg.messageText.setText(AppUtils.getString(R.string.ShopDec));
        dlg.negativeButton.setVisibility(View.GONE);
        dlg.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });

        dlg.show();
    }

    /**
     * Shown when the price request is not granted. Confirming also finishes the activity.
     */
    private void showOrderRunning() {

        final MessageDialog dlg = new MessageDialog(this, R.style.DialogAnimation);
        dlg.messageText.setText(AppUtils.getString(R.string.orderIsRunningFollower));
        dlg.negativeButton.setVisibility(View.GONE);
        dlg.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
                finish();
            }
        });

        dlg.show();
    }

    /**
     * Looks up the user's profile by id before ordering. The progress indicator created here stays
     * up until a submitOrder callback dismisses it.
     */
    private void loadUserInfo() {

        loadingHelper = new ProgressHelper(this);
        loadingHelper.show();

        AccountCallback callback = new AccountCallback() {
            @Override
            public void onAccountLoaded(final UserProfile userProfile) {

                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The follower count becomes startCount and the bio goes to submitOrder.
                        startCount = userProfile.followers;
                        submitOrder(userProfile.biography);
                    }
                });
            }

            @Override
            public void onError(final String error) {

                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On a profile error the order is still submitted, with a zero start count
                        // and an empty bio.
                        startCount = 0;
                        submitOrder("");
                    }
                });
            }
        };

        instagramApi.getUserInfo(SessionManager.getUserId(), callback);
    }

    private void showSubmitSuccess() {

        final MessageDialog dlg = new MessageDialog(this, R.style.DialogAnimation);
        // Not cancelable, so back presses and outside taps leave it open until OK is pressed.
        dlg.setCancelable(false);
        dlg.messageText.setText(ApplicationLoader.applicationContext.getResources().getString(R.string.order_submit_success));
        dlg.positiveButton.setText(ApplicationLoader.applicationContext.getResources().getString(R.string.ok));
        dlg.negativeButton.setVisibility(View.GONE);
        dlg.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });

        dlg.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only request code 2 with RESULT_OK and a non-null intent. A cancelled store
        // screen therefore leaves every field as it was.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {

            boolean resultForBack = data.getBooleanExtra("resultForBack", false);
            // The token is read before the branch, so it is overwritten even when the back flag is
            // false.
            purchaseToken = data.getStringExtra("bt");

            if (ApplicationLoader.debug)
                System.out.println("resultForBack: " + resultForBack);

            // The back flag decides between going on to the profile lookup and order, and showing
            // the shop message.
            if (resultForBack) {

                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Queued on ApplicationLoader.applicationHandler, so loadUserInfo runs on a later
                        // turn of that handler's loop rather than inside this callback.
                        loadUserInfo();
                    }
                });


            } else {
                // Marks that no pack is selected; launchStoreActivity checks for this -1 value.
                skuIndex = -1;
                showShopMessage();
            }
        }
    }
}
