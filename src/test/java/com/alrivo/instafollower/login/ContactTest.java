package com.alrivo.instafollower.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.TestSupport;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.ui.ActivityConusNotLogin;
import com.alrivo.instafollower.ui.ActivityLogin;
import com.alrivo.instafollower.ui.ActivityQuestions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Contact support without logging in, and its questions page, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    @Test
    public void messageIsSentAndQuestionsOpen() {
        TestSupport.startServer();
        // With no saved account, the launcher opens the login screen.
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, Flow.startup()).setup().get();
        login.findViewById(R.id.txtContactUs).performClick();
        ActivityConusNotLogin contact = Robolectric.buildActivity(ActivityConusNotLogin.class, Flow.next(login)).setup().get();

        ((EditText) contact.findViewById(R.id.etEmail)).setText("sara@example.com");
        ((EditText) contact.findViewById(R.id.etSubject)).setText("Login");
        ((EditText) contact.findViewById(R.id.etMessage)).setText("I forgot my password.");
        contact.findViewById(R.id.btnSend).performClick();
        String sent = AppUtils.getString(R.string.contactUs_send_success);
        // Sending completes in the background; the success toast marks it done.
        TestSupport.waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        // Only the message field is checked as cleared after a successful send.
        assertEquals("", ((EditText) contact.findViewById(R.id.etMessage)).getText().toString());

        contact.findViewById(R.id.txtCommonQuiz).performClick();
        ActivityQuestions questions = Robolectric.buildActivity(ActivityQuestions.class, Flow.next(contact)).setup().get();
        // Answers start hidden; tapping a question shows its answer.
        questions.findViewById(R.id.txtQ17).performClick();
        assertEquals(View.VISIBLE, questions.findViewById(R.id.txtA17).getVisibility());
    }

    @Test
    public void screenLeftAtOnceShowsNoQuestionsDialog() {
        // Built without an intent and without a server, then left at once.
        ActivityConusNotLogin contact = Robolectric.buildActivity(ActivityConusNotLogin.class).setup().get();
        contact.finish();
        // One second of main looper time runs anything posted with a delay up to then; a dialog
        // shown after finish would appear here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
