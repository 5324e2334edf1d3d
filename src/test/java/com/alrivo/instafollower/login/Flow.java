package com.alrivo.instafollower.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alrivo.instafollower.TestSupport;
import com.alrivo.instafollower.ui.ActivityStartup;

import org.robolectric.Robolectric;

/** Steps shared by this package's tests. */
final class Flow {

    private Flow() {
    }

    /** Waits for the screen that the activity opens next and returns its intent. */
    static Intent next(Activity activity) {
        // peek leaves the intent in place, so the wait does not consume what the line below
        // returns.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs the launcher through its splash (which makes the tables) and returns the screen it opens. */
    static Intent startup() {
        // Each call builds a new launcher; the first call makes the tables that later steps use.
        return next(Robolectric.buildActivity(ActivityStartup.class).setup().get());
    }
}
