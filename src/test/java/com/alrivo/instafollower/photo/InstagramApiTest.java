package com.alrivo.instafollower.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.TestSupport;
import com.alrivo.instafollower.api.InstagramApi;
import com.alrivo.instafollower.callback.CommentCallback;
import com.alrivo.instafollower.callback.LoginCallback;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.MediaItem;
import com.alrivo.instafollower.model.UserProfile;
import com.alrivo.instafollower.ui.ActivityLogin;
import com.alrivo.instafollower.ui.ActivitySearch;
import com.alrivo.instafollower.ui.ActivitySelectPhoto;
import com.alrivo.instafollower.ui.ActivitySelectVideo;
import com.alrivo.instafollower.ui.ActivitySwitchUser;
import com.alrivo.instafollower.ui.ActivityUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.StandInServer;

/**
 * Tests InstagramApi through its screens against StandInServer.photo. Every test starts signed in
 * as 1002.
 */
@RunWith(RobolectricTestRunner.class)
public class InstagramApiTest {

    /**
     * The launcher has to run before any other screen, because it makes the tables that the later
     * screens read.
     */
    @Before
    public void setUp() {
        Photo.start();
        TestSupport.logIn("1002", "omid.travels", "omid-pass", 20);
    }

    /**
     * Without this, a reply to a call that is still running could land in the next test.
     */
    @After
    public void tearDown() {
        Photo.settle();
    }

    /**
     * Opens the profile screen for userId, passed in the "userid" extra and fully set up.
     */
    private static Activity userInfo(String userId) {
        Intent intent = new Intent(ApplicationLoader.applicationContext, ActivityUserInfo.class).putExtra("userid", userId);
        return Robolectric.buildActivity(ActivityUserInfo.class, intent).setup().get();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Covers three outcomes: a public account with media, a private account, and an id the service
     * does not know.
     */
    @Test
    public void userInfoShowsTheProfileAndMediaOrWhyNot() {
        Activity sara = userInfo("1001");
        // 6 is the whole media list. The first page alone holds 4, so this also waits for the
        // second page.
        TestSupport.waitFor(() -> ((AdapterView) sara.findViewById(R.id.gvUserImages)).getCount() == 6);
        assertEquals("Sara Lens\nStreet photos\nfrom the old town", ((TextView) sara.findViewById(R.id.txtUserInfoDec)).getText().toString());
        // Only the start is checked, because more text follows the newline.
        assertTrue(((TextView) sara.findViewById(R.id.txtFollowerCount)).getText().toString().startsWith("120\n"));
        assertEquals("sara.example", ((TextView) sara.findViewById(R.id.txtUserInfoWebsite)).getText().toString());

        Activity reza = userInfo("1004");
        TestSupport.waitFor(() -> shown(reza, R.id.llPrivate));
        // A private account still shows its description. Only the media is withheld.
        assertTrue(((TextView) reza.findViewById(R.id.txtUserInfoDec)).getText().toString().startsWith("Reza"));

        Activity missing = userInfo("1999");
        TestSupport.waitFor(() -> shown(missing, R.id.llNotFound));
        // An unknown id must show only not-found, never the private notice.
        assertFalse(shown(missing, R.id.llPrivate));
    }

    @Test
    public void failedNextMediaPageKeepsTheFirstPageShown() throws Exception {
        Activity sara;
        synchronized (StandInServer.photo) { // the service answers only while the main looper waits
            sara = userInfo("1001");
        }
        AdapterView grid = (AdapterView) sara.findViewById(R.id.gvUserImages);
        // Polls every 5 ms, running the main looper only while holding the lock, so the test sees
        // the first page before the service can answer again.
        for (boolean firstPage = false; !firstPage; Thread.sleep(5)) {
            synchronized (StandInServer.photo) { // so the refusal comes between the two pages
                Photo.idle();
                // The first page is 4 of the 6 items.
                firstPage = grid.getAdapter().getCount() == 4;
                if (firstPage) {
                    StandInServer.photo.refuse("1001", "Please wait a few minutes before you try again.");
                    // The next-page request has started here, and it cannot be answered until the
                    // lock is released.
                    TestSupport.waitFor(() -> shown(sara, R.id.llNextPageLoading));
                }
            }
        }
        // Either outcome ends the wait, so a wrong one fails at the asserts instead of timing out.
        TestSupport.waitFor(() -> !shown(sara, R.id.llNextPageLoading) || shown(sara, R.id.llNotFound));
        assertFalse(shown(sara, R.id.llNotFound));
        assertTrue(shown(sara, R.id.llMediaList));
        // Clears the refusal in case the service has not used it up.
        StandInServer.photo.reset();
    }

    @Test
    public void videosPageAloneAndAMissingFeedIsNamed() {
        // The video screen lists the signed-in account's media, so this switches to 1001.
        TestSupport.logIn("1001", "sara.lens", "sara-pass", 20);
        Activity videos = Robolectric.buildActivity(ActivitySelectVideo.class).setup().get();
        AdapterView grid = (AdapterView) videos.findViewById(R.id.gvPhotoList);
        // The same account showed 6 items on its profile, but this screen shows only 2.
        TestSupport.waitFor(() -> grid.getCount() == 2);
        MediaItem video = (MediaItem) grid.getItemAtPosition(1);
        assertFalse(video.isImage);
        assertEquals("1001_2", video.picId);
        assertEquals(420, (int) video.views);

        String[] error = new String[1];
        // The error reaches the caller as the error's type name, not as a sentence.
        InstagramApi.getInstance().getMediaList("1999", null, new CommentCallback() {
            @Override
            public void onCommentsLoaded(ArrayList comments, String next) {
            }

            @Override
            public void onError(String text) {
                error[0] = text;
            }
        }, false);
        // If the list were loaded instead, error stays null and this wait times out.
        TestSupport.waitFor(() -> error[0] != null);
        assertEquals("APINotFoundError", error[0]);
    }

    @Test
    public void searchListsMatchingAccounts() {
        Activity search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        ((EditText) search.findViewById(R.id.etStr)).setText("lens");
        search.findViewById(R.id.imgSearchUser).performClick();
        ListView list = (ListView) search.findViewById(R.id.lvUserList);
        TestSupport.waitFor(() -> list.getCount() == 1);
        UserProfile sara = (UserProfile) list.getItemAtPosition(0);
        assertEquals("1001", sara.userId);
        // The phone field holds the username here.
        assertEquals("sara.lens", sara.phone);
        assertEquals(120, (int) sara.followers);
    }

    /**
     * reset() drops the session that setUp opened, so the next call is refused. The app must then
     * finish the screen, toast and open the login screen.
     */
    @Test
    public void anEndedSessionLogsOut() {
        StandInServer.photo.reset();
        Activity photos = Robolectric.buildActivity(ActivitySelectPhoto.class).setup().get();
        TestSupport.waitFor(() -> photos.isFinishing());
        assertEquals(ActivityLogin.class.getName(), shadowOf(photos).getNextStartedActivity().getComponent().getClassName());
        assertEquals(AppUtils.getString(R.string.login_again), ShadowToast.getTextOfLatestToast());

        // Signs in again and ends the session again, to check that search takes the same path.
        TestSupport.logIn("1002", "omid.travels", "omid-pass", 20);
        StandInServer.photo.reset();
        Activity search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        ((EditText) search.findViewById(R.id.etStr)).setText("lens");
        search.findViewById(R.id.imgSearchUser).performClick();
        TestSupport.waitFor(() -> search.isFinishing());
        assertEquals(ActivityLogin.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchingAccountsSendsTheNewAccountsCookies() {
        // Taken before signing in as 1001, which replaces the session cookies.
        String[] cookies = SessionManager.getCookies();
        TestSupport.logIn("1001", "sara.lens", "sara-pass", 20);
        // The switch screen reads its accounts from userslist. cookies[0..4] go to cuid, cun, mid,
        // sid and ct in that order.
        ApplicationLoader.database.execute("INSERT INTO userslist (userid, username, cuid, cun, mid, sid, ct) VALUES (?, ?, ?, ?, ?, ?, ?)",
                "1002", "omid.travels", cookies[0], cookies[1], cookies[2], cookies[3], cookies[4]);
        Intent intent = new Intent(ApplicationLoader.applicationContext, ActivitySwitchUser.class);
        Activity switchUser = Robolectric.buildActivity(ActivitySwitchUser.class, intent).setup().get();
        ListView list = (ListView) switchUser.findViewById(R.id.lvUserList);
        TestSupport.waitFor(() -> list.getCount() > 0);
        // The last row is the one just inserted, 1002.
        list.performItemClick(null, list.getCount() - 1, 0);
        TestSupport.waitFor(() -> "1002".equals(SessionManager.getUserId()));

        String[] followed = new String[1];
        // Both callbacks set followed, so the wait ends on any reply. The real check is the
        // server's follow state.
        InstagramApi.getInstance().followUser("1003", new LoginCallback() {
            @Override
            public void onSuccess(String refusal) {
                followed[0] = refusal;
            }

            @Override
            public void onError(String userId) {
                followed[0] = userId;
            }
        });
        TestSupport.waitFor(() -> followed[0] != null);
        assertTrue(StandInServer.photo.isFollowing("1002", "1003"));
        // If 1001's cookies had been sent, the follow would show up under 1001.
        assertFalse(StandInServer.photo.isFollowing("1001", "1003"));
    }
}
