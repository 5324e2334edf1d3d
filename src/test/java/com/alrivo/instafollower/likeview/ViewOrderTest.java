package com.alrivo.instafollower.likeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.TestSupport;
import com.alrivo.instafollower.billing.BillingHelper;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.ui.ActivityGetView;
import com.alrivo.instafollower.ui.ActivityNeopay;
import com.alrivo.instafollower.ui.ActivitySelectVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ViewOrderTest {

    /** Picks the own video and opens the view screen on it, with its prices loaded. */
    private static ActivityGetView pickVideo() {
        Activity select = Robolectric.buildActivity(ActivitySelectVideo.class).setup().get();
        GridView grid = (GridView) select.findViewById(R.id.gvPhotoList);
        TestSupport.waitFor(() -> grid.getAdapter().getCount() > 0);
        grid.performItemClick(null, 0, 0);
        Intent intent = shadowOf(select).getNextStartedActivity();
        // No wait for prices here: once an order is running, the screen shows a dialog instead of
        // the packs.
        return Robolectric.buildActivity(ActivityGetView.class, intent).setup().get();
    }

    /** Buys the 100-views pack: the store screen runs and its result goes back to the view screen. */
    private static void buy(ActivityGetView getView) {
        TextView cost100 = (TextView) getView.findViewById(R.id.txtGetViewCost100);
        // "2000" on the 100-views button marks the prices as loaded.
        TestSupport.waitFor(() -> cost100.getText().toString().equals("2000"));
        cost100.performClick();
        TestSupport.dialog("Views: 100\nCost: 2000").positiveButton.performClick();
        Intent store = shadowOf(getView).getNextStartedActivity();
        assertEquals(ActivityNeopay.class.getName(), store.getComponent().getClassName());
        // The 100-views pack is passed to the store screen as index 8.
        assertEquals(8, store.getIntExtra("SKU_INDEX", -1));
        Activity pay = Robolectric.buildActivity(ActivityNeopay.class, store).setup().get();
        // The store screen finishes on its own; its result is only read after that.
        TestSupport.waitFor(pay::isFinishing);
        ShadowActivity shadow = shadowOf(pay);
        // The two activities are built separately, so the result has to be handed back by hand.
        shadowOf(getView).receiveResult(store, shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void ordersViewsForAnOwnVideoWithAStorePurchase() {
        TestSupport.logIn("1002", "omid.travels", "omid-pass", 20);
        // The purchase is registered both in billing and on the server's store; the unpaid test
        // registers neither and gets the shop message instead of an order.
        BillingHelper.addPurchase("view100", "tok-view-100");
        StandInServer.store.addPurchase("view100", "tok-view-100");
        ActivityGetView getView = pickVideo();
        assertEquals(230, getView.getIntent().getIntExtra("views", 0));
        buy(getView);
        TestSupport.dialog(AppUtils.getString(R.string.submit_view_success)).positiveButton.performClick();

        // the order now runs, so the next visit offers no packs and closes
        ActivityGetView again = pickVideo();
        TestSupport.dialog(AppUtils.getString(R.string.view_order_is_running)).positiveButton.performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void anUnpaidPurchaseOrdersNothing() {
        TestSupport.logIn("1001", "sara.lens", "sara-pass", 20);
        ActivityGetView getView = pickVideo();
        buy(getView);
        TestSupport.dialog(AppUtils.getString(R.string.ShopDec));
    }
}
