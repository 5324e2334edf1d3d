package com.alrivo.instafollower.follower;

import android.app.Dialog;
import android.widget.TextView;
import android.widget.Toast;

import com.alrivo.instafollower.TestSupport;
import com.alrivo.instafollower.api.InstagramApi;
import com.alrivo.instafollower.callback.AccountCallback;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.model.UserProfile;
import com.alrivo.instafollower.view.MessageDialog;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps shared by this package's tests. */
final class Steps {

    private Steps() {
    }

    /** Leaves the session as a log-in does: the web service's account, the photo service's cookies. */
    static void logIn(String pk, String username, String password, int coins) {
        TestSupport.signIn(pk, username, coins);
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
        SessionManager.setStoredSecret(user[0].zip);
        SessionManager.saveCookies(pk, username, user[0].city, user[0].password, user[0].avatarUrl);
        InstagramApi.getInstance().resetCookieStore();
    }

    /** Waits for a message dialog whose text starts with the given one and returns it. */
    static MessageDialog dialog(String text) {
        TestSupport.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof MessageDialog && d.isShowing()
                    && ((MessageDialog) d).messageText.getText().toString().startsWith(text);
        });
        return (MessageDialog) ShadowDialog.getLatestDialog();
    }

    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }
}
