package com.alrivo.instafollower.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.TestSupport;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.Prefs;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.ui.ActivityGetFollower;
import com.alrivo.instafollower.ui.ActivityHome;
import com.alrivo.instafollower.ui.ActivityLogin;
import com.alrivo.instafollower.view.MessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /** A password of spaces counts as empty: refused with an error toast, nothing is sent. */
    @Test
    public void blankPasswordIsRefusedWithAnErrorToast() {
        // setup() runs the activity through create, start and resume, so the login button is live.
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText("sara.lens");
        ((EditText) login.findViewById(R.id.etPassword)).setText("   ");
        login.findViewById(R.id.btnLogin).performClick();

        assertEquals(AppUtils.getString(R.string.loginFieldsEmpty), ShadowToast.getTextOfLatestToast());
        // The cast requires the app's error toast to use a plain ColorDrawable background.
        ColorDrawable background = (ColorDrawable) ShadowToast.getLatestToast().getView().getBackground();
        assertEquals(AppUtils.getColor(R.color.toast_error), background.getColor());
        // No next activity means the refused login neither sent anything nor left the screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** The help tour's preference defaults to "show": the first visit shows it, later ones don't. */
    @Test
    public void helpTourShowsOnFirstVisitOnly() {
        // The help tour screen needs the server and an active user id to build.
        TestSupport.startServer();
        SessionManager.setUserId("1001");
        SessionManager.setUsername("sara.lens");
        String title = AppUtils.getString(R.string.help_get_follow_follow_requset_title);

        Activity first = Robolectric.buildActivity(ActivityGetFollower.class).setup().get();
        // The overlay is the title's grandparent, so this depends on how the tour layout nests its
        // text.
        View overlay = (View) findText(first.getWindow().getDecorView(), title).getParent().getParent();
        // The preference is already false while the first page shows. It is written when the tour
        // opens, not when it closes.
        assertFalse(Prefs.getBoolean(ApplicationLoader.applicationContext, "HelpGetFollow", true));
        // The first tap moves to the report page, and the second takes the overlay out of the
        // window.
        overlay.performClick();
        assertTrue(findText(overlay, AppUtils.getString(R.string.help_get_follow_follow_report_title)) != null);
        overlay.performClick();
        assertNull(overlay.getParent());

        // A fresh screen reads the stored false, so no tour is added.
        Activity second = Robolectric.buildActivity(ActivityGetFollower.class).setup().get();
        assertNull(findText(second.getWindow().getDecorView(), title));
    }

    /** Leaving the account from the drawer opens login, and the session reads "no user" again. */
    @Test
    public void logoutFromDrawerLeavesNoUser() {
        TestSupport.startServer();
        SessionManager.setUserId("1001");
        SessionManager.setUsername("sara.lens");
        SessionManager.saveCounter(40);
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();

        ListView drawer = (ListView) home.findViewById(R.id.navdrawer);
        // Row 10 is the log-out row while search is enabled. It asks in a MessageDialog before
        // acting.
        shadowOf(drawer).performItemClick(10);
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        dialog.positiveButton.performClick();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
        // "0" is the session's value for "no user", for id and name alike.
        assertEquals("0", SessionManager.getUserId());
        assertEquals("0", SessionManager.getUsername());
        assertEquals(0, SessionManager.getCounter());
        assertTrue(home.isFinishing());
    }

    /**
     * Searches depth first and returns the first TextView whose text equals the given text, or
     * null. contentEquals also accepts styled text.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
