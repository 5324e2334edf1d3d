package com.alrivo.instafollower.follower;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.TestSupport;
import com.alrivo.instafollower.callback.CountCallback;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.UserProfile;
import com.alrivo.instafollower.ui.ActivitySelectUser;
import com.alrivo.instafollower.ui.ActivityStatistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The accounts ordered for, their statistics, pause and resume. */
@RunWith(RobolectricTestRunner.class)
public class OrderStatisticsTest {

    /** Orders 100 followers for the target through ApiClient, paid by the signed-in buyer. */
    private static void order(String target, String name, String buyer) {
        // -1 marks "no answer yet", since a real balance is never negative.
        final int[] balance = {-1};
        ApiClient.getInstance().submitOrder(new CountCallback() {
            @Override
            public void onCount(int count) {
                balance[0] = count;
            }

            @Override
            public void onError(String error) {
                throw new AssertionError(error);
            }
        }, target, name, "", "", buyer, 100, 10);
        TestSupport.waitFor(() -> balance[0] >= 0);
    }

    private static ActivityStatistics statistics(Intent intent) {
        ActivityStatistics screen = Robolectric.buildActivity(ActivityStatistics.class, intent).setup().get();
        TestSupport.waitFor(() -> ((TextView) screen.findViewById(R.id.txtFollowRequest)).getText().length() > 0);
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void orderedAccountOpensItsStatisticsAndCanBeDropped() {
        TestSupport.signIn("3000", "stats.owner", 1000);
        // The list holds the signed-in owner plus each ordered account, so the target is position
        // 1.
        order("3001", "stats.target", "3000");
        ActivitySelectUser list = Robolectric.buildActivity(ActivitySelectUser.class).setup().get();
        TestSupport.waitFor(() -> ActivitySelectUser.users.size() == 2);
        GridView grid = (GridView) list.findViewById(R.id.gvUserList);
        grid.performItemClick(null, 1, 0);

        ActivityStatistics screen = statistics(shadowOf(list).getNextStartedActivity());
        assertEquals(AppUtils.getString(R.string.follow_account_status).replace("nn", "stats.target"), text(screen, R.id.txtTotalStatus));
        assertEquals("100", text(screen, R.id.txtFollowRequest));
        assertEquals("100", text(screen, R.id.txtFollowRemining));
        // "--" stands for coins when the statistics belong to another account.
        assertEquals("--", text(screen, R.id.txtFollowUsercoin));

        // A fresh tile from the adapter gives a view whose delete button can be clicked
        // off-screen.
        View tile = grid.getAdapter().getView(1, null, grid);
        assertEquals("stats.target", ((TextView) tile.findViewById(R.id.txtUsername)).getText().toString());
        tile.findViewById(R.id.imgDelete).performClick();
        TestSupport.dialog(AppUtils.getString(R.string.delete_user_from_statistics)).positiveButton.performClick();
        TestSupport.waitFor(() -> ActivitySelectUser.users.size() == 1);
        // Only the owner's own entry remains after the drop.
        assertEquals("3000", ((UserProfile) ActivitySelectUser.users.get(0)).userId);
        // A reopened list reloads, and the dropped account must stay gone.
        ActivitySelectUser again = Robolectric.buildActivity(ActivitySelectUser.class).setup().get();
        TestSupport.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(1, ActivitySelectUser.users.size());
    }

    @Test
    public void ownOrderPausesAndResumes() {
        TestSupport.signIn("3010", "stats.self", 1000);
        // The 100-follower order takes 200 of the 1000 coins, leaving the 800 shown below.
        order("3010", "stats.self", "0");
        Intent intent = new Intent(ApplicationLoader.applicationContext, ActivityStatistics.class)
                .putExtra("userid", "3010").putExtra("username", "stats.self");
        ActivityStatistics screen = statistics(intent);
        // status2 reads as running and status9 as paused. The pause button's label flips between
        // pause_order and start_order.
        assertEquals(AppUtils.getString(R.string.status2), text(screen, R.id.txtFollowStatus));
        assertEquals("800 " + AppUtils.getString(R.string.coin), text(screen, R.id.txtFollowUsercoin));

        // A failed change leaves the toggle as it was: the next tap still pauses.
        StandInServer.web.setAnswering(false);
        screen.findViewById(R.id.llPause).performClick();
        TestSupport.waitFor(() -> AppUtils.getString(R.string.errGetingData).equals(Steps.toast()));
        StandInServer.web.setAnswering(true);
        screen.findViewById(R.id.llPause).performClick();
        TestSupport.waitFor(() -> AppUtils.getString(R.string.change_status_success).equals(Steps.toast()));
        assertEquals(AppUtils.getString(R.string.status9), text(screen, R.id.txtFollowStatus));
        assertEquals(AppUtils.getString(R.string.start_order), text(screen, R.id.txtPause));

        // A fresh screen reads the paused status back from the server.
        ActivityStatistics reopened = statistics(intent);
        assertEquals(AppUtils.getString(R.string.status9), text(reopened, R.id.txtFollowStatus));
        reopened.findViewById(R.id.llPause).performClick();
        // The resume answer arrives asynchronously, so the status is awaited, not asserted at
        // once.
        TestSupport.waitFor(() -> AppUtils.getString(R.string.status2).equals(text(reopened, R.id.txtFollowStatus)));
        assertEquals(AppUtils.getString(R.string.pause_order), text(reopened, R.id.txtPause));
    }
}
