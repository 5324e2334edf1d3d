package com.alrivo.instafollower.likeview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.TestSupport;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.model.OrderData;
import com.alrivo.instafollower.ui.ActivityConus;
import com.alrivo.instafollower.ui.ActivityLikeOrderTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LikeOrderTrackerTest {

    /**
     * Text of the first row's status. A fresh row is built from the adapter each time, so it
     * reflects the item's current status field.
     */
    static String status(ListView list) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtStatus)).getText().toString();
    }

    @Test
    public void tracksLikeOrdersResendsAPrivateOneAndSendsACanceledOneToSupport() {
        TestSupport.signIn("2001", "like.tracker", 1000);
        // The order is placed straight through ApiClient, so the tracker has exactly one order of
        // 50 to load.
        TestSupport.call(cb -> ApiClient.getInstance().submitLikeOrder(cb, "2001", "like.tracker", "1003_1", "link", "pic", 50, 11));
        Activity tracker = Robolectric.buildActivity(ActivityLikeOrderTracker.class).setup().get();
        ListView list = (ListView) tracker.findViewById(R.id.lvOrders);
        // LLList becomes visible once the orders have loaded.
        TestSupport.waitFor(() -> tracker.findViewById(R.id.LLList).getVisibility() == View.VISIBLE);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("50", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtTotal)).getText().toString());
        assertEquals(AppUtils.getString(R.string.status2), status(list));
        // A row in status2 only answers with a progress toast.
        list.performItemClick(null, 0, 0);
        assertEquals(AppUtils.getString(R.string.track_order_progress), ShadowToast.getTextOfLatestToast());

        // the service finds the post's account private: the row offers a resend
        OrderData order = (OrderData) list.getAdapter().getItem(0);
        // Only the local item changes; this picks the private-account branch of the click without
        // touching the server.
        order.status = -1;
        list.performItemClick(null, 0, 0);
        TestSupport.dialog(AppUtils.getString(R.string.track_order_private)).positiveButton.performClick();
        TestSupport.waitFor(() -> AppUtils.getString(R.string.track_dialog_resend_success).equals(ShadowToast.getTextOfLatestToast()));
        // A successful resend updates the same item in place to status 1.
        assertEquals(1, (int) order.status);
        // a reload shows the service's new status too
        tracker.findViewById(R.id.LLReload).performClick();
        // The reload refills the adapter, so wait for both the single row and the list panel.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1 && tracker.findViewById(R.id.LLList).getVisibility() == View.VISIBLE);
        assertEquals(AppUtils.getString(R.string.status1), status(list));

        ((OrderData) list.getAdapter().getItem(0)).status = 7;
        list.performItemClick(null, 0, 0);
        TestSupport.dialog(AppUtils.getString(R.string.track_order_canceled)).positiveButton.performClick();
        assertEquals(ActivityConus.class.getName(), shadowOf(tracker).getNextStartedActivity().getComponent().getClassName());
    }
}
