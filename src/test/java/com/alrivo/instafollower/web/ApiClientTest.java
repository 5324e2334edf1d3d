package com.alrivo.instafollower.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.TestSupport;
import com.alrivo.instafollower.callback.FollowingCallback;
import com.alrivo.instafollower.callback.GiftCallback;
import com.alrivo.instafollower.callback.ProgressCallback;
import com.alrivo.instafollower.callback.StatsCallback;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.ServiceItem;
import com.alrivo.instafollower.ui.ActivityLogin;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** ApiClient's reply paths against the stand-in web service, through the callbacks the screens pass. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /**
     * JUnit makes a new instance per test, so result starts as null in each test.
     */
    private final ApiClient api = ApiClient.getInstance();
    private String result;

    @Before
    public void startServer() {
        TestSupport.startServer();
    }

    /**
     * Returns the first reply. Set result back to null before waiting on another call.
     */
    private String await() {
        TestSupport.waitFor(() -> result != null);
        return result;
    }

    private ProgressCallback giftCallback() {
        return new ProgressCallback() {
            public void onProgress(int coins, int gift) { result = "coins " + coins + " gift " + gift; }
            public void onError(String error) { result = error; }
        };
    }

    @Test
    public void loginStoresTheTokenAndAGiftCodeCreditsTheAccount() {
        api.login(new StatsCallback() {
            public void onStatsLoaded(ServiceItem info) { result = info.userId + " " + info.nickname + " " + info.coins; }
            public void onError(String error) { result = error; }
        }, "web-1", "web.one", 1);
        String login = await();
        // The expected balance is read from the server, so the test does not fix a starting
        // balance.
        assertEquals("web-1 web.one " + StandInServer.web.coins("web-1"), login);
        assertNotNull(SessionManager.getUserToken());

        StandInServer.web.addGiftCode("WEB-GIFT", 30);
        int before = StandInServer.web.coins("web-1");
        // Without this, await would return the login reply at once.
        result = null;
        api.getGiftCoin(giftCallback(), "web-1", "WEB-GIFT");
        assertEquals("coins " + (before + 30) + " gift 30", await());
        assertEquals(before + 30, StandInServer.web.coins("web-1"));
    }

    @Test
    public void anEmptyListArrivesAsEmptyResult() {
        StandInServer.web.addAccount("web-2", "web.two", 10);
        api.getShopHistory(new FollowingCallback() {
            public void onFollowingLoaded(ArrayList list) { result = "list " + list; }
            public void onError(String error) { result = error; }
        }, "web-2");
        // An empty list comes through onError as "EmptyResult", not as an empty list.
        assertEquals("EmptyResult", await());
    }

    @Test
    public void theServersErrorTextIsPassedOn() {
        StandInServer.web.addAccount("web-3", "web.three", 10);
        api.getGiftCoin(giftCallback(), "web-3", "NO-SUCH-CODE");
        assertEquals("This gift code is not valid.", await());
        // A code that is not valid must leave the balance unchanged.
        assertEquals(10, StandInServer.web.coins("web-3"));
    }

    @Test
    public void userNotFoundLogsOut() {
        // Logging out finishes ApplicationLoader.currentActivity and starts the login screen from
        // it, so a screen is needed there.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ApplicationLoader.currentActivity = screen;
        SessionManager.setUserId("web-unknown");
        api.getLikeOrderList(new GiftCallback() {
            public void onGiftsLoaded(ArrayList list) { result = "list " + list; }
            public void onError(String error) { result = error; }
        }, "web-unknown");
        assertEquals(AppUtils.getString(R.string.errGetingData), await());
        TestSupport.waitFor(screen::isFinishing);
        assertEquals(AppUtils.getString(R.string.login_again), ShadowToast.getTextOfLatestToast());
        // After logout the user id is "0".
        assertEquals("0", SessionManager.getUserId());
        assertEquals(ActivityLogin.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noReplyGivesTheGenericError() {
        StandInServer.web.addAccount("web-4", "web.four", 10);
        // Restored in finally, so that a failing assert does not leave the server silent.
        StandInServer.web.setAnswering(false);
        try {
            api.getGiftCoin(giftCallback(), "web-4", "WELCOME50");
            assertEquals(AppUtils.getString(R.string.errGetingData), await());
        } finally {
            StandInServer.web.setAnswering(true);
        }
    }
}
