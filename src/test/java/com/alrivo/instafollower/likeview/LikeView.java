package com.alrivo.instafollower.likeview;

import android.app.Dialog;

import com.alrivo.instafollower.TestSupport;
import com.alrivo.instafollower.api.InstagramApi;
import com.alrivo.instafollower.callback.AccountCallback;
import com.alrivo.instafollower.callback.CountCallback;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.model.UserProfile;
import com.alrivo.instafollower.view.MessageDialog;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.Consumer;


/** Steps shared by this package's tests. */
final class LikeView {

    private LikeView() {
    }

    /** Logs the account in as the app does: a web account with coins, photo-service cookies if a password is given. */
    static void logIn(String pk, String username, String password, int coins) {
        TestSupport.signIn(pk, username, coins);
        if (password == null)
            return;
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

    /** Waits for a message dialog whose text contains text, and returns it. */
    static MessageDialog dialog(final String text) {
        TestSupport.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof MessageDialog && d.isShowing() && ((MessageDialog) d).messageText.getText().toString().contains(text);
        });
        return (MessageDialog) ShadowDialog.getLatestDialog();
    }

    /** Sends a request as a screen would and waits for its answer (an error fails the test). */
    static void call(Consumer<CountCallback> request) {
        final boolean[] done = new boolean[1];
        request.accept(new CountCallback() {
            @Override
            public void onCount(int count) {
                done[0] = true;
            }

            @Override
            public void onError(String error) {
                throw new AssertionError(error);
            }
        });
        TestSupport.waitFor(() -> done[0]);
    }
}
