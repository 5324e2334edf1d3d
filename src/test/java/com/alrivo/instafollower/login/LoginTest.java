package com.alrivo.instafollower.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.TestSupport;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.SavedAccount;
import com.alrivo.instafollower.ui.ActivityHome;
import com.alrivo.instafollower.ui.ActivityLogin;
import com.alrivo.instafollower.ui.ActivitySwitchUser;
import com.alrivo.instafollower.view.MessageDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Log in (refused fields, a banned account) and add another account. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Intent loginIntent;

    @Before
    public void setUp() {
        TestSupport.startServer();
        // Every test starts from the launcher's login intent, with the tables made and no account
        // saved.
        loginIntent = Flow.startup();
    }

    private static void logIn(Activity login, String username, String password) {
        ((EditText) login.findViewById(R.id.etUsername)).setText(username);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void loginStoresSessionAndAccountThenOpensHome() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, loginIntent).setup().get();
        logIn(login, "sara.lens", "sara-pass");

        assertEquals(ActivityHome.class.getName(), Flow.next(login).getComponent().getClassName());
        assertEquals("1001", SessionManager.getUserId());
        assertEquals("sara.lens", SessionManager.getUsername());
        // The session counter takes the server balance.
        assertEquals(StandInServer.web.coins("1001"), SessionManager.getCounter());
        String[] cookies = SessionManager.getCookies();
        // The saved row is shown and holds the session cookies: index 2 as mid, 3 as sid, 4 as ct.
        assertEquals(1, ApplicationLoader.database.query("userslist", "showIt=1 AND userid='1001' AND cun='sara.lens' AND mid='" + cookies[2]
                + "' AND sid='" + cookies[3] + "' AND ct='" + cookies[4] + "'").getCount());
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, loginIntent).setup().get();
        // A password of one space counts as empty and is refused at once, without a server call.
        logIn(login, "sara.lens", " ");
        assertEquals(AppUtils.getString(R.string.loginFieldsEmpty), ShadowToast.getTextOfLatestToast());

        logIn(login, "sara.lens", "wrong");
        // The server's reply comes in the background; wait until the toast is no longer the
        // empty-fields one.
        TestSupport.waitFor(() -> !AppUtils.getString(R.string.loginFieldsEmpty).equals(ShadowToast.getTextOfLatestToast()));
        // The server's own text for a wrong password is shown as it comes.
        assertEquals("The password you entered is incorrect. Please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // "0" means no session was stored.
        assertEquals("0", SessionManager.getUserId());
    }

    @Test
    public void bannedAccountShowsItsReasonAndIsNotSaved() {
        // The ban is lifted in finally even if an assertion fails, so no other test that logs in
        // as 1003 inherits it.
        StandInServer.web.ban("1003", "spam reports");
        try {
            ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, loginIntent).setup().get();
            logIn(login, "nika.cooks", "nika-pass");
            // The message template holds "nn" where the ban reason goes.
            String reason = AppUtils.getString(R.string.switchUserBlockReasonUser).replace("nn", "spam reports");
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog
                    && ((MessageDialog) ShadowDialog.getLatestDialog()).messageText.getText().toString().equals(reason));
            assertNull(shadowOf(login).getNextStartedActivity());
            // A banned login saves no account row.
            assertEquals(0, ApplicationLoader.database.query("userslist", "userid='1003'").getCount());
        } finally {
            StandInServer.web.ban("1003", null);
        }
    }

    @Test
    public void addAccountReturnsItToTheSwitchScreen() {
        // returnResult makes the switch screen add an account and return, instead of switching to
        // it.
        Intent pick = new Intent(ApplicationLoader.applicationContext, ActivitySwitchUser.class).putExtra("returnResult", true);
        ActivitySwitchUser switchUser = Robolectric.buildActivity(ActivitySwitchUser.class, pick).setup().get();
        switchUser.findViewById(R.id.llAddUser).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(switchUser).getNextStartedActivityForResult();
        // The login for an added account is started for a result with request code 5.
        assertEquals(5, forResult.requestCode);

        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, forResult.intent).setup().get();
        logIn(login, "omid.travels", "omid-pass");
        TestSupport.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Adding an account finishes with RESULT_OK but does not switch the session: the user id
        // stays "0".
        assertEquals("0", SessionManager.getUserId());

        // The activities are built separately, so the login's result is handed to the switch
        // screen by hand.
        shadowOf(switchUser).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        TestSupport.waitFor(() -> ActivitySwitchUser.accounts.size() == 1);
        assertEquals("omid.travels", ((SavedAccount) ActivitySwitchUser.accounts.get(0)).username);
    }
}
