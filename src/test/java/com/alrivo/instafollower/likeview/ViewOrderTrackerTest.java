package com.alrivo.instafollower.likeview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.TestSupport;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.model.OrderData;
import com.alrivo.instafollower.ui.ActivityViewOrderTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ViewOrderTrackerTest {

    private static Activity open() {
        return Robolectric.buildActivity(ActivityViewOrderTracker.class).setup().get();
    }

    @Test
    public void tracksViewOrdersAndResendsAPrivateOne() {
        TestSupport.signIn("2002", "view.tracker", 0);
        // With no orders, the empty-state panel is shown instead of the list.
        Activity empty = open();
        TestSupport.waitFor(() -> empty.findViewById(R.id.LLNoOrder).getVisibility() == View.VISIBLE);

        StandInServer.store.addPurchase("view500", "tok-view-500");
        // The order below refers to this purchase by its token, so the buy is saved first.
        TestSupport.call(cb -> ApiClient.getInstance().saveUserBuy(cb, "2002", "view.tracker", "tok-view-500", "view500", "Neopay", 0, 2));
        TestSupport.call(cb -> ApiClient.getInstance().submitViewOrder(cb, "2002", "view.tracker", "link", "pic", 500, 96, "tok-view-500"));
        // A new tracker is opened because the first one already loaded the empty state.
        Activity tracker = open();
        ListView list = (ListView) tracker.findViewById(R.id.lvOrders);
        TestSupport.waitFor(() -> tracker.findViewById(R.id.LLList).getVisibility() == View.VISIBLE);
        assertEquals(AppUtils.getString(R.string.status2), LikeOrderTrackerTest.status(list));

        // the service finds the post's account private: the row offers a resend, which succeeds
        OrderData order = (OrderData) list.getAdapter().getItem(0);
        // Set locally to pick the private-account branch; the server still holds the order.
        order.status = -1;
        list.performItemClick(null, 0, 0);
        TestSupport.dialog(AppUtils.getString(R.string.track_order_private)).positiveButton.performClick();
        TestSupport.waitFor(() -> AppUtils.getString(R.string.track_dialog_resend_success).equals(ShadowToast.getTextOfLatestToast()));
        // A successful resend moves the row to status1.
        assertEquals(AppUtils.getString(R.string.status1), LikeOrderTrackerTest.status(list));

        // a refused resend shows the service's text and leaves the row as it was
        order.status = -1;
        // The server knows no order with this id, so it refuses the resend.
        order.id = 99999;
        list.performItemClick(null, 0, 0);
        TestSupport.dialog(AppUtils.getString(R.string.track_order_private)).positiveButton.performClick();
        // The server's refusal text is shown as it comes.
        TestSupport.waitFor(() -> "Order not found.".equals(ShadowToast.getTextOfLatestToast()));
        // The item keeps status -1, which the row shows as status_1.
        assertEquals(AppUtils.getString(R.string.status_1), LikeOrderTrackerTest.status(list));
    }
}
