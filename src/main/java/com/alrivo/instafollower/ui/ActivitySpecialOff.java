/*
 * Sells the special offer stored in SessionManager. onCreate closes the screen when the offer is
 * inactive; otherwise it wires the buy and cancel buttons and can start buying at once if the
 * "startPay" extra is set. Buying a pack whose sku contains "follow" first asks who receives it.
 * "For self" fills the target from the user's own account, while "for others" gets the target back
 * from the search screen under request code 3. The purchase then asks the server to record the
 * pack, keeps the returned number in shopId and starts a payment activity. Its result, under
 * request code 2, either finishes the screen and clears the offer or shows an information dialog.
 */
package com.alrivo.instafollower.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.callback.CountCallback;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.common.ToastHelper;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.SpecialOffer;
import com.alrivo.instafollower.view.LoadingDialog;
import com.alrivo.instafollower.view.MessageDialog;

/**
 * Special offer purchase. The pack comes from the special offer. Buying asks the server for a shop id,
 * then opens a store-specific payment activity with request code 2.
 */
public class ActivitySpecialOff extends Activity {
    /**
     * Set from the "startPay" launch extra and read only at the end of onCreate.
     */
    private boolean startPayOnOpen = false;
    /**
     * Holds the number returned by saveShopPack. It stays 0 until the server answers, and it is
     * sent to the payment activity as SHOP_ID.
     */
    private int shopId = 0;
    private ApiClient purchaseManager = ApiClient.getInstance();

    private void onBuyClicked() {
        // This is a substring match, so any sku containing "follow" anywhere goes through the
        // target-choice dialog.
        if (SessionManager.getSpecialOffer().skuPack.contains("follow")) {
            showSelectTypeDialog();
        } else {
            requestPurchaseInfo();
        }
    }

    private void requestPurchaseInfo() {
        // The dialog attaches to currentActivity, which onCreate has set to this screen.
        final LoadingDialog loadingDialog = new LoadingDialog(ApplicationLoader.currentActivity, 0);
        loadingDialog.show();
        // The default issuer is replaced only for "market" offers, and only when one of the three
        // store apps is installed. The packages are checked in this order and the first one found
        // wins.
        String issuer = "Neopay";
        if (SessionManager.getSpecialOffer().storeType.equals("market")) {
            if (AppUtils.isPackageInstalled(ApplicationLoader.applicationContext, "com.farsitel.bazaar")) {
                issuer = "Cafebazaar";
            } else if (AppUtils.isPackageInstalled(ApplicationLoader.applicationContext, "ir.mservices.market")) {
                issuer = "Myket";
            } else if (AppUtils.isPackageInstalled(ApplicationLoader.applicationContext, "ir.tgbs.android.iranapp")) {
                issuer = "Iranapps";
            }
        }
        // Both outcomes are posted to applicationHandler. On success the same runnable stores
        // shopId before calling startStorePayment, so the payment activity receives the server's
        // number and not 0.
        purchaseManager.saveShopPack(new CountCallback() {
            @Override
            public void onCount(final int count) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        shopId = count;
                        loadingDialog.dismiss();
                        startStorePayment();
                    }
                });

            }

            @Override
            public void onError(String errorString) {
                ApplicationLoader.applicationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        ToastHelper.showToastResource(R.string.errGetingData, 2, false);
                    }
                });

            }
        }, SessionManager.getUserId(), SessionManager.getSpecialOffer().skuPack, issuer);

    }

    private void startStorePayment() {
        // Non-market offers go straight to the default payment activity with no network check.
        // Market offers pick a branch from the build flags. In each branch, having no network only
        // shows a toast, a missing store app falls back to the default payment activity, and
        // otherwise the store-specific activity opens. Every launch carries API_TYPE
        // "ConsumableSpecial", the sku and shopId, and uses request code 2.
        if (SessionManager.getSpecialOffer().storeType.equals("market")) {
            if (ApplicationLoader.isMyket) {
                if (!AppUtils.isNetworkAvailable(ApplicationLoader.currentActivity)) {
                    ToastHelper.showToastResource(R.string.networkNotConnect, 2, false);
                } else if (!AppUtils.isPackageInstalled(ApplicationLoader.applicationContext, "ir.mservices.market")) {
                    Intent neopayIntent = new Intent(ActivitySpecialOff.this, ActivityNeopay.class);
                    neopayIntent.putExtra("API_TYPE", "ConsumableSpecial");
                    neopayIntent.putExtra("SKU_PACK", SessionManager.getSpecialOffer().skuPack);
                    neopayIntent.putExtra("SHOP_ID",shopId);
                    startActivityForResult(neopayIntent, 2);
                } else {
                    Intent myketIntent = new Intent(ActivitySpecialOff.this, ActivityMyket.class);
                    myketIntent.putExtra("API_TYPE", "ConsumableSpecial");
                    myketIntent.putExtra("SKU_PACK", SessionManager.getSpecialOffer().skuPack);
                    myketIntent.putExtra("SHOP_ID", shopId);
                    startActivityForResult(myketIntent, 2);
                }
            } else if (ApplicationLoader.isIranApps) {
                if (!AppUtils.isNetworkAvailable(ApplicationLoader.currentActivity)) {
                    ToastHelper.showToastResource(R.string.networkNotConnect, 2, false);
                } else if (!AppUtils.isPackageInstalled(ApplicationLoader.applicationContext, "ir.tgbs.android.iranapp")) {
                    Intent neopayIntent = new Intent(ActivitySpecialOff.this, ActivityNeopay.class);
                    neopayIntent.putExtra("API_TYPE", "ConsumableSpecial");
                    neopayIntent.putExtra("SKU_PACK", SessionManager.getSpecialOffer().skuPack);
                    neopayIntent.putExtra("SHOP_ID", shopId);
                    startActivityForResult(neopayIntent, 2);
                } else {
                    Intent iranappsIntent = new Intent(ActivitySpecialOff.this, ActivityIranApps.class);
                    iranappsIntent.putExtra("API_TYPE", "ConsumableSpecial");
                    iranappsIntent.putExtra("SKU_PACK", SessionManager.getSpecialOffer().skuPack);
                    iranappsIntent.putExtra("SHOP_ID", shopId);
                    startActivityForResult(iranappsIntent, 2);
                }
            } else {
                // This branch is taken when neither build flag is set.
                if (!AppUtils.isNetworkAvailable(ApplicationLoader.currentActivity)) {
                    ToastHelper.showToastResource(R.string.networkNotConnect, 2, false);
                } else if (!AppUtils.isPackageInstalled(ApplicationLoader.applicationContext, "com.farsitel.bazaar")) {
                    Intent neopayIntent = new Intent(ActivitySpecialOff.this, ActivityNeopay.class);
                    neopayIntent.putExtra("API_TYPE", "ConsumableSpecial");
                    neopayIntent.putExtra("SKU_PACK", SessionManager.getSpecialOffer().skuPack);
                    neopayIntent.putExtra("SHOP_ID", shopId);
                    startActivityForResult(neopayIntent, 2);
                } else {
                    Intent cafebazaarIntent = new Intent(ActivitySpecialOff.this, ActivityCafebazaar.class);
                    cafebazaarIntent.putExtra("API_TYPE", "ConsumableSpecial");
                    cafebazaarIntent.putExtra("SKU_PACK", SessionManager.getSpecialOffer().skuPack);
                    cafebazaarIntent.putExtra("SHOP_ID", shopId);
                    startActivityForResult(cafebazaarIntent, 2);
                }
            }
        } else {
            Intent neopayIntent = new Intent(ActivitySpecialOff.this, ActivityNeopay.class);
            neopayIntent.putExtra("API_TYPE", "ConsumableSpecial");
            neopayIntent.putExtra("SKU_PACK", SessionManager.getSpecialOffer().skuPack);
            neopayIntent.putExtra("SHOP_ID",shopId);
            startActivityForResult(neopayIntent, 2);
        }
    }


    private void showSelectTypeDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_select_type_special_buy);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        // The dialog is 40 raw pixels narrower than the display and as tall as its content.
        dialog.getWindow().setLayout(display.getWidth() - 40, LayoutParams.WRAP_CONTENT);


        TextView title = (TextView) dialog.findViewById(R.id.special_off_type);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);


        TextView forSelfButton = (TextView) dialog.findViewById(R.id.txtForSelf);
        forSelfButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        forSelfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "for self" choice copies the own user id, username and picture into
                // targetUserId, targetUsername and targetPicture. These are the same three slots the
                // search result fills for someone else.
                SpecialOffer info = SessionManager.getSpecialOffer();
                info.targetUserId = SessionManager.getUserId();
                info.targetUsername = SessionManager.getUsername();
                info.targetPicture = SessionManager.getUserPicture();
                SessionManager.setSpecialOffer(info);

                // The purchase request starts before the dialog closes. The loading dialog
                // attaches to the activity, not to this dialog.
                requestPurchaseInfo();
                dialog.dismiss();
            }
        });
        TextView forOthersButton = (TextView) dialog.findViewById(R.id.txtForOthers);
        forOthersButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        forOthersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // returnResult asks the search screen to send the chosen user back. That answer
                // arrives in onActivityResult under request code 3.
                Intent searchIntent = new Intent(ActivitySpecialOff.this, ActivitySearch.class);
                searchIntent.putExtra("returnResult", true);
                startActivityForResult(searchIntent, 3);
                dialog.dismiss();
            }
        });


        dialog.show();
    }


    private void finishWithPurchase() {

        // Clearing the offer and finishing are posted to applicationHandler rather than run
        // inline.
        ApplicationLoader.applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                SessionManager.setSpecialOffer(null);
                finish();
            }
        });
    }

    /**
     * Shown when the payment screen returns without a completed purchase. Its only button just
     * closes it.
     */
    private void showShopInfoDialog() {
        final MessageDialog messageDialog = new MessageDialog(ActivitySpecialOff.this, R.style.DialogAnimation);
        messageDialog.messageText.setText(AppUtils.getString(R.string.ShopDec));
        messageDialog.iconView.setVisibility(View.GONE);
        messageDialog.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
            }
        });
        messageDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results with no data are ignored for both request codes. For
        // example, backing out of the search screen leaves the offer untouched and starts no
        // purchase.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 2) {
                // Both flags default to false when the payment screen leaves them out, which
                // counts as not purchased.
                final boolean isPurchased = data.getBooleanExtra("resultForBack", false);
                final boolean isChecked = data.getBooleanExtra("isCheck", false);

                if (isPurchased) {

                    ApplicationLoader.applicationHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The premium toast is skipped when the payment screen reports isCheck
                            // as true. The screen closes either way.
                            if (!isChecked)
                                ToastHelper.showToastResource(R.string.premiumActive, 2, true);
                            finishWithPurchase();
                        }
                    });

                } else {
                    showShopInfoDialog();
                }
            } else if (requestCode == 3) {
                // Any of these values the search screen leaves out become null in the offer's
                // target fields.
                String userid = data.getStringExtra("userid");
                String username = data.getStringExtra("username");
                String userpic = data.getStringExtra("userpic");
                SpecialOffer info = SessionManager.getSpecialOffer();
                info.targetUserId = userid;
                info.targetUsername = username;
                info.targetPicture = userpic;
                SessionManager.setSpecialOffer(info);

                // From here the purchase goes the same way as the "for self" choice.
                requestPurchaseInfo();

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_off);
        // Its dialogs attach to ApplicationLoader.currentActivity, so this screen must be it.
        ApplicationLoader.currentActivity = this;

        // Any exception during setup, e.g. no special offer, is swallowed and leaves a partly
        // built screen.
        try {
            SpecialOffer info = SessionManager.getSpecialOffer();
            // When active is false, the screen shows the specialOffPayed toast and closes
            // without wiring any buttons.
            if (!info.active) {
                ToastHelper.showToastResource(R.string.specialOffPayed, 2, true);
                finish();
            } else {
                // The extra is read only when present, so startPayOnOpen otherwise keeps its false
                // default.
                Bundle extras = getIntent().getExtras();
                if (extras != null && extras.containsKey("startPay")) {
                    startPayOnOpen = extras.getBoolean("startPay");
                }
                TextView txtDescription = (TextView) findViewById(R.id.txtSpecialOffMessage);
                txtDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

                // The offer text comes from the session record's message field.
                txtDescription.setText(SessionManager.getSpecialOffer().message);

                TextView buyButton = (TextView) findViewById(R.id.txtGetSpecialOff);
                buyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBuyClicked();
                    }
                });
                TextView txtCancel = (TextView) findViewById(R.id.txtCancel);
                txtCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                txtCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivitySpecialOff.this.finish();
                    }
                });

                // This runs after both buttons are wired, so the flow behaves exactly like a tap
                // on buy.
                if (startPayOnOpen) {
                    onBuyClicked();
                }
            }
        } catch (Exception e) {
        }
    }

}
