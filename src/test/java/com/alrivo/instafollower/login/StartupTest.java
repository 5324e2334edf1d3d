package com.alrivo.instafollower.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.database.Cursor;

import com.alrivo.instafollower.TestSupport;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.ui.ActivityHome;
import com.alrivo.instafollower.ui.ActivityLogin;
import com.alrivo.instafollower.ui.ActivitySwitchUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void noSavedAccountOpensLogin() {
        // With no saved account, the first screen is login.
        assertEquals(ActivityLogin.class.getName(), Flow.startup().getComponent().getClassName());
    }

    @Test
    public void activeAccountGoesOnToHome() {
        TestSupport.signIn("1002", "nika.cooks", 5);
        Intent login = Flow.startup();
        // Even with an active account, startup opens login first. Login is what goes on to home.
        assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
        Intent next = Flow.next(Robolectric.buildActivity(ActivityLogin.class, login).setup().get());
        assertEquals(ActivityHome.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void savedAccountOpensSwitchScreenAndTablesStayRightOnSecondRun() {
        // The first run creates the tables, so the insert below has a userslist table to go into.
        Flow.startup();
        ApplicationLoader.database.execute("INSERT INTO userslist (userid, username) VALUES (?, ?)", "1001", "sara.lens");

        Intent next = Flow.startup();
        assertEquals(ActivitySwitchUser.class.getName(), next.getComponent().getClassName());
        // Reached from startup, the switch screen hides the active account.
        assertFalse(next.getBooleanExtra("showActiveAccount", true));

        Cursor follow = ApplicationLoader.database.query("followList", "1=1");
        // After a second run over existing tables, the column names and their order must stay
        // exactly these.
        assertEquals(Arrays.asList("id", "userid", "isFollowed", "isChecked", "admin", "followDate", "isSvChecked", "checkDate"),
                Arrays.asList(follow.getColumnNames()));
        Cursor users = ApplicationLoader.database.query("userslist", "showIt=1");
        // The row inserted without a showIt value must match showIt=1 after the second run.
        assertEquals(1, users.getCount());
    }
}
