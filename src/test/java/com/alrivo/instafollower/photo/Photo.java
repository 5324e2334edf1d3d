package com.alrivo.instafollower.photo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.TestSupport;
import com.alrivo.instafollower.api.InstagramApi;
import com.alrivo.instafollower.callback.AccountCallback;
import com.alrivo.instafollower.callback.CountCallback;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.model.UserProfile;
import com.alrivo.instafollower.ui.ActivityStartup;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Steps shared by this package's tests. */
final class Photo {

    private Photo() {
    }

    /** A fresh photo service, and the tables the launcher makes before it opens the next screen. */
    static void start() {
        TestSupport.startServer();
        StandInServer.photo.reset();
        Activity startup = Robolectric.buildActivity(ActivityStartup.class).setup().get();
        TestSupport.waitFor(() -> shadowOf(startup).getNextStartedActivity() != null);
    }

    /** Logs the seeded account in as the app does: web account, photo-service cookies. */
    static void logIn(String pk, String username, String password) {
        StandInServer.web.addAccount(pk, username, 20);
        SessionManager.setAccountFlag(pk);
        SessionManager.setAccountId(username);
        SessionManager.saveCounter(20);
        final UserProfile[] user = new UserProfile[1];
        InstagramApi.getInstance().login(username, password, new AccountCallback() {
            @Override
            public void onAccountLoaded(UserProfile accountInfo) {
                user[0] = accountInfo;
            }

            @Override
            public void onError(String error) {
                throw new AssertionError(error);
            }
        });
        TestSupport.waitFor(() -> user[0] != null);
        SessionManager.saveCookies(user[0].email, user[0].username, user[0].city, user[0].password, user[0].avatarUrl);
        InstagramApi.getInstance().resetCookieStore();
    }

    /** A running follower order for the seeded account, as ActivityGetFollower submits it. */
    static void order(String pk, String username) {
        StandInServer.web.addAccount(pk, username, 1000);
        final boolean[] done = new boolean[1];
        ApiClient.getInstance().submitOrder(new CountCallback() {
            @Override
            public void onCount(int count) {
                done[0] = true;
            }

            @Override
            public void onError(String error) {
                throw new AssertionError(error);
            }
        }, pk, username, "bio of " + username, AppUtils.getString(R.string.IG_URL) + "/img/" + pk + ".png", "0", 25, 0);
        TestSupport.waitFor(() -> done[0]);
    }

    /** Lets the calls a test left running end inside it, so that they reach no later test. */
    static void settle() {
        for (int i = 0; i < 20; i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Skips cards (txtNext) until the one of username shows. */
    static void showCard(Activity activity, String username) {
        TextView name = (TextView) activity.findViewById(R.id.txtOrderUsername);
        for (int i = 0; i < 30; i++) {
            TestSupport.waitFor(() -> name.getVisibility() == View.VISIBLE && activity.findViewById(R.id.txtSubmit).isEnabled());
            if (name.getText().toString().equals(username)) {
                return;
            }
            activity.findViewById(R.id.txtNext).performClick();
            idle();
        }
        throw new AssertionError("no card for " + username);
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
