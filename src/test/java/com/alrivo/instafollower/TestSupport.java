package com.alrivo.instafollower;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alrivo.instafollower.common.SessionManager;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Starts the stand-in server and lets a test wait for the app's background calls. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void startServer() {
        try {
            StandInServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An account that the web service knows, made the active one (as a log-in leaves it). */
    public static void signIn(String userId, String username, int coins) {
        startServer();
        StandInServer.web.addAccount(userId, username, coins);
        SessionManager.setAccountFlag(userId);
        SessionManager.setAccountId(username);
        SessionManager.saveCounter(coins);
    }

    /** Runs the main looper (and its delayed posts) until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
