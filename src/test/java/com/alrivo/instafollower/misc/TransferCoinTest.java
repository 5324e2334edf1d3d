package com.alrivo.instafollower.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.TestSupport;
import com.alrivo.instafollower.callback.AccountCallback;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.model.NamedValue;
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

    /**
     * Searches for the name, waits for exactly one match and picks it, which fills in the
     * receiver.
     */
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
        // The sender's 100 - 30 = 70 must show both on the server and in the shared coin text. The
        // receiver goes from 10 to 40.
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
        // Waits for any toast first, then checks which one, so a slow reply is not missed.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // 50 is over the balance of 5, so no coins move on either side.
        assertEquals(AppUtils.getString(R.string.getLikeErr), ShadowToast.getTextOfLatestToast());
        assertEquals(5, StandInServer.web.coins("7003"));
        assertEquals("5", ActivityTransferCoin.coinsText.getText().toString());
    }

    @Test
    public void foundMemberWithoutPictureClearsTheRowsPicture() {
        TestSupport.signIn("7010", "row.viewer", 0);
        // "pic." matches both accounts, and only one of them has a picture url.
        TestSupport.order("7011", "pic.member");
        StandInServer.web.addAccount("7012", "pic.none", 0);
        ActivityTransferCoin screen = Robolectric.buildActivity(ActivityTransferCoin.class).setup().get();
        ((EditText) screen.findViewById(R.id.etUsername)).setText("pic.");
        screen.findViewById(R.id.txtSearch).performClick();
        ListView users = (ListView) screen.findViewById(R.id.lvUsers);
        TestSupport.waitFor(() -> users.getAdapter().getCount() == 2);

        // Result order is not fixed. If row 0 has no picture, the pictured one is row 1.
        int withPicture = ((UserProfile) users.getAdapter().getItem(0)).pictureUrl.isEmpty() ? 1 : 0;
        View row = users.getAdapter().getView(withPicture, null, users);
        ImageView picture = (ImageView) row.findViewById(R.id.ivUserPic);
        Drawable.ConstantState placeholder = AppUtils.getDrawable(R.drawable.ic_default_user).getConstantState();
        // Waits until the loaded picture replaces the placeholder.
        TestSupport.waitFor(() -> picture.getDrawable().getConstantState() != placeholder);
        // Reuses the same row for the member without a picture. It must go back to the
        // placeholder, not keep the last picture.
        users.getAdapter().getView(1 - withPicture, row, users);
        assertSame(placeholder, picture.getDrawable().getConstantState());
    }

    @Test
    public void ownSavedAccountCanBePickedAsReceiver() {
        TestSupport.signIn("7005", "own.first", 50);
        ActivityTransferCoin screen = Robolectric.buildActivity(ActivityTransferCoin.class).setup().get();
        screen.findViewById(R.id.txtMyAccounts).performClick();
        // "My accounts" opens the switch screen for a result and asks it to return the picked
        // account.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ActivitySwitchUser.class.getName(), pick.getComponent().getClassName());
        assertTrue(pick.getBooleanExtra("returnResult", false));

        // Plays back what the switch screen returns: the picked account's id and name.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("userid", "7006").putExtra("username", "own.second"));
        assertTrue(text(screen, R.id.txtReceiver).contains("own.second"));
    }

    /**
     * Moves coins directly through the client and waits until the reply arrives.
     */
    private static void transfer(String from, String to, int count) {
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
        }, from, to, "100", count);
        TestSupport.waitFor(() -> done[0]);
    }

    @Test
    public void historyListsSentAndReceivedTransfers() {
        TestSupport.signIn("7007", "hist.sender", 100);
        StandInServer.web.addAccount("7008", "hist.receiver", 0);
        transfer("7007", "7008", 25);

        // Both screens carry the same history list and filters. The sent filter shows first with
        // the one transfer, and receive shows nothing yet.
        for (Class<? extends Activity> type : new Class[]{ActivityTransferCoin.class, ActivityTransferCoinHistory.class}) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            ListView sent = (ListView) screen.findViewById(R.id.lvTransfers);
            TestSupport.waitFor(() -> sent.getAdapter().getCount() == 1);
            screen.findViewById(R.id.llFilterReceive).performClick();
            TestSupport.waitFor(() -> screen.findViewById(R.id.llNotFound).isShown());
        }

        // Two filter taps in quick succession: only the last one's rows are listed.
        transfer("7008", "7007", 10);
        // Each side now has one row: 25 sent and 10 received. After tapping receive and then send,
        // the list must end on the sent row alone. A late reply to the receive tap must not add or
        // replace rows.
        for (Class<? extends Activity> type : new Class[]{ActivityTransferCoin.class, ActivityTransferCoinHistory.class}) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            ListView list = (ListView) screen.findViewById(R.id.lvTransfers);
            TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
            screen.findViewById(R.id.llFilterReceive).performClick();
            screen.findViewById(R.id.llFilterSend).performClick();
            TestSupport.waitFor(() -> list.getAdapter().getCount() > 0
                    && ((NamedValue) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).score == 25);
            assertEquals(1, list.getAdapter().getCount());
        }
    }
}
