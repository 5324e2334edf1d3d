package com.alrivo.instafollower.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.TestSupport;
import com.alrivo.instafollower.common.Prefs;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.ui.ActivityAboutus;
import com.alrivo.instafollower.ui.ActivityHome;
import com.alrivo.instafollower.ui.ActivityPrivateHelp;
import com.alrivo.instafollower.ui.ActivitySearch;
import com.alrivo.instafollower.ui.ActivitySelectPhoto;
import com.alrivo.instafollower.ui.ActivitySpecialOff;
import com.alrivo.instafollower.ui.ActivitySwitchUser;
import com.alrivo.instafollower.ui.ActivityTransferCoin;
import com.alrivo.instafollower.view.JoinChannelDialog;
import com.alrivo.instafollower.view.MessageDialog;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** ActivityHome's jobs against the stand-in web service. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static int accounts;
    private final String user = "home-" + (++accounts);
    private ActivityHome home;

    /** Opens the home screen for an account with 120 coins on the server and none on the device. */
    private ActivityHome open() {
        TestSupport.startServer();
        // The server holds 120 coins, but the device counter is not set, so the balance shows 0
        // until a refresh.
        StandInServer.web.addAccount(user, "home.user", 120);
        SessionManager.setUserId(user);
        SessionManager.setUsername("home.user");
        home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        // The start-up special-offer check has answered (the offer is stored and its screen started).
        TestSupport.waitFor(SessionManager::hasSpecialOffer);
        return home;
    }

    private String nextStarted() {
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    private String coins() {
        return ((TextView) home.findViewById(R.id.txtUserCoins)).getText().toString();
    }

    private void menu(int position) {
        ListView list = (ListView) home.findViewById(R.id.navdrawer);
        list.performItemClick(null, position, 0);
    }

    @Test
    public void theSpecialOfferOpensAtStart() {
        open();
        assertEquals(ActivitySpecialOff.class.getName(), nextStarted());
    }

    @Test
    public void eachTabListsItsScreens() {
        open();
        // Clears the special-offer start, so nextStarted reports the screen a button opens.
        shadowOf(home).clearNextStartedActivities();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // The second tab, index 1, is the followers tab.
        assertEquals("Followers", pager.getAdapter().getPageTitle(1));

        home.findViewById(R.id.llGetLike).performClick();
        assertEquals(ActivitySelectPhoto.class.getName(), nextStarted());
        home.findViewById(R.id.llTransferCoin).performClick();
        assertEquals(ActivityTransferCoin.class.getName(), nextStarted());
    }

    @Test
    public void theSideMenuOpensItsScreensLogsOutAndExits() {
        open();
        shadowOf(home).clearNextStartedActivities();
        ListView list = (ListView) home.findViewById(R.id.navdrawer);
        // Row 0 is the profile header. Tapping it switches account, and it shows "ID: " plus the
        // user id.
        list.getChildAt(0).findViewById(R.id.llRowProfile).performClick();
        assertEquals(ActivitySwitchUser.class.getName(), nextStarted());
        assertEquals("ID: " + user, ((TextView) list.getChildAt(0).findViewById(R.id.tvUserid)).getText().toString());

        // With search enabled, row 6 is search, 9 is about, 10 asks to log out and 11 exits.
        menu(6);
        assertEquals(ActivitySearch.class.getName(), nextStarted());
        menu(9);
        assertEquals(ActivityAboutus.class.getName(), nextStarted());
        menu(10);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        menu(11);
        assertTrue(home.isFinishing());
    }

    @Test
    public void withoutSearchTheLaterRowsMoveUp() {
        // searchEnabled is static, so the finally block restores it for later tests. Without
        // search the drawer has 11 rows and about moves from 9 to 8.
        ApplicationLoader.searchEnabled = false;
        try {
            open();
            shadowOf(home).clearNextStartedActivities();
            assertEquals(11, ((ListView) home.findViewById(R.id.navdrawer)).getCount());
            menu(8);
            assertEquals(ActivityAboutus.class.getName(), nextStarted());
        } finally {
            ApplicationLoader.searchEnabled = true;
        }
    }

    @Test
    public void aSecondBackPressExits() {
        // With the home help tour off, the first back press reaches the exit check.
        Prefs.putBoolean(ApplicationLoader.applicationContext, "HelpHomePage", false);
        open();
        home.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void pullingRefreshesTheBalance() {
        open();
        // 0 because this account's coins were never saved on the device.
        assertEquals("0", coins());
        pull();
        TestSupport.waitFor(() -> coins().equals("120"));
        assertEquals(120, SessionManager.getCounter());
    }

    @Test
    public void aFailedRefreshKeepsTheBalance() {
        open();
        StandInServer.web.setAnswering(false);
        try {
            SwipeRefreshLayout swipe = pull();
            TestSupport.waitFor(() -> !swipe.isRefreshing());
            // A failed refresh still stops the spinner but leaves the shown balance alone.
            assertEquals("0", coins());
        } finally {
            StandInServer.web.setAnswering(true);
        }
    }

    private SwipeRefreshLayout pull() {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipe);
        // Both events share down time t. The 590 px drag down from the top is far enough to
        // trigger a refresh.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 600, 0));
        assertTrue(swipe.isRefreshing());
        return swipe;
    }

    private Dialog giftDialog(String code) {
        // Row 4 opens the gift-code dialog.
        menu(4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etCode)).setText(code);
        dialog.findViewById(R.id.txtOk).performClick();
        return dialog;
    }

    @Test
    public void aGiftCodeAddsItsCoins() {
        StandInServer.web.addGiftCode("HOME-GIFT", 30);
        open();
        // The spaces around the code are trimmed before sending, and 120 + 30 gives the 150 shown.
        Dialog dialog = giftDialog(" HOME-GIFT ");
        TestSupport.waitFor(() -> !dialog.isShowing());
        assertEquals("30 coins were added to your account.", ShadowToast.getTextOfLatestToast());
        assertEquals("150", coins());
    }

    @Test
    public void anEmptyCodeShakesTheFieldAndAWrongOneKeepsTheDialog() {
        open();
        // A code of spaces counts as empty: the field shakes, the dialog stays and nothing is
        // sent.
        Dialog dialog = giftDialog("   ");
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.etCode).getAnimation());

        dialog.findViewById(R.id.txtCancel).performClick();
        Dialog wrong = giftDialog("NO-SUCH-CODE");
        // Exactly one toast, because the blank code made none.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("This gift code is not valid.", ShadowToast.getTextOfLatestToast());
        assertTrue(wrong.isShowing());
        assertEquals("0", coins());
    }

    @Test
    public void theStaticPagesAndTheChannelInvitation() {
        open();
        // The channel invitation is shown at start and its preference turned false, so it is not
        // offered again.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof JoinChannelDialog));
        assertFalse(Prefs.getBoolean(ApplicationLoader.applicationContext, "JOIN_US_CHANNEL", true));

        for (Class<? extends Activity> page : Arrays.asList(ActivityPrivateHelp.class, ActivityAboutus.class)) {
            Activity activity = Robolectric.buildActivity(page).setup().get();
            // The title sits in the action bar's custom view, not in the activity's own title.
            TextView title = (TextView) activity.getActionBar().getCustomView().findViewById(R.id.txtActionBarTitle);
            assertEquals(page == ActivityAboutus.class ? "About us" : "Privacy guide", title.getText().toString());
        }
    }
}
