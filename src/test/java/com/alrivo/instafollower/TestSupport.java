package com.alrivo.instafollower;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.alrivo.instafollower.api.InstagramApi;
import com.alrivo.instafollower.callback.AccountCallback;
import com.alrivo.instafollower.callback.CountCallback;
import com.alrivo.instafollower.common.ApiClient;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.model.UserProfile;
import com.alrivo.instafollower.view.MessageDialog;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.StandInServer;

/** Starts the stand-in server and lets a test wait for the app's background calls. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Wraps the server's checked exception so tests need not declare it.
     */
    public static void startServer() {
        try {
            StandInServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An account that the web service knows, made the active one (as a log-in leaves it). */
    public static void signIn(String userId, String username, int coins) {
        // The web account and the device session get the same id, name and coins, so the device
        // counter starts equal to the server balance.
        startServer();
        StandInServer.web.addAccount(userId, username, coins);
        SessionManager.setUserId(userId);
        SessionManager.setUsername(username);
        SessionManager.saveCounter(coins);
    }

    /** Leaves the session as a log-in does: the web service's account, the photo service's cookies. */
    public static void logIn(String userId, String username, String password, int coins) {
        signIn(userId, username, coins);
        // A one-element array lets the anonymous callback store a result that the waitFor lambda
        // reads.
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
        // waitFor idles the main looper, which lets the login answer be delivered; the profile is
        // used only after it arrives.
        waitFor(() -> user[0] != null);
        SessionManager.setUserPicture(user[0].pictureUrl);
        SessionManager.saveCookies(userId, username, user[0].city, user[0].password, user[0].avatarUrl);
        InstagramApi.getInstance().resetCookieStore();
    }

    /** A running follower order for the account, as ActivityGetFollower submits it. */
    public static void order(String pk, String username) {
        StandInServer.web.addAccount(pk, username, 1000);
        // The picture URL is built from IG_URL and the account's pk, so each ordered account gets
        // its own image address.
        call(cb -> ApiClient.getInstance().submitOrder(cb, pk, username, "bio of " + username,
                AppUtils.getString(R.string.IG_URL) + "/img/" + pk + ".png", "0", 25, 0));
    }

    /** Sends a request as a screen would and waits for its answer (an error fails the test). */
    public static void call(Consumer<CountCallback> request) {
        // Set only by onCount. An answer that never comes ends in waitFor's timeout.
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
        waitFor(() -> done[0]);
    }

    /** Waits for a message dialog that shows the text and returns it. */
    public static MessageDialog dialog(String text) {
        // The match checks only the latest dialog, and it must be a showing MessageDialog whose
        // text contains the given text, not equals it.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof MessageDialog && d.isShowing() && ((MessageDialog) d).messageText.getText().toString().contains(text);
        });
        return (MessageDialog) ShadowDialog.getLatestDialog();
    }

    /** Runs the main looper (and its delayed posts) until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // The ten-second deadline is wall-clock time. Each pass runs 50 ms of looper time and
        // sleeps 20 ms of real time so background threads can answer.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // idleFor moves Robolectric's clock forward, so delayed posts run without real
            // waiting.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
