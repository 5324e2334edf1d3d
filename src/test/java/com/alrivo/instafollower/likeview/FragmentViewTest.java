package com.alrivo.instafollower.likeview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.ui.ActivitySelectVideo;
import com.alrivo.instafollower.ui.ActivityViewOrderTracker;
import com.alrivo.instafollower.ui.fragment.FragmentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentViewTest {

    /** Nothing in the app hosts this tab: the test does, to see where its entries lead. */
    @Test
    public void theViewsMenuOpensTheVideoPickerAndTheViewOrderTracker() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentView()).commit();
        // commit() only schedules the add; without running it now, the fragment has no view and
        // findViewById returns null.
        host.getSupportFragmentManager().executePendingTransactions();
        // The assertions read the intents started on host, so host must be the current activity
        // when the entries are clicked.
        ApplicationLoader.currentActivity = host;
        host.findViewById(R.id.llGetView).performClick();
        // getNextStartedActivity removes the intent it returns, so the second assertion sees only
        // what the second click started.
        assertEquals(ActivitySelectVideo.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host.findViewById(R.id.llStatistics).performClick();
        assertEquals(ActivityViewOrderTracker.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
