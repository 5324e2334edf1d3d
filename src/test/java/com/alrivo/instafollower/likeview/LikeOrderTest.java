package com.alrivo.instafollower.likeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.TestSupport;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.ui.ActivityGetLike;
import com.alrivo.instafollower.ui.ActivityGetView;
import com.alrivo.instafollower.ui.ActivityMediaInfo;
import com.alrivo.instafollower.ui.ActivitySelectPhoto;
import com.alrivo.instafollower.ui.ActivityShop;
import com.alrivo.instafollower.view.MessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LikeOrderTest {

    /** Picks the newest own post and opens the like screen on it, with its prices loaded. */
    private static ActivityGetLike pickPost() {
        // The grid fills in the background, so wait until it has at least one post before
        // clicking.
        Activity select = Robolectric.buildActivity(ActivitySelectPhoto.class).setup().get();
        GridView grid = (GridView) select.findViewById(R.id.gvPhotoList);
        TestSupport.waitFor(() -> grid.getAdapter().getCount() > 0);
        // Position 0 is the newest post; for account 1001 that is 1001_6 with 40 likes, as the
        // first test asserts.
        grid.performItemClick(null, 0, 0);
        Intent intent = shadowOf(select).getNextStartedActivity();
        assertEquals(ActivityGetLike.class.getName(), intent.getComponent().getClassName());
        ActivityGetLike getLike = Robolectric.buildActivity(ActivityGetLike.class, intent).setup().get();
        TextView cost50 = (TextView) getLike.findViewById(R.id.txtGetLikeCost50);
        // Prices arrive later; "25" on the 50-likes button marks them loaded. Clicking before that
        // would use no prices.
        TestSupport.waitFor(() -> cost50.getText().toString().equals("25"));
        return getLike;
    }

    @Test
    public void ordersLikesForAnOwnPost() {
        TestSupport.logIn("1001", "sara.lens", "sara-pass", 100);
        ActivityGetLike getLike = pickPost();
        assertEquals("1001_6", getLike.getIntent().getStringExtra("picid"));
        assertEquals(40, getLike.getIntent().getIntExtra("likes", 0));

        getLike.findViewById(R.id.txtGetLikeCost100).performClick();
        // 100 likes cost 50 coins, half the amount, matching 25 for 50.
        TestSupport.dialog("Amount: 100\nPrice: 50").positiveButton.performClick();

        MessageDialog done = TestSupport.dialog(AppUtils.getString(R.string.submit_like_success));
        // 100 − 50 = 50, charged on the server and mirrored in the session counter.
        assertEquals(50, StandInServer.web.coins("1001"));
        assertEquals(50, SessionManager.getCounter());
        done.positiveButton.performClick();
        assertTrue(getLike.isFinishing());
    }

    @Test
    public void aShortBalanceOffersTheShop() {
        // 30 coins is below the 50 that 100 likes cost, so the screen refuses before sending
        // anything.
        TestSupport.logIn("1003", "nika.cooks", "nika-pass", 30);
        ActivityGetLike getLike = pickPost();
        // too few coins here: nothing is sent
        getLike.findViewById(R.id.txtGetLikeCost100).performClick();
        TestSupport.dialog(AppUtils.getString(R.string.getLikeErr)).positiveButton.performClick();
        // The error dialog's positive button opens the shop.
        assertEquals(ActivityShop.class.getName(), shadowOf(getLike).getNextStartedActivity().getComponent().getClassName());

        // enough coins here, too few on the server: it answers UserNotEnoughCoin
        StandInServer.web.addAccount("1003", "nika.cooks", 10);
        getLike.findViewById(R.id.txtGetLikeCost50).performClick();
        TestSupport.dialog("Amount: 50").positiveButton.performClick();
        TestSupport.dialog(AppUtils.getString(R.string.getLikeErr));
        // A refused order charges nothing: the server balance stays at 10.
        assertEquals(10, StandInServer.web.coins("1003"));
        // The shop intent from the first case was already taken, so null means this error opened
        // nothing.
        assertNull(shadowOf(getLike).getNextStartedActivity());
    }

    @Test
    public void anotherAccountsPostIsOrderedForItsOwner() {
        TestSupport.logIn("1001", "sara.lens", "sara-pass", 100);
        // The post belongs to 1004, not to the logged-in 1001.
        Intent post = new Intent().putExtra("picid", "1004_1").putExtra("picUrl", "pic").putExtra("picLink", "link")
                .putExtra("likes", 3).putExtra("views", 0).putExtra("userid", "1004");
        Activity info = Robolectric.buildActivity(ActivityMediaInfo.class, post).setup().get();
        info.findViewById(R.id.txtBuyView).performClick();
        Intent view = shadowOf(info).getNextStartedActivity();
        assertEquals(ActivityGetView.class.getName(), view.getComponent().getClassName());
        // The view screen receives the post link and its owner's id rather than the session user.
        assertEquals("link", view.getStringExtra("link"));
        assertEquals("1004", view.getStringExtra("userid"));
        info.findViewById(R.id.txtBuyLike).performClick();
        // The view intent was taken above, so this is the intent from the like button.
        ActivityGetLike getLike = Robolectric.buildActivity(ActivityGetLike.class, shadowOf(info).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> ((TextView) getLike.findViewById(R.id.txtGetLikeCost50)).getText().toString().equals("25"));

        // the owner's account is private, not sara's
        getLike.findViewById(R.id.txtGetLikeCost50).performClick();
        TestSupport.dialog("Amount: 50").positiveButton.performClick();
        TestSupport.dialog(AppUtils.getString(R.string.get_likes_account_private));
        // The refused order leaves sara's 100 coins untouched.
        assertEquals(100, StandInServer.web.coins("1001"));
    }
}
