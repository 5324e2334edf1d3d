package com.alrivo.instafollower.follower;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.TestSupport;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.ui.ActivityGetFollower;
import com.alrivo.instafollower.ui.ActivityShop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Order followers with coins. */
@RunWith(RobolectricTestRunner.class)
public class FollowerOrderTest {

    private static ActivityGetFollower open(Intent intent) {
        ActivityGetFollower screen = Robolectric.buildActivity(ActivityGetFollower.class, intent).setup().get();
        // A filled cost label shows the prices have loaded, so clicks can place an order.
        TestSupport.waitFor(() -> ((TextView) screen.findViewById(R.id.txtGetFollowCost25)).getText().length() > 0);
        return screen;
    }

    private static String text(ActivityGetFollower screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void ownOrderChargesCoinsAndAddsToTheRequested() {
        TestSupport.logIn("1005", "mina.art", "mina-pass", 500);
        ActivityGetFollower screen = open(null);
        // The "nn" placeholder in the description becomes 30.
        assertEquals(AppUtils.getString(R.string.unfollow_check).replace("nn", "30"), text(screen, R.id.txtGetFollowerDesc));
        int requested = Integer.parseInt(text(screen, R.id.txtFollowRequest));

        // With 500 coins, the 100-follower order costs 200 (500 - 200 = 300). The server and the
        // device counter must agree on the new balance.
        screen.findViewById(R.id.txtGetFollowCost100).performClick();
        TestSupport.dialog(AppUtils.getString(R.string.submitOrderDesc)).positiveButton.performClick();
        TestSupport.dialog(AppUtils.getString(R.string.order_submit_success));
        assertEquals(300, StandInServer.web.coins("1005"));
        assertEquals(300, SessionManager.getCounter());
        assertEquals("" + (requested + 100), text(screen, R.id.txtFollowRequest));
    }

    @Test
    public void tooFewCoinsOpensTheShopWithoutOrdering() {
        // 30 coins is too few even for the 25-follower package, so the app opens the shop and no
        // order is sent.
        TestSupport.logIn("1005", "mina.art", "mina-pass", 30);
        ActivityGetFollower screen = open(null);

        screen.findViewById(R.id.txtGetFollowCost25).performClick();
        TestSupport.dialog(AppUtils.getString(R.string.getLikeErr)).positiveButton.performClick();
        assertEquals(ActivityShop.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(30, StandInServer.web.coins("1005"));
    }

    @Test
    public void serverRefusalForAnotherAccountShowsNotEnoughCoins() {
        TestSupport.logIn("1005", "mina.art", "mina-pass", 30);
        // The device counter of 5000 passes the local check, so the server's refusal (it holds 30)
        // is what gets tested.
        SessionManager.saveCounter(5000);
        Intent intent = new Intent(ApplicationLoader.applicationContext, ActivityGetFollower.class)
                .putExtra("userid", "1003").putExtra("username", "nika.cooks").putExtra("startCount", 75);
        ActivityGetFollower screen = open(intent);
        assertEquals(AppUtils.getString(R.string.buyForOthersDesc).replace("nn", "nika.cooks"), text(screen, R.id.txtBuyForOthersDesc));

        screen.findViewById(R.id.txtGetFollowCost25).performClick();
        TestSupport.dialog(AppUtils.getString(R.string.submitOrderForOtherDesc).replace("nn", "nika.cooks")).positiveButton.performClick();
        TestSupport.dialog(AppUtils.getString(R.string.getLikeErr));
        assertEquals(30, StandInServer.web.coins("1005"));
        // A refused order leaves the device counter as it was.
        assertEquals(5000, SessionManager.getCounter());
    }

    @Test
    public void blockedAccountsAreRefused() {
        TestSupport.signIn("7501", "buyer.ok", 500);
        // The ban reason is what the dialog shows in place of "nn".
        StandInServer.web.ban("7502", "fake account");
        Intent intent = new Intent(ApplicationLoader.applicationContext, ActivityGetFollower.class)
                .putExtra("userid", "7502").putExtra("username", "fake.one").putExtra("startCount", 3);
        ActivityGetFollower screen = open(intent);
        TestSupport.dialog(AppUtils.getString(R.string.OrderSelectedUserBlockedReason).replace("nn", "fake account"));

        screen.findViewById(R.id.txtGetFollowCost25).performClick();
        TestSupport.dialog(AppUtils.getString(R.string.submitOrderForOtherDesc).replace("nn", "fake.one")).positiveButton.performClick();
        // The blocked refusal comes as a toast, not a dialog, and charges nothing.
        TestSupport.waitFor(() -> AppUtils.getString(R.string.OrderSelectedUserBlocked).equals(Steps.toast()));
        assertEquals(500, StandInServer.web.coins("7501"));
    }
}
