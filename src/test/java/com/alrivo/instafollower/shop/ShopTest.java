package com.alrivo.instafollower.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.TestSupport;
import com.alrivo.instafollower.billing.BillingHelper;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.SpecialOffer;
import com.alrivo.instafollower.ui.ActivityBuyFollower;
import com.alrivo.instafollower.ui.ActivityCafebazaar;
import com.alrivo.instafollower.ui.ActivityIranApps;
import com.alrivo.instafollower.ui.ActivityNeopay;
import com.alrivo.instafollower.ui.ActivityShop;
import com.alrivo.instafollower.ui.ActivitySpecialOff;
import com.alrivo.instafollower.view.MessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Each test uses its own account id, 5001 to 5008, so accounts added to StandInServer.web do not
 * mix.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /** A signed-in account with 100 coins on the server and in the session. */
    private static void login(String id) {
        // The server and the session both start at 100 coins, so a credit can be checked on each
        // side.
        TestSupport.startServer();
        StandInServer.web.addAccount(id, "user" + id, 100);
        SessionManager.setUserId(id);
        SessionManager.setUsername("user" + id);
        SessionManager.saveCounter(100);
    }

    private static Activity openShop(String id) {
        login(id);
        Activity shop = Robolectric.buildActivity(ActivityShop.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return shop;
    }

    /** The store's own purchase, as the user would have paid it there. */
    private static void paidInStore(String sku, String token) {
        // The app's billing side and the store's check both have to know the token, or no credit
        // is given.
        BillingHelper.addPurchase(sku, token);
        StandInServer.store.addPurchase(sku, token);
    }

    /** Runs the store screen that the caller opened for a result, hands its result back and returns its class. */
    private static Class<?> pay(Activity caller) throws Exception {
        // pay works only after the caller has started a screen for a result.
        TestSupport.waitFor(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        // The screen is the one the request names, so tests can assert which store the app chose.
        Class<? extends Activity> screen = Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class);
        Activity store = Robolectric.buildActivity(screen, request).setup().get();
        TestSupport.waitFor(store::isFinishing);
        // Hands the store screen's result code and intent to the caller's onActivityResult.
        shadowOf(caller).receiveResult(request, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        // Lets the caller's reply handling finish before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void install(String store) {
        PackageInfo app = new PackageInfo();
        app.packageName = store;
        // The app sees this store as installed from now on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void coinPackIsUnpaidByDefaultAndLeavesCoins() throws Exception {
        Activity shop = openShop("5001");
        shop.findViewById(R.id.llShop500Coin).performClick();
        assertEquals(ActivityNeopay.class, pay(shop));
        assertEquals("The payment was not completed.", ShadowToast.getTextOfLatestToast());
        assertEquals(AppUtils.getString(R.string.ShopDec), ((MessageDialog) ShadowDialog.getLatestDialog()).messageText.getText().toString());
        assertEquals(100, StandInServer.web.coins("5001"));
        assertEquals(100, SessionManager.getCounter());
    }

    @Test
    public void leftShopLetsGoOfItsCoinCounter() {
        login("5008");
        ActivityController<ActivityShop> shop = Robolectric.buildActivity(ActivityShop.class).setup();
        // userCoinsView is static and set while the shop lives.
        assertEquals("100", ActivityShop.userCoinsView.getText().toString());
        shop.pause().stop().destroy();
        // It must be cleared on destroy so that no destroyed screen stays reachable through it.
        assertNull(ActivityShop.userCoinsView);
    }

    @Test
    public void coinPackPaidInTheStoreIsCreditedWithTheDiscount() throws Exception {
        Activity shop = openShop("5002");
        // The 500 pack is offered as 550 with the discount.
        TestSupport.waitFor(() -> text(shop, R.id.txtOffCoins500).equals("550 coins"));
        paidInStore("insta500", "tok-5002");
        shop.findViewById(R.id.llShop500Coin).performClick();
        pay(shop);
        assertEquals("Payment done. Thank you!", ShadowToast.getTextOfLatestToast());
        // 650 is 100 + 550.
        assertEquals(650, StandInServer.web.coins("5002"));
        assertEquals("650", text(shop, R.id.txtUserCoins));
    }

    @Test
    public void failedPurchaseIsRecheckedInTheStoreAndItsOwnPackCredited() throws Exception {
        // With this store installed, the failed-purchase check goes through ActivityCafebazaar.
        install("com.farsitel.bazaar");
        Activity shop = openShop("5003");
        paidInStore("insta1000", "tok-5003");
        shop.findViewById(R.id.llFailedBuy).performClick();
        assertEquals(ActivityCafebazaar.class, pay(shop));
        assertEquals("Your unfinished purchases were credited.", ShadowToast.getTextOfLatestToast());
        // 1200 is 100 + 1100 for the insta1000 pack.
        assertEquals(1200, StandInServer.web.coins("5003"));
        assertEquals(1200, SessionManager.getCounter());
    }

    @Test
    public void iranAppsPurchaseIsCheckedWithTheStoreHostThenCredited() throws Exception {
        // isIranApps is static, so the finally clause must reset it or later tests would see it.
        ApplicationLoader.isIranApps = true;
        try {
            install("ir.tgbs.android.iranapp");
            Activity shop = openShop("5006");
            paidInStore("insta200", "tok-5006");
            shop.findViewById(R.id.llShop200Coin).performClick();
            assertEquals(ActivityIranApps.class, pay(shop));
            // 320 is 100 + 220 for insta200.
            assertEquals(320, StandInServer.web.coins("5006"));
        } finally {
            ApplicationLoader.isIranApps = false;
        }
    }

    @Test
    public void purchaseHistoryShowsNothingThenThePendingPack() throws Exception {
        Activity shop = openShop("5004");
        TestSupport.waitFor(() -> shop.findViewById(R.id.llNotFound).getVisibility() == View.VISIBLE);
        // Nothing is paid in the store, yet the purchase is recorded as pending.
        shop.findViewById(R.id.llShop100Coin).performClick();
        pay(shop);
        // Opening the shop again reloads the history.
        Activity again = openShop("5004");
        TestSupport.waitFor(() -> again.findViewById(R.id.llList).getVisibility() == View.VISIBLE);
        assertEquals("insta100", text(again, R.id.txtPack));
        assertEquals("Pending", text(again, R.id.txtStatus));
    }

    @Test
    public void specialOfferPaidInTheStoreIsCredited() throws Exception {
        SpecialOffer offer = new SpecialOffer();
        offer.active = true;
        offer.skuPack = "insta4500";
        offer.storeType = "market";
        offer.message = "4500 coins for the price of 3000";
        // The offer must be in the session before the shop opens, or its buy button has nothing to
        // show.
        SessionManager.setSpecialOffer(offer);
        Activity shop = openShop("5005");
        paidInStore("insta4500", "tok-5005");
        shop.findViewById(R.id.txtSpecialOffBuy).performClick();
        // The offer screen is started from the shop's request by hand, because it opens the store
        // itself.
        Activity screen = Robolectric.buildActivity(ActivitySpecialOff.class, shadowOf(shop).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("4500 coins for the price of 3000", text(screen, R.id.txtSpecialOffMessage));
        assertEquals(ActivityNeopay.class, pay(screen));
        // 4600 is 100 + 4500.
        assertEquals(4600, StandInServer.web.coins("5005"));
        assertTrue(screen.isFinishing());
        // The offer is removed once it has been paid.
        assertNull(SessionManager.getSpecialOffer());
    }

    @Test
    public void followersPaidInTheStoreAreOrdered() throws Exception {
        login("5007");
        Activity screen = Robolectric.buildActivity(ActivityBuyFollower.class).setup().get();
        TestSupport.waitFor(() -> text(screen, R.id.txtGetCost100).equals("5000"));
        paidInStore("buyfolower100", "tok-5007");
        screen.findViewById(R.id.txtGetCost100).performClick();
        ((MessageDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        pay(screen);
        String done = AppUtils.getString(R.string.order_submit_success);
        // Another dialog may be the latest one while the order is sent, hence the instanceof
        // check.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog
                && done.equals(((MessageDialog) ShadowDialog.getLatestDialog()).messageText.getText().toString()));
    }
}
