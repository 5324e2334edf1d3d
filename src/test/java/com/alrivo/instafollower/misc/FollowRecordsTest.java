package com.alrivo.instafollower.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.TestSupport;
import com.alrivo.instafollower.callback.FollowerCallback;
import com.alrivo.instafollower.callback.LoginCallback;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.ui.ActivityTopFollowers;
import com.alrivo.instafollower.ui.ActivityUnfollowDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;

/** Coins deducted for unfollows by date, and the daily top followers. */
@RunWith(RobolectricTestRunner.class)
public class FollowRecordsTest {

    /** The target orders followers for itself, then the follower follows it through the follow-for-coins report. */
    private static void follow(String follower, String target) {
        // A one-element array lets the callback set a flag that the wait can read.
        final boolean[] done = new boolean[1];
        TestSupport.order(target, "target" + target);
        // This report is expected to end in onError; reaching onSuccess fails the test. The target
        // list is comma-terminated, with one id per entry.
        ApiClient.getInstance().setFollowedOrder(new LoginCallback() {
            @Override
            public void onSuccess(String accessToken) {
                throw new AssertionError(accessToken);
            }

            @Override
            public void onError(String error) {
                done[0] = true;
            }
        }, follower, "user" + follower, target + ",");
        TestSupport.waitFor(() -> done[0]);
    }

    @Test
    public void unfollowDeductionsAreListedByDayWithTheirTotal() {
        TestSupport.signIn("7201", "quitter", 0);
        ActivityUnfollowDate empty = Robolectric.buildActivity(ActivityUnfollowDate.class).setup().get();
        // Before any follow, the unfollow screen shows its not-found panel.
        TestSupport.waitFor(() -> empty.findViewById(R.id.llNotFound).isShown());

        follow("7201", "7202");
        follow("7201", "7203");
        final boolean[] done = new boolean[1];
        // Undoes both follows, given in the same comma-terminated form.
        ApiClient.getInstance().saveUnfollow(new FollowerCallback() {
            @Override
            public void onFollowersLoaded(ArrayList followers) {
                done[0] = true;
            }

            @Override
            public void onError(String error) {
                throw new AssertionError(error);
            }
        }, "7201", "7202,7203,");
        TestSupport.waitFor(() -> done[0]);

        // Opened offline, the list loads from the reload panel.
        ConnectivityManager connectivity = (ConnectivityManager) ApplicationLoader.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored after the screen has opened offline.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityUnfollowDate screen = Robolectric.buildActivity(ActivityUnfollowDate.class).setup().get();
        TestSupport.waitFor(() -> screen.findViewById(R.id.llReloadData).isShown());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        screen.findViewById(R.id.llReloadData).performClick();
        TestSupport.waitFor(() -> screen.findViewById(R.id.llList).isShown());
        ListView days = (ListView) screen.findViewById(R.id.lvOrders);
        assertEquals(1, days.getAdapter().getCount());
        // Two unfollows on one day give one row and a total of 4, which is 2 coins per unfollow.
        assertEquals("4", ((TextView) screen.findViewById(R.id.txtTotalDates)).getText().toString());
        TextView day = (TextView) days.getAdapter().getView(0, null, days).findViewById(R.id.txtDate);
        // LocalDate prints yyyy-MM-dd, and the row shows the same date with slashes.
        assertEquals(LocalDate.now().toString().replace("-", "/"), day.getText().toString());
    }

    @Test
    public void todayRankingListsTheFollowersAndTheOwnPlace() {
        TestSupport.signIn("7301", "busy.bee", 0);
        follow("7301", "7302");
        follow("7301", "7303");
        ActivityTopFollowers screen = Robolectric.buildActivity(ActivityTopFollowers.class).setup().get();
        // A FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". Position
        // 1 is today and position 0 is yesterday.
        Fragment today = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
        ListView list = (ListView) today.getView().findViewById(R.id.lvList);
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        TextView status = (TextView) today.getView().findViewById(R.id.txtUserStatus);
        // Two follows today give "2 gained". The status text doubles as the failure message.
        assertTrue(status.getText().toString(), status.getText().toString().contains("with 2 gained"));

        Fragment yesterday = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
        // Nobody followed anybody yesterday on this fresh service.
        TestSupport.waitFor(() -> yesterday.getView().findViewById(R.id.LLNoFound).isShown());
    }
}
