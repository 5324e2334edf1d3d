package com.alrivo.instafollower.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.TestSupport;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.ui.ActivityHome;
import com.alrivo.instafollower.ui.ActivityLogin;
import com.alrivo.instafollower.ui.ActivitySwitchUser;
import com.alrivo.instafollower.view.MessageDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Switch, hide and log out accounts, from the switch screen the launcher opens. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private ActivitySwitchUser switchUser;

    /** Saves an account as a login would, then runs the launcher, which opens the switch screen. */
    private void openWithSavedAccount(String userId, String username) {
        // The first startup runs the splash that creates the tables, which the insert below needs.
        TestSupport.startServer();
        Flow.startup();
        // Writes the row a login would, with fixed cookie values; sid 's' comes back as cookie 3
        // after a switch.
        ApplicationLoader.database.execute("INSERT INTO userslist (userid, username, cuid, cun, mid, sid, ct) VALUES (?, ?, ?, ?, 'm', 's', 'c')",
                userId, username, userId, username);
        // With a saved account, the launcher now opens the switch screen.
        switchUser = Robolectric.buildActivity(ActivitySwitchUser.class, Flow.startup()).setup().get();
        // accounts is static and filled in the background; wait until it holds exactly the saved
        // one.
        TestSupport.waitFor(() -> ActivitySwitchUser.accounts.size() == 1);
    }

    private void tapAccount() {
        ((ListView) switchUser.findViewById(R.id.lvUserList)).performItemClick(null, 0, 0);
    }

    @Test
    public void switchRestoresTheAccountsSessionAndOpensHome() {
        // The server knows 1002 with 55 coins; the switch takes the counter from the server, not
        // from the stored row.
        StandInServer.web.addAccount("1002", "omid.travels", 55);
        openWithSavedAccount("1002", "omid.travels");
        tapAccount();

        assertEquals(ActivityHome.class.getName(), Flow.next(switchUser).getComponent().getClassName());
        assertEquals("1002", SessionManager.getUserId());
        assertEquals("omid.travels", SessionManager.getUsername());
        assertEquals(55, SessionManager.getCounter());
        assertEquals("s", SessionManager.getCookies()[3]);
    }

    @Test
    public void hiddenAccountLeavesTheList() {
        openWithSavedAccount("1003", "nika.cooks");
        ListView list = (ListView) switchUser.findViewById(R.id.lvUserList);
        View row = list.getAdapter().getView(0, null, list);
        // The delete icon hides the account: the row stays in the table with showIt=0.
        row.findViewById(R.id.imgDelete).performClick();
        ((MessageDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();

        assertEquals(0, ActivitySwitchUser.accounts.size());
        assertEquals(1, ApplicationLoader.database.query("userslist", "userid='1003' AND showIt=0").getCount());
    }

    @Test
    public void accountTheServiceDoesNotKnowLogsOut() {
        // 9999 is unknown to the server, so the switch fails.
        openWithSavedAccount("9999", "unknown.user");
        // A non-zero id makes the logout's reset to "0" visible.
        SessionManager.setUserId("1001");
        tapAccount();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        ((MessageDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();

        Intent next = Flow.next(switchUser);
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK leaves no earlier screen to return to from the login screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("0", SessionManager.getUserId());
    }
}
