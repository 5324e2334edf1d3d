package com.alrivo.instafollower.follower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.TestSupport;
import com.alrivo.instafollower.common.Prefs;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.ui.ActivityGetFollower;
import com.alrivo.instafollower.ui.ActivitySearch;
import com.alrivo.instafollower.ui.ActivityUserInfo;

import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Search accounts and browse a profile. */
@RunWith(RobolectricTestRunner.class)
public class SearchProfileTest {

    /**
     * The search runs in the background, so callers wait until at least one row appears.
     */
    private static ListView search(ActivitySearch screen, String name) {
        ((AutoCompleteTextView) screen.findViewById(R.id.etStr)).setText(name);
        screen.findViewById(R.id.imgSearchUser).performClick();
        ListView list = (ListView) screen.findViewById(R.id.lvUserList);
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    private static ActivityUserInfo profile(Intent intent, int panel) {
        ActivityUserInfo screen = Robolectric.buildActivity(ActivityUserInfo.class, intent).setup().get();
        TestSupport.waitFor(() -> screen.findViewById(panel).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void foundAccountOpensItsProfileAndItsFollowerOrder() {
        TestSupport.logIn("1005", "mina.art", "mina-pass", 500);
        ActivitySearch screen = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        ListView list = search(screen, "omid");
        // Each searched term is kept in the SEARCH_HISTORY preference set for the input's
        // suggestions.
        assertTrue(Prefs.getStringSet(ApplicationLoader.applicationContext, "SEARCH_HISTORY", new HashSet<>()).contains("omid"));
        list.performItemClick(null, 0, 0);

        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals("1002", intent.getStringExtra("userid"));
        ActivityUserInfo user = profile(intent, R.id.llMediaList);
        int followers = StandInServer.photo.followerCount("1002");
        // The follower label is the count, a newline, then the word.
        assertEquals(followers + "\n" + user.getString(R.string.main_follower), ((TextView) user.findViewById(R.id.txtFollowerCount)).getText().toString());
        assertEquals(2, ((GridView) user.findViewById(R.id.gvUserImages)).getAdapter().getCount());

        user.findViewById(R.id.txtBuyFollowForThis).performClick();
        Intent order = shadowOf(user).getNextStartedActivity();
        assertEquals(ActivityGetFollower.class.getName(), order.getComponent().getClassName());
        assertEquals("1002", order.getStringExtra("userid"));
        // The profile passes its follower count on as startCount. The -1 default makes a missing
        // extra fail.
        assertEquals(followers, order.getIntExtra("startCount", -1));
        assertEquals("Roads and mountains", order.getStringExtra("userbio"));
    }

    @Test
    public void webServiceAnswersWhenThePhotoServiceFindsNoneAndThePickGoesBack() {
        TestSupport.logIn("1005", "mina.art", "mina-pass", 500);
        // This account exists only on the web service, so the photo search finds nothing and the
        // web service's answer fills the list.
        StandInServer.web.addAccount("3020", "zz.webonly", 0);
        // With returnResult the pick is handed back as a result instead of opening the profile.
        Intent pick = new Intent(ApplicationLoader.applicationContext, ActivitySearch.class).putExtra("returnResult", true);
        ActivitySearch screen = Robolectric.buildActivity(ActivitySearch.class, pick).setup().get();
        search(screen, "zz.webonly").performItemClick(null, 0, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("3020", shadowOf(screen).getResultIntent().getStringExtra("userid"));
        assertEquals("zz.webonly", shadowOf(screen).getResultIntent().getStringExtra("username"));
    }

    @Test
    public void newSearchWhilePicturesLoadDropsTheirAnswers() {
        TestSupport.logIn("1005", "mina.art", "mina-pass", 500);
        StandInServer.web.addAccount("1003", "zz.kitchen", 0);
        ActivitySearch screen = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        AutoCompleteTextView input = (AutoCompleteTextView) screen.findViewById(R.id.etStr);
        input.setText("zz.kitchen");
        screen.findViewById(R.id.imgSearchUser).performClick();
        // 100 ms of looper time lets the search request start before the list is watched.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // One task at a time, so the row's picture request is still unanswered when the rows show.
        ListView list = (ListView) screen.findViewById(R.id.lvUserList);
        TestSupport.waitFor(() -> {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            return list.getAdapter().getCount() > 0;
        });

        // The new search finds nothing. A late picture answer from the old rows must not bring
        // them back.
        input.setText("zz.nobody");
        screen.findViewById(R.id.llReload).performClick();
        TestSupport.waitFor(() -> screen.getString(R.string.searchNotFound).equals(((TextView) screen.findViewById(R.id.txtStatus)).getText().toString()));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void privateAccountShowsThePrivatePanel() {
        TestSupport.logIn("1005", "mina.art", "mina-pass", 500);
        Intent intent = new Intent(ApplicationLoader.applicationContext, ActivityUserInfo.class)
                .putExtra("userid", "1004").putExtra("username", "reza.private");
        // A private account shows llPrivate and hides the media list.
        ActivityUserInfo user = profile(intent, R.id.llPrivate);
        assertEquals(View.GONE, user.findViewById(R.id.llMediaList).getVisibility());
    }
}
