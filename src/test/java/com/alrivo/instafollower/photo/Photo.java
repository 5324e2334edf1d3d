package com.alrivo.instafollower.photo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.TestSupport;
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
        // The launcher has made its tables by the time it starts the next screen.
        TestSupport.waitFor(() -> shadowOf(startup).getNextStartedActivity() != null);
    }

    /** Lets the calls a test left running end inside it, so that they reach no later test. */
    static void settle() {
        // 20 rounds of 50 ms, about one second of settling.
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
        // Runs the main-looper tasks that are due now, including replies posted from other
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Skips cards (txtNext) until the one of username shows. */
    static void showCard(Activity activity, String username) {
        TextView name = (TextView) activity.findViewById(R.id.txtOrderUsername);
        for (int i = 0; i < 30; i++) {
            // A card counts as ready only when its name shows and submit is enabled. Clicking next
            // on a half-loaded card could be lost.
            TestSupport.waitFor(() -> name.getVisibility() == View.VISIBLE && activity.findViewById(R.id.txtSubmit).isEnabled());
            if (name.getText().toString().equals(username)) {
                return;
            }
            activity.findViewById(R.id.txtNext).performClick();
            // Lets the next card start loading before the wait at the top of the loop.
            idle();
        }
        throw new AssertionError("no card for " + username);
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
