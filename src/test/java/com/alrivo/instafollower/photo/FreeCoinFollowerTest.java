package com.alrivo.instafollower.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.TestSupport;
import com.alrivo.instafollower.api.InstagramApi;
import com.alrivo.instafollower.callback.LoginCallback;
import com.alrivo.instafollower.callback.TaskCallback;
import com.alrivo.instafollower.callback.UserInfoCallback;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.Prefs;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.FollowSettings;
import com.alrivo.instafollower.model.OrderStatus;
import com.alrivo.instafollower.model.UserProfile;
import com.alrivo.instafollower.ui.ActivityFreeCoinFollower;
import com.alrivo.instafollower.ui.ActivityLogin;
import com.alrivo.instafollower.view.LimitDialog;
import com.alrivo.instafollower.view.MessageDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FreeCoinFollowerTest {

    /**
     * Runs before each test, so both help flags are off before any screen opens.
     */
    @Before
    public void setUp() {
        Photo.start();
        Prefs.putBoolean(ApplicationLoader.applicationContext, "HelpFreeCoinFollow", false);
        Prefs.putBoolean(ApplicationLoader.applicationContext, "HelpFreeCoinFollowSetting", false);
    }

    @After
    public void tearDown() {
        // Runs after each test, including after a failure.
        Photo.settle();
    }

    private static Activity open() {
        return Robolectric.buildActivity(ActivityFreeCoinFollower.class).setup().get();
    }

    private static void follow(Activity activity) {
        activity.findViewById(R.id.txtSubmit).performClick();
    }

    @Test
    public void followingEarnsCoinsAndEveryBatchIsReported() throws Exception {
        // Five follows at 2 coins each take the counter through 22, 24, 26, 28 and 30.
        String[][] targets = {{"1002", "omid.travels"}, {"1003", "nika.cooks"}, {"1004", "reza.private"}, {"1005", "mina.art"}, {"1006", "checkpoint.user"}};
        for (String[] target : targets) {
            TestSupport.order(target[0], target[1]);
        }
        TestSupport.order("1007", "full.follow");
        TestSupport.logIn("1001", "sara.lens", "sara-pass", 20);
        // Followed outside the screen. Opening the screen must record 1007 in followList without
        // paying coins.
        InstagramApi.getInstance().followUser("1007", new LoginCallback() {
            @Override
            public void onSuccess(String refusal) {
            }

            @Override
            public void onError(String userId) {
            }
        });
        TestSupport.waitFor(() -> StandInServer.photo.isFollowing("1001", "1007"));
        Activity activity = open();
        TestSupport.waitFor(() -> ApplicationLoader.database.query("followList", "userid='1007'").getCount() == 1);
        // That outside follow earns nothing, so the counter is still 20.
        assertEquals(20, SessionManager.getCounter());

        // Next skips the shown card without following, so a different user is shown.
        Photo.showCard(activity, "omid.travels");
        assertEquals("bio of omid.travels", ((TextView) activity.findViewById(R.id.txtOrderBiography)).getText().toString());
        activity.findViewById(R.id.txtNext).performClick();
        Photo.idle();
        TestSupport.waitFor(() -> activity.findViewById(R.id.txtOrderUsername).getVisibility() == View.VISIBLE);
        assertNotEquals("omid.travels", ((TextView) activity.findViewById(R.id.txtOrderUsername)).getText().toString());

        for (int i = 0; i < targets.length; i++) {
            Photo.showCard(activity, targets[i][1]);
            follow(activity);
            // Each follow adds 2, so after follow i the counter is 20 + 2 × (i + 1).
            int coins = 20 + 2 * (i + 1);
            TestSupport.waitFor(() -> SessionManager.getCounter() == coins);
            Thread.sleep(1100); // the screen refuses a follow within a second (wall clock) of the last
        }
        assertTrue(StandInServer.photo.isFollowing("1001", "1002"));
        assertEquals(341, StandInServer.photo.followerCount("1002"));
        // The row stores the follower id in its encodeId form, not as the raw id.
        assertEquals(1, ApplicationLoader.database.query("followList", "userid='1003' AND admin='" + AppUtils.encodeId("1001") + "'").getCount());
        // All five follows reach the web service: 20 + 5 × 2 = 30.
        TestSupport.waitFor(() -> StandInServer.web.coins("1001") == 30);
    }

    @Test
    public void autoFollowKeepsItsSettingsAndStopsAfterTheFixedCount() {
        TestSupport.order("1001", "sara.lens");
        TestSupport.order("1003", "nika.cooks");
        TestSupport.order("1005", "mina.art");
        TestSupport.logIn("1002", "omid.travels", "omid-pass", 20);
        Activity activity = open();
        TestSupport.waitFor(() -> activity.findViewById(R.id.txtSubmit).isEnabled());

        activity.findViewById(R.id.imgAutoFollowSetting).performClick();
        TestSupport.waitFor(() -> Photo.latestDialog() != null && Photo.latestDialog().findViewById(R.id.llFix) != null);
        android.app.Dialog settings = Photo.latestDialog();
        // Fixed mode: one follow every 3, stopping after 2 follows.
        settings.findViewById(R.id.llFix).performClick();
        ((EditText) settings.findViewById(R.id.etFix)).setText("3");
        ((CheckBox) settings.findViewById(R.id.cbFixCount)).setChecked(true);
        ((EditText) settings.findViewById(R.id.etFixCount)).setText("2");
        settings.findViewById(R.id.txtOk).performClick();
        assertEquals("fix", Prefs.getString(ApplicationLoader.applicationContext, "AUTO_FOLLOW_TYPE", null));
        assertEquals(3, Prefs.getInt(ApplicationLoader.applicationContext, "AUTO_FOLLOW_TIME_FIX", 0));
        assertEquals(2, Prefs.getInt(ApplicationLoader.applicationContext, "AUTO_FOLLOW_FIX_COUNT_COUNT", 0));

        TextView auto = (TextView) activity.findViewById(R.id.txtAutoFollow);
        auto.performClick();
        assertEquals(AppUtils.getString(R.string.autoFollowStop), auto.getText().toString());
        LimitDialog running = (LimitDialog) Photo.latestDialog();
        assertTrue(running.isShowing());
        // Two follows at 2 coins take the counter from 20 to 24. Then the dialog closes and the
        // button returns to its start label.
        TestSupport.waitFor(() -> SessionManager.getCounter() == 24);
        TestSupport.waitFor(() -> !running.isShowing());
        assertEquals(AppUtils.getString(R.string.autoFollow), auto.getText().toString());
        // Ten more idle seconds must not bring a third follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(24, SessionManager.getCounter());
    }

    @Test
    public void closingTheScreenStopsAutoFollow() throws Exception {
        TestSupport.order("1001", "sara.lens");
        TestSupport.order("1003", "nika.cooks");
        TestSupport.logIn("1002", "omid.travels", "omid-pass", 20);
        ActivityController<ActivityFreeCoinFollower> screen = Robolectric.buildActivity(ActivityFreeCoinFollower.class).setup();
        TestSupport.waitFor(() -> screen.get().findViewById(R.id.txtSubmit).isEnabled());
        screen.get().findViewById(R.id.txtAutoFollow).performClick();
        // One follow done, so the counter goes from 20 to 22.
        TestSupport.waitFor(() -> SessionManager.getCounter() == 22);
        Photo.idle();
        // Destroyed mid-run. Waiting past the one-second gap and 10 more idle seconds must earn
        // nothing further.
        screen.pause().stop().destroy();
        Thread.sleep(1100); // the screen refuses a follow within a second (wall clock) of the last
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Photo.settle();
        assertEquals(22, SessionManager.getCounter());
    }

    @Test
    public void rateLimitStartsTheBlockTimerUntilItEnds() {
        TestSupport.order("1001", "sara.lens");
        TestSupport.logIn("1003", "nika.cooks", "nika-pass", 20);
        // With this limit, the first follow is refused as rate-limited.
        StandInServer.photo.setFollowLimit(0, 60);
        Activity activity = open();
        Photo.showCard(activity, "sara.lens");
        follow(activity);

        String key = "BLOCK_TIME_1003";
        TestSupport.waitFor(() -> Prefs.getLong(ApplicationLoader.applicationContext, key, 0) > 0);
        // The pref holds the block's end as wall-clock milliseconds, which must fall 55 to 80
        // seconds ahead.
        long left = Prefs.getLong(ApplicationLoader.applicationContext, key, 0) - System.currentTimeMillis();
        assertTrue(left > 55000 && left <= 80000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llBlockTimer).getVisibility());
        assertEquals(AppUtils.getString(R.string.follow_limit_stoped), ((LimitDialog) Photo.latestDialog()).messageText.getText().toString());
        assertFalse(StandInServer.photo.isFollowing("1003", "1001"));

        // 81 seconds passes the latest allowed end, so the timer hides and the pref drops to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(81));
        assertEquals(View.GONE, activity.findViewById(R.id.llBlockTimer).getVisibility());
        assertEquals(0, Prefs.getLong(ApplicationLoader.applicationContext, key, -1));
    }

    @Test
    public void savedWaitTimesBlockOrLimitTheScreenWhenItOpens() {
        TestSupport.order("1001", "sara.lens");
        TestSupport.logIn("1005", "mina.art", "mina-pass", 20);
        long now = System.currentTimeMillis();

        // A block ending 70 s ahead: the screen opens with its timer showing and follow disabled.
        Prefs.putLong(ApplicationLoader.applicationContext, "BLOCK_TIME_1005", now + 70000);
        Activity blocked = open();
        Photo.idle();
        assertEquals(View.VISIBLE, blocked.findViewById(R.id.llBlockTimer).getVisibility());
        assertFalse(blocked.findViewById(R.id.txtSubmit).isEnabled());
        // Cleared so that the next screen sees only the limit.
        Prefs.putLong(ApplicationLoader.applicationContext, "BLOCK_TIME_1005", 0);

        // Limit set 5 minutes ago: the message shows 25, so the limit lasts 30 minutes (30 - 5).
        // The follow button gets no listener.
        Prefs.putLong(ApplicationLoader.applicationContext, "LIMIT_TIME_1005", now - 5 * 60000);
        Activity limited = open();
        Photo.idle();
        MessageDialog dialog = (MessageDialog) Photo.latestDialog();
        assertEquals(AppUtils.getString(R.string.followBlockLimit).replace("xx", "25"), dialog.messageText.getText().toString());
        assertNull(shadowOf((View) limited.findViewById(R.id.txtSubmit)).getOnClickListener());

        // 31 minutes ago is past the 30, so the screen opens normally and the pref drops to 0.
        Prefs.putLong(ApplicationLoader.applicationContext, "LIMIT_TIME_1005", now - 31 * 60000);
        Activity again = open();
        TestSupport.waitFor(() -> again.findViewById(R.id.txtOrderUsername).getVisibility() == View.VISIBLE);
        assertEquals(0, Prefs.getLong(ApplicationLoader.applicationContext, "LIMIT_TIME_1005", -1));
    }

    @Test
    public void sessionRefusalsShowTheirDialogs() {
        TestSupport.order("1001", "sara.lens");
        // This account's session is refused with a checkpoint, and confirming closes the screen.
        TestSupport.logIn("1006", "checkpoint.user", "check-pass", 20);
        Activity checkpoint = open();
        TestSupport.waitFor(() -> Photo.latestDialog() instanceof MessageDialog);
        MessageDialog dialog = (MessageDialog) Photo.latestDialog();
        assertEquals(AppUtils.getString(R.string.checkPointInstagram), dialog.messageText.getText().toString());
        dialog.positiveButton.performClick();
        assertTrue(checkpoint.isFinishing());

        TestSupport.logIn("1005", "mina.art", "mina-pass", 20);
        // After the reset, the next screen asks to log in again, and confirming opens login.
        StandInServer.photo.reset();
        Activity ended = open();
        // Waits for a new dialog, not the one still held from the checkpoint.
        TestSupport.waitFor(() -> Photo.latestDialog() != dialog && Photo.latestDialog() instanceof MessageDialog);
        MessageDialog login = (MessageDialog) Photo.latestDialog();
        assertEquals(AppUtils.getString(R.string.loginAgainInstagram), login.messageText.getText().toString());
        login.positiveButton.performClick();
        assertEquals(ActivityLogin.class.getName(), shadowOf(ended).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void followRefusalsOfTheServiceAreHandled() {
        TestSupport.order("1008", "gone.account");
        TestSupport.order("1001", "sara.lens");
        TestSupport.logIn("1007", "full.follow", "full-pass", 20);
        Activity activity = open();

        Photo.showCard(activity, "gone.account");
        follow(activity);
        // The target gone from the service gets the error toast and is dropped from the follow
        // list, while 1001 stays queued.
        TestSupport.waitFor(() -> AppUtils.getString(R.string.follow_error).equals(ShadowToast.getTextOfLatestToast()));
        ArrayList<String> queued = new ArrayList<>();
        ApiClient.getInstance().getListForFollow(new TaskCallback() {
            @Override
            public void onTasksLoaded(ArrayList result, FollowSettings settings) {
                for (Object user : result) {
                    queued.add(((UserProfile) user).userId);
                }
            }

            @Override
            public void onError(String error) {
            }
        }, "1007", "running");
        TestSupport.waitFor(() -> queued.contains("1001"));
        assertFalse(queued.contains("1008"));

        // This account is at its follow limit, so the limit dialog shows and no coins are paid.
        Photo.showCard(activity, "sara.lens");
        follow(activity);
        TestSupport.waitFor(() -> Photo.latestDialog() instanceof MessageDialog);
        assertEquals(AppUtils.getString(R.string.instagramLimit), ((MessageDialog) Photo.latestDialog()).messageText.getText().toString());
        assertEquals(20, SessionManager.getCounter());
    }

    /** The status of the account's follower order, as the web service's statistics tell it. */
    private static int orderStatus(String pk) {
        // Stays -1 until the reply sets a status of 0 or more.
        int[] status = {-1};
        ApiClient.getInstance().getUserStatistics(new UserInfoCallback() {
            @Override
            public void onUserInfoLoaded(OrderStatus orderStatus) {
                status[0] = orderStatus.status;
            }

            @Override
            public void onError(String error) {
                throw new AssertionError(error);
            }
        }, pk, "0");
        TestSupport.waitFor(() -> status[0] >= 0);
        return status[0];
    }

    @Test
    public void otherFollowErrorsLookTheTargetUpAndMarkItsOrder() {
        TestSupport.order("1999", "ghost.user");
        TestSupport.order("1002", "omid.travels");
        TestSupport.logIn("1003", "nika.cooks", "nika-pass", 20);
        StandInServer.photo.refuse("1002", "Sorry, you can't follow this account.");
        // checkFollow is turned off for this test and restored in finally, so later tests see the
        // old value.
        String checkFollow = StandInServer.web.setSetting("checkFollow", "false");
        try {
            Activity activity = open();
            Photo.showCard(activity, "ghost.user");
            follow(activity);
            // The target that can't be found has its order marked 7, and the refused one has it
            // marked 8. Neither pays coins.
            TestSupport.waitFor(() -> orderStatus("1999") == 7);
            Photo.showCard(activity, "omid.travels");
            follow(activity);
            TestSupport.waitFor(() -> orderStatus("1002") == 8);
            assertEquals(20, SessionManager.getCounter());
        } finally {
            StandInServer.web.setSetting("checkFollow", checkFollow);
        }
    }

    @Test
    public void picturesCanBeHiddenAndShown() {
        TestSupport.order("1001", "sara.lens");
        TestSupport.logIn("1002", "omid.travels", "omid-pass", 20);
        Activity activity = open();
        View button = activity.findViewById(R.id.imgShowImage);

        // Each tap flips the saved picture setting and shows the matching toast.
        button.performClick();
        TestSupport.waitFor(() -> !Prefs.getBoolean(ApplicationLoader.applicationContext, "SHOW_IMAGE_STATUS", true));
        assertEquals(AppUtils.getString(R.string.showImageDeactive), ShadowToast.getTextOfLatestToast());
        button.performClick();
        TestSupport.waitFor(() -> Prefs.getBoolean(ApplicationLoader.applicationContext, "SHOW_IMAGE_STATUS", false));
        assertEquals(AppUtils.getString(R.string.showImageActive), ShadowToast.getTextOfLatestToast());
    }
}
