package com.alrivo.instafollower.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.TestSupport;
import com.alrivo.instafollower.callback.AccountCallback;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.model.UserProfile;
import com.alrivo.instafollower.ui.ActivitySwitchUser;
import com.alrivo.instafollower.ui.ActivityTransferCoin;
import com.alrivo.instafollower.ui.ActivityTransferCoinHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Transfer coins, and the transfer history. */
@RunWith(RobolectricTestRunner.class)
public class TransferCoinTest {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static ActivityTransferCoin searchAndPick(String username) {
        ActivityTransferCoin screen = Robolectric.buildActivity(ActivityTransferCoin.class).setup().get();
        ((EditText) screen.findViewById(R.id.etUsername)).setText(username);
        screen.findViewById(R.id.txtSearch).performClick();
        ListView users = (ListView) screen.findViewById(R.id.lvUsers);
        TestSupport.waitFor(() -> users.getAdapter().getCount() == 1);
        shadowOf(users).performItemClick(0);
        return screen;
    }

    @Test
    public void transferToAFoundMemberMovesTheCoins() {
        TestSupport.signIn("7001", "sara.sends", 100);
        StandInServer.web.addAccount("7002", "omid.gets", 10);
        ActivityTransferCoin screen = searchAndPick("omid.gets");
        assertTrue(text(screen, R.id.txtReceiver).contains("omid.gets"));

        ((EditText) screen.findViewById(R.id.etCoinCount)).setText("30");
        screen.findViewById(R.id.txtTransfer).performClick();
        TestSupport.waitFor(() -> StandInServer.web.coins("7001") == 70 && ActivityTransferCoin.coinsText.getText().toString().equals("70"));
        assertEquals(40, StandInServer.web.coins("7002"));
    }

    @Test
    public void amountOverTheBalanceShowsNotEnoughCoinsAndMovesNothing() {
        TestSupport.signIn("7003", "reza.poor", 5);
        StandInServer.web.addAccount("7004", "lili.rich", 10);
        ActivityTransferCoin screen = searchAndPick("lili.rich");
        ((EditText) screen.findViewById(R.id.etCoinCount)).setText("50");
        screen.findViewById(R.id.txtTransfer).performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(AppUtils.getString(R.string.getLikeErr), ShadowToast.getTextOfLatestToast());
        assertEquals(5, StandInServer.web.coins("7003"));
        assertEquals("5", ActivityTransferCoin.coinsText.getText().toString());
    }

    @Test
    public void ownSavedAccountCanBePickedAsReceiver() {
        TestSupport.signIn("7005", "own.first", 50);
        ActivityTransferCoin screen = Robolectric.buildActivity(ActivityTransferCoin.class).setup().get();
        screen.findViewById(R.id.txtMyAccounts).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ActivitySwitchUser.class.getName(), pick.getComponent().getClassName());
        assertTrue(pick.getBooleanExtra("returnResult", false));

        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("userid", "7006").putExtra("username", "own.second"));
        assertTrue(text(screen, R.id.txtReceiver).contains("own.second"));
    }

    @Test
    public void historyListsSentAndReceivedTransfers() {
        TestSupport.signIn("7007", "hist.sender", 100);
        StandInServer.web.addAccount("7008", "hist.receiver", 0);
        final boolean[] done = new boolean[1];
        ApiClient.getInstance().transferCoin(new AccountCallback() {
            @Override
            public void onAccountLoaded(UserProfile accountInfo) {
                done[0] = true;
            }

            @Override
            public void onError(String error) {
                throw new AssertionError(error);
            }
        }, "7007", "7008", "100", 25);
        TestSupport.waitFor(() -> done[0]);

        for (Class<? extends Activity> type : new Class[]{ActivityTransferCoin.class, ActivityTransferCoinHistory.class}) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            ListView sent = (ListView) screen.findViewById(R.id.lvTransfers);
            TestSupport.waitFor(() -> sent.getAdapter().getCount() == 1);
            screen.findViewById(R.id.llFilterReceive).performClick();
            TestSupport.waitFor(() -> screen.findViewById(R.id.llNotFound).isShown());
        }

        // The filter changes before the service answers: the sent row stays out of the received list.
        Activity screen;
        synchronized (StandInServer.web) {
            screen = Robolectric.buildActivity(ActivityTransferCoinHistory.class).setup().get();
            screen.findViewById(R.id.llFilterReceive).performClick();
        }
        TestSupport.waitFor(() -> screen.findViewById(R.id.llNotFound).isShown());
        assertEquals(0, ((ListView) screen.findViewById(R.id.lvTransfers)).getAdapter().getCount());
    }
}
