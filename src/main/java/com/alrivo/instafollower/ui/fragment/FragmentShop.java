/*
 * Shows eight coin packs, fetches per-pack discounts from the server and starts a purchase when a
 * pack is tapped. onCreateView binds the views, wires each pack tile to an index 0–7, then calls
 * loadPrices, whose callback hands the discount list to showDiscountedPrices on the application
 * handler. A tap sets selectedIndex and calls startPurchase, which registers the pack with the
 * server. The returned id is stored in shopId before launchPurchaseActivity opens a payment
 * activity with request code 2. onActivityResult handles that code by refreshing the shown coin
 * balance or showing an explanation dialog.
 */
package com.alrivo.instafollower.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.callback.CountCallback;
import com.alrivo.instafollower.callback.PhotoListCallback;
import com.alrivo.instafollower.analytics.AnalyticsTracker;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.Prefs;
import com.alrivo.instafollower.common.ProgressHelper;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.common.ShowcaseTour;
import com.alrivo.instafollower.common.ToastHelper;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.ui.ActivityCafebazaar;
import com.alrivo.instafollower.ui.ActivityIranApps;
import com.alrivo.instafollower.ui.ActivityMyket;
import com.alrivo.instafollower.ui.ActivityNeopay;
import com.alrivo.instafollower.ui.ActivityShop;
import com.alrivo.instafollower.ui.ActivitySpecialOff;
import com.alrivo.instafollower.view.LoadingDialog;
import com.alrivo.instafollower.view.MessageDialog;

import java.util.ArrayList;

public class FragmentShop extends Fragment {

    /**
     * Clickable tiles for the eight packs, in the same order as the indexes 0–7 set by their click
     * listeners and as the SKU list in startPurchase.
     */
    private LinearLayout shop100Layout;
    private LinearLayout shop200Layout;
    private LinearLayout shop500Layout;
    private LinearLayout shop1000Layout;
    private LinearLayout shop3000Layout;
    private LinearLayout shop4500Layout;
    private LinearLayout shop8500Layout;
    private LinearLayout shop18000Layout;
    /**
     * Progress indicator created anew by each loadPrices call and dismissed either at the end of
     * showDiscountedPrices or on the blocked-user error path.
     */
    private ProgressHelper shopLoader;

    /**
     * Labels for the coin count after a discount: hidden when no discount list arrives, otherwise
     * filled with the base count plus the bonus coins.
     */
    private TextView offCoins100Text;
    private TextView offCoins200Text;
    private TextView offCoins500Text;
    private TextView offCoins1000Text;
    private TextView offCoins3000Text;
    private TextView offCoins4500Text;
    private TextView offCoins8500Text;
    private TextView offCoins18000Text;

    /**
     * Labels for the base coin count; a discount only adds strike-through to them, and their text
     * is not changed in this class.
     */
    private TextView coins100Text;
    private TextView coins200Text;
    private TextView coins500Text;
    private TextView coins1000Text;
    private TextView coins3000Text;
    private TextView coins4500Text;
    private TextView coins8500Text;
    private TextView coins18000Text;

    /**
     * Headline and amount texts for the current discount, built from the single list entry, or
     * from the first and eighth entries.
     */
    private TextView offText;
    private TextView offAmountText;

    private ApiClient shopService = ApiClient.getInstance();
    /**
     * Pack index 0–7 chosen by the last tile tap, -1 until then; it picks the SKU string and is
     * forwarded as the SKU_INDEX extra.
     */
    private int selectedIndex = -1;
    /**
     * Server id for the registered pack, set in onCount just before the payment activity starts
     * and forwarded as the SHOP_ID extra; stays 0 until the first successful registration.
     */
    private int shopId = 0;

    /**
     * The context argument is not used; each call returns a fresh fragment with no arguments.
     */
    public static Fragment createInstance(final Context context) {

        return new FragmentShop();
    }

    /**
     * Shows a one-time guided tour over the packages block, posted to the application handler with
     * a 100 ms delay.
     */
    private void showShopHelp() {

        ApplicationLoader.applicationHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The preference defaults to true and is set to false before the tour starts, so
                // the tour is shown at most once while that stored value persists, even if
                // starting it fails.
                if (Prefs.getBoolean(ApplicationLoader.applicationContext, "HelpShop", true)) {

                    Prefs.putBoolean(ApplicationLoader.applicationContext, "HelpShop", false);

                    // Built on the globally current activity rather than getActivity(), so it
                    // attaches to whichever activity is current when the delay ends.
                    ShowcaseTour userHelp = new ShowcaseTour(ApplicationLoader.applicationContext, ApplicationLoader.currentActivity, null);
                    userHelp.addStep(R.id.llShopPackages, R.string.help_shop_title, R.string.help_shop_desc, R.style.CustomShowcaseTheme2, 12, 9);
                    userHelp.start();
                }
            }
        }, 100);
    }

    /**
     * Turns the server's discount percentages into bonus coin totals. A one-entry list applies the
     * same percentage to every pack; otherwise entry i belongs to pack i (0 is 100 coins, 7 is
     * 18000). Null hides the discount labels. An exception anywhere inside, such as a list with
     * two to seven entries reaching get(7), aborts the remaining view updates, but the loader is
     * still dismissed afterwards.
     */
    private void showDiscountedPrices(ArrayList discountList) {

        try {

            if (discountList != null) {

                // discount for 100 coin
                int off100Coin = (discountList.size() == 1) ? (int) discountList.get(0) : (int) discountList.get(0);
                // The base count is struck through while the boosted total is shown in the
                // separate label beside it.
                coins100Text.setPaintFlags(coins100Text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // Bonus coins are the percentage of the pack size with integer division; for the
                // 100 pack this equals the percentage itself, so 20 gives 20 bonus and a total of
                // 120.
                int per100 = (off100Coin * 100) / 100;
                int total100 = 100 + per100;
                // Every occurrence of "nn" in the coin4 template is replaced by the total.
                offCoins100Text.setText(AppUtils.getString(R.string.coin4)
                        .replace("nn", "" + total100));
                offCoins100Text.setVisibility(View.VISIBLE);

                // discount for 200 coin
                int off200Coin = (discountList.size() == 1) ? (int) discountList.get(0) : (int) discountList.get(1);
                coins200Text.setPaintFlags(coins200Text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                int per200 = (off200Coin * 200) / 100;
                int total200 = 200 + per200;
                offCoins200Text.setText(AppUtils.getString(R.string.coin4)
                        .replace("nn", "" + total200));
                offCoins200Text.setVisibility(View.VISIBLE);

                // discount for 500 coin
                int off500Coin = (discountList.size() == 1) ? (int) discountList.get(0) : (int) discountList.get(2);
                coins500Text.setPaintFlags(coins500Text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // Example: 15 on the 500 pack gives (15 * 500) / 100 = 75, so the label shows 575.
                int per500 = (off500Coin * 500) / 100;
                int total500 = 500 + per500;
                offCoins500Text.setText(AppUtils.getString(R.string.coin4)
                        .replace("nn", "" + total500));
                offCoins500Text.setVisibility(View.VISIBLE);

                // discount for 1000 coin
                int off1000Coin = (discountList.size() == 1) ? (int) discountList.get(0) : (int) discountList.get(3);
                coins1000Text.setPaintFlags(coins1000Text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // Integer division drops fractions only for percentages that don't divide evenly;
                // 7 on the 1000 pack gives exactly 70, total 1070.
                int per1000 = (off1000Coin * 1000) / 100;
                int total1000 = 1000 + per1000;
                offCoins1000Text.setText(AppUtils.getString(R.string.coin4)
                        .replace("nn", "" + total1000));
                offCoins1000Text.setVisibility(View.VISIBLE);

                // discount for 3000 coin
                int off3000Coin = (discountList.size() == 1) ? (int) discountList.get(0) : (int) discountList.get(4);
                coins3000Text.setPaintFlags(coins3000Text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                int per3000 = (off3000Coin * 3000) / 100;
                int total3000 = 3000 + per3000;
                offCoins3000Text.setText(AppUtils.getString(R.string.coin4)
                        .replace("nn", "" + total3000));
                offCoins3000Text.setVisibility(View.VISIBLE);

                // discount for 4500 coin
                int off4500Coin = (discountList.size() == 1) ? (int) discountList.get(0) : (int) discountList.get(5);
                coins4500Text.setPaintFlags(coins4500Text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                int per4500 = (off4500Coin * 4500) / 100;
                int total4500 = 4500 + per4500;
                offCoins4500Text.setText(AppUtils.getString(R.string.coin4)
                        .replace("nn", "" + total4500));
                offCoins4500Text.setVisibility(View.VISIBLE);

                // discount for 8500 coin
                int off8500Coin = (discountList.size() == 1) ? (int) discountList.get(0) : (int) discountList.get(6);
                coins8500Text.setPaintFlags(coins8500Text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                int per8500 = (off8500Coin * 8500) / 100;
                int total8500 = 8500 + per8500;
                offCoins8500Text.setText(AppUtils.getString(R.string.coin4)
                        .replace("nn", "" + total8500));
                offCoins8500Text.setVisibility(View.VISIBLE);

                // discount for 18000 coin
                int off18000Coin = (discountList.size() == 1) ? (int) discountList.get(0) : (int) discountList.get(7);
                coins18000Text.setPaintFlags(coins18000Text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // Example: 25 gives (25 * 18000) / 100 = 4500, total 22500; int overflow here
                // would need a percentage above about 119000.
                int per18000 = (off18000Coin * 18000) / 100;
                int total18000 = 18000 + per18000;
                offCoins18000Text.setText(AppUtils.getString(R.string.coin4)
                        .replace("nn", "" + total18000));
                offCoins18000Text.setVisibility(View.VISIBLE);

                // A single entry means one rate for every pack; otherwise the texts quote the
                // eighth entry as a and the first as b, the rates of the largest and smallest
                // packs.
                if (discountList.size() == 1) {
                    // String.replace swaps every letter a in the template, so the resource text
                    // has to use that letter only as the placeholder.
                    offText.setText(AppUtils.getString(R.string.ShopOffAllTime)
                            .replace("a", "" + discountList.get(0)));
                    offAmountText.setText(AppUtils.getString(R.string.offAmount_single)
                            .replace("a", "" + discountList.get(0)));
                } else {
                    // Every a is replaced first and then every b; the inserted values are numbers,
                    // so the second replace cannot alter the first value.
                    offText.setText(AppUtils.getString(R.string.ShopOff)
                            .replace("a", "" + discountList.get(7))
                            .replace("b", "" + discountList.get(0)));
                    offAmountText.setText(AppUtils.getString(R.string.offAmount_two)
                            .replace("a", "" + discountList.get(7))
                            .replace("b", "" + discountList.get(0)));
                }
                // Both discount texts become visible only after all eight labels have been filled
                // without an exception.
                offText.setVisibility(View.VISIBLE);
                offAmountText.setVisibility(View.VISIBLE);

            } else {
                // Null means no discount or a failed request: the headline and all eight
                // discounted labels are hidden, while offAmountText and the strike-through flags
                // keep their current state.
                offText.setVisibility(View.GONE);
                offCoins100Text.setVisibility(View.GONE);
                offCoins200Text.setVisibility(View.GONE);
                offCoins500Text.setVisibility(View.GONE);
                offCoins1000Text.setVisibility(View.GONE);
                offCoins3000Text.setVisibility(View.GONE);
                offCoins4500Text.setVisibility(View.GONE);
                offCoins8500Text.setVisibility(View.GONE);
                offCoins18000Text.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }

        // Runs whether or not the update above succeeded, so the progress from loadPrices is
        // closed on both the success path and the generic error path.
        if (shopLoader != null)
            try {
                shopLoader.dismiss();
            } catch (Exception ex) {
            }
    }

    /**
     * Shows a progress indicator and requests the discount list for the current user; both
     * callback paths post to the application handler before touching any view.
     */
    private void loadPrices() {

        // A new helper replaces the field's previous one; only the latest is dismissed later.
        shopLoader = new ProgressHelper(ApplicationLoader.currentActivity);
        shopLoader.show();

        PhotoListCallback shopOffCallback = new PhotoListCallback() {

            @Override
            public void onPhotosLoaded(final ArrayList discountList) {

                ApplicationLoader.applicationHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            showDiscountedPrices(discountList);
                        } catch (Exception ex) {
                        }
                    }
                });
            }

            @Override
            public void onError(final String errorCode) {

                ApplicationLoader.applicationHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        // A blocked user gets a toast and, 1000 ms later, an application restart
                        // through the current activity, with no change to the discount labels; any
                        // other error code is handled like "no discount", which also closes the
                        // loader.
                        if (errorCode.equals("UserSenderIsBlockError")) {

                            shopLoader.dismiss();

                            ToastHelper.showToastResource(R.string.userBlocked, 2, false);

                            ApplicationLoader.applicationHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    AppUtils.restartApplication(ApplicationLoader.currentActivity);
                                }
                            }, 1000);
                        } else
                            showDiscountedPrices(null);
                    }
                });
            }
        };

        // The request is keyed by the current user id.
        shopService.getShopOff(shopOffCallback, SessionManager.getUserId());
    }

    /**
     * Registers the chosen pack with the server and launches payment only once an id comes back.
     * The tile listeners set selectedIndex to 0–7 before calling this.
     */
    private void startPurchase() {

        if (selectedIndex <= 7) {

            // This blocking dialog stays up until the server answers on either callback path.
            final LoadingDialog loadingDialog = new LoadingDialog(ApplicationLoader.currentActivity, 0);
            loadingDialog.show();

            String store;

            // The store label sent to the server is taken from the first of three store packages
            // found installed, checked in this order, or the fallback label when none is
            // installed.
            if (AppUtils.isPackageInstalled(ApplicationLoader.applicationContext, "com.farsitel.bazaar"))
                store = "Cafebazaar";
            else if (AppUtils.isPackageInstalled(ApplicationLoader.applicationContext, "ir.mservices.market"))
                store = "Myket";
            else if (AppUtils.isPackageInstalled(ApplicationLoader.applicationContext, "ir.tgbs.android.iranapp"))
                store = "Iranapps";
            else
                store = "Neopay";

            // The order has to match the tile indexes: selectedIndex 2 picks "insta500" and 7
            // picks "insta18000".
            ArrayList skuList = new ArrayList();
            skuList.add("insta100");
            skuList.add("insta200");
            skuList.add("insta500");
            skuList.add("insta1000");
            skuList.add("insta3000");
            skuList.add("insta4500");
            skuList.add("insta8500");
            skuList.add("insta18000");

            CountCallback saveShopCallback = new CountCallback() {

                @Override
                public void onCount(final int id) {

                    ApplicationLoader.applicationHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            // shopId has to be stored before launchPurchaseActivity runs, because
                            // that method copies it into the SHOP_ID extra.
                            shopId = id;
                            loadingDialog.dismiss();
                            launchPurchaseActivity();
                        }
                    });
                }

                @Override
                public void onError(String errorCode) {

                    ApplicationLoader.applicationHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            // On failure nothing is launched and shopId keeps its previous value.
                            loadingDialog.dismiss();
                            ToastHelper.showToastResource(R.string.errGetingData, 2, false);
                        }
                    });
                }
            };

            // The SKU string picked by selectedIndex is sent together with the user id and the
            // store label.
            shopService.saveShopPack(saveShopCallback, SessionManager.getUserId(), (String) skuList.get(selectedIndex), store);
        }
    }

    /**
     * Picks the payment activity using two global store flags, with a third branch when neither is
     * set. In each branch, no network gives a toast and nothing else, a missing store package
     * routes to the fallback payment activity, and otherwise the store-specific activity is
     * started. Every launch carries API_TYPE "Consumable", SKU_INDEX and SHOP_ID and uses request
     * code 2, which onActivityResult matches.
     */
    private void launchPurchaseActivity() {

        try {

            // isMyket is tested first, so if both flags were set this branch would be taken.
            if (ApplicationLoader.isMyket) {
                if (!AppUtils.isNetworkAvailable(ApplicationLoader.currentActivity))
                    ToastHelper.showToastResource(R.string.networkNotConnect, 2, false);
                else {

                    // Each branch checks only its own store package here, independent of the store
                    // label chosen in startPurchase.
                    if (!AppUtils.isPackageInstalled(ApplicationLoader.applicationContext, "ir.mservices.market")) {

                        Intent intent = new Intent(getActivity(), ActivityNeopay.class);
                        intent.putExtra("API_TYPE", "Consumable");
                        intent.putExtra("SKU_INDEX", selectedIndex);
                        intent.putExtra("SHOP_ID", shopId);
                        startActivityForResult(intent, 2);
                    } else {

                        if (selectedIndex == -1) // this value not possible !
                            ToastHelper.showToastResource(R.string.selectPack, 2, false);
                        else {
                            Intent intent = new Intent(getActivity(), ActivityMyket.class);
                            intent.putExtra("API_TYPE", "Consumable");
                            intent.putExtra("SKU_INDEX", selectedIndex);
                            intent.putExtra("SHOP_ID", shopId);
                            startActivityForResult(intent, 2);
                        }
                    }
                }
            } else if (ApplicationLoader.isIranApps) {
                if (!AppUtils.isNetworkAvailable(ApplicationLoader.currentActivity))
                    ToastHelper.showToastResource(R.string.networkNotConnect, 2, false);
                else {

                    if (!AppUtils.isPackageInstalled(ApplicationLoader.applicationContext, "ir.tgbs.android.iranapp")) {

                        Intent intent = new Intent(getActivity(), ActivityNeopay.class);
                        intent.putExtra("API_TYPE", "Consumable");
                        intent.putExtra("SKU_INDEX", selectedIndex);
                        intent.putExtra("SHOP_ID", shopId);
                        startActivityForResult(intent, 2);
                    } else {

                        if (selectedIndex == -1) // this value not possible !!
                            ToastHelper.showToastResource(R.string.selectPack, 2, false);
                        else {
                            Intent intent = new Intent(getActivity(), ActivityIranApps.class);
                            intent.putExtra("API_TYPE", "Consumable");
                            intent.putExtra("SKU_INDEX", selectedIndex);
                            intent.putExtra("SHOP_ID", shopId);
                            startActivityForResult(intent, 2);
                        }
                    }
                }
            } else { // Cafebazaar & Neopay Activity

                if (!AppUtils.isNetworkAvailable(ApplicationLoader.currentActivity))
                    ToastHelper.showToastResource(R.string.networkNotConnect, 2, false);
                else {

                    if (!AppUtils.isPackageInstalled(ApplicationLoader.applicationContext, "com.farsitel.bazaar")) {

                        Intent intent = new Intent(getActivity(), ActivityNeopay.class);
                        intent.putExtra("API_TYPE", "Consumable");
                        intent.putExtra("SKU_INDEX", selectedIndex);
                        intent.putExtra("SHOP_ID", shopId);
                        startActivityForResult(intent, 2);
                    } else {

                        if (selectedIndex == -1) // this value not possible !
                            ToastHelper.showToastResource(R.string.selectPack, 2, false);
                        else {
                            Intent intent = new Intent(getActivity(), ActivityCafebazaar.class);
                            intent.putExtra("API_TYPE", "Consumable");
                            intent.putExtra("SKU_INDEX", selectedIndex);
                            intent.putExtra("SHOP_ID", shopId);
                            startActivityForResult(intent, 2);
                        }
                    }
                }
            }
        } catch (Exception ex) {

            // Any exception while choosing or starting an activity falls back to the fallback
            // payment activity with the same extras and request code.
            Intent intent = new Intent(getActivity(), ActivityNeopay.class);
            intent.putExtra("API_TYPE", "Consumable");
            intent.putExtra("SKU_INDEX", selectedIndex);
            intent.putExtra("SHOP_ID", shopId);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Posts to the application handler, then writes the session's coin counter into ActivityShop's
     * static coin view and plays the pump animation on that view.
     */
    private void refreshCoinBalance() {

        ApplicationLoader.applicationHandler.post(new Runnable() {

            public void run() {

                ActivityShop.userCoinsView.setText(SessionManager.getCounter() + "");

                Animation animation = AnimationUtils.loadAnimation(ApplicationLoader.applicationContext, R.anim.pump_bottom);
                ActivityShop.userCoinsView.startAnimation(animation);
            }
        });
    }

    /**
     * Shows an informational dialog with the ShopDec text and no icon; its positive button only
     * closes it.
     */
    private void showDescriptionDialog() {

        final MessageDialog messageDialog = new MessageDialog(ApplicationLoader.currentActivity, R.style.DialogAnimation);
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

    /**
     * Acts only on request code 2 with RESULT_OK and non-null data; cancelled results and other
     * codes fall through to the superclass call alone.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {

            // Both extras default to false when absent, and a missing resultForBack leads to the
            // description dialog.
            boolean resultForBack = data.getBooleanExtra("resultForBack", false);
            // Declared final because the Runnable below reads it.
            final boolean isCheck = data.getBooleanExtra("isCheck", false);

            if (ApplicationLoader.debug)
                System.out.println("resultForBack: " + resultForBack);

            // When resultForBack is true, the balance is refreshed, with a success toast unless
            // isCheck is set; when it is false, the description dialog is shown.
            if (resultForBack)
                ApplicationLoader.applicationHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (!isCheck)
                            ToastHelper.showToastResource(R.string.premiumActive, 2, true);
                        refreshCoinBalance();
                    }
                });
            else
                showDescriptionDialog();
        }
    }

    /**
     * Inflates without a parent, so the container's layout params are not applied to the root. It
     * then binds the views, sets fixed dip text sizes, wires the listeners and finally starts the
     * discount request and the one-time help tour.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_shop, null);

        shop100Layout = (LinearLayout) view.findViewById(R.id.llShop100Coin);
        shop200Layout = (LinearLayout) view.findViewById(R.id.llShop200Coin);
        shop500Layout = (LinearLayout) view.findViewById(R.id.llShop500Coin);
        shop1000Layout = (LinearLayout) view.findViewById(R.id.llShop1000Coin);
        shop3000Layout = (LinearLayout) view.findViewById(R.id.llShop3000Coin);
        shop4500Layout = (LinearLayout) view.findViewById(R.id.llShop4500Coin);
        shop8500Layout = (LinearLayout) view.findViewById(R.id.llShop8500Coin);
        shop18000Layout = (LinearLayout) view.findViewById(R.id.llShop18000Coin);

        offText = (TextView) view.findViewById(R.id.txtOff);
        // Text sizes are set here in dip units and override whatever size the layout declares.
        offText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        offAmountText = (TextView) view.findViewById(R.id.txtOffAmount);
        offAmountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        coins100Text = (TextView) view.findViewById(R.id.txtCoins100);
        coins100Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        offCoins100Text = (TextView) view.findViewById(R.id.txtOffCoins100);
        offCoins100Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        coins200Text = (TextView) view.findViewById(R.id.txtCoins200);
        coins200Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        offCoins200Text = (TextView) view.findViewById(R.id.txtOffCoins200);
        offCoins200Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        coins500Text = (TextView) view.findViewById(R.id.txtCoins500);
        coins500Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        offCoins500Text = (TextView) view.findViewById(R.id.txtOffCoins500);
        offCoins500Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        coins1000Text = (TextView) view.findViewById(R.id.txtCoins1000);
        coins1000Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        offCoins1000Text = (TextView) view.findViewById(R.id.txtOffCoins1000);
        offCoins1000Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        coins3000Text = (TextView) view.findViewById(R.id.txtCoins3000);
        coins3000Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        offCoins3000Text = (TextView) view.findViewById(R.id.txtOffCoins3000);
        offCoins3000Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        coins4500Text = (TextView) view.findViewById(R.id.txtCoins4500);
        coins4500Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        offCoins4500Text = (TextView) view.findViewById(R.id.txtOffCoins4500);
        offCoins4500Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        coins8500Text = (TextView) view.findViewById(R.id.txtCoins8500);
        coins8500Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        offCoins8500Text = (TextView) view.findViewById(R.id.txtOffCoins8500);
        offCoins8500Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        coins18000Text = (TextView) view.findViewById(R.id.txtCoins18000);
        coins18000Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        offCoins18000Text = (TextView) view.findViewById(R.id.txtOffCoins18000);
        offCoins18000Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        // Kept local because this label is not updated after creation.
        TextView failedBuyText = (TextView) view.findViewById(R.id.txtFailedBuy);
        failedBuyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        // The special-offer block is shown only while there is a special offer, whose message it
        // shows.
        if (SessionManager.hasSpecialOffer()) {

            view.findViewById(R.id.llSpecialOff).setVisibility(View.VISIBLE);

            TextView specialOffTitle = (TextView) view.findViewById(R.id.txtSpecialOffTitle);
            specialOffTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

            TextView specialOffMessage = (TextView) view.findViewById(R.id.txtSpecialOffMessage);
            specialOffMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            // The offer's message field is read only after hasSpecialOffer returned true.
            specialOffMessage.setText(SessionManager.getSpecialOffer().message);

            TextView specialOffBuy = (TextView) view.findViewById(R.id.txtSpecialOffBuy);
            specialOffBuy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            specialOffBuy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Bundle args = new Bundle();
                    args.putBoolean("startPay", true);
                    // The startPay flag is passed in the extras bundle to the special-offer
                    // activity.
                    AppUtils.startActivity(ApplicationLoader.currentActivity, ActivitySpecialOff.class, args, false);
                }
            });
        }

        // shop listeners
        shop100Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Index 0 maps to "insta100"; each following tile sets the next index, up to 7 for
                // "insta18000".
                selectedIndex = 0;
                startPurchase();
            }
        });

        shop200Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectedIndex = 1;
                startPurchase();
            }
        });

        shop500Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectedIndex = 2;
                startPurchase();
            }
        });

        shop1000Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectedIndex = 3;
                startPurchase();
            }
        });

        shop3000Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectedIndex = 4;
                startPurchase();
            }
        });

        shop4500Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectedIndex = 5;
                startPurchase();
            }
        });

        shop8500Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectedIndex = 6;
                startPurchase();
            }
        });

        shop18000Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectedIndex = 7;
                startPurchase();
            }
        });

        // This launch uses API_TYPE "CheckConsumable" without SKU or shop id and starts from the
        // current activity with request code 2, so the platform delivers the result to that
        // activity's onActivityResult.
        view.findViewById(R.id.llFailedBuy).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ApplicationLoader.currentActivity, ActivityCafebazaar.class);
                intent.putExtra("API_TYPE", "CheckConsumable");
                ApplicationLoader.currentActivity.startActivityForResult(intent, 2);
            }
        });

        // loadPrices must come after the views are bound, because its callbacks write to them.
        loadPrices();
        showShopHelp();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a screen view on every resume, not only when the view is first created.
        AnalyticsTracker.getInstance().trackScreen("Fragment Shop");
    }
}
