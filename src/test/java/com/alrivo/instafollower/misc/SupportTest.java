package com.alrivo.instafollower.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.TestSupport;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.ui.ActivityConus;
import com.alrivo.instafollower.ui.ActivityReadContact;
import com.alrivo.instafollower.ui.ActivitySupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The two-level questions, and support tickets with their threads. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    /**
     * Each tap on the question panel opens a dialog of rows. This clicks a row in the newest
     * dialog.
     */
    private static void pick(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf((ListView) dialog.findViewById(R.id.lvList)).performItemClick(position);
    }

    @Test
    public void questionLeadsToItsAnswerAndOtherLeadsToTickets() {
        TestSupport.signIn("7401", "asks.much", 0);
        ActivitySupport screen = Robolectric.buildActivity(ActivitySupport.class).setup().get();
        screen.findViewById(R.id.llMainQuestion).performClick();
        // Positions are zero-based, so position 1 then 2 is group 2, question 3, answered by
        // main_question_2_3_1.
        pick(1);
        pick(2);
        assertEquals(AppUtils.getString(R.string.main_question_2_3_1), ((TextView) screen.findViewById(R.id.txtAnswer)).getText().toString());
        // An answered question hides the contact panel.
        assertEquals(false, screen.findViewById(R.id.llContactUs).isShown());

        screen.findViewById(R.id.llMainQuestion).performClick();
        // Position 6 is the entry that leads to tickets instead of an answer.
        pick(6);
        screen.findViewById(R.id.txtContactus).performClick();
        assertEquals(ActivityConus.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newTicketIsListedAndAnsweredInItsThread() {
        TestSupport.signIn("7402", "needs.help", 0);
        ActivityConus tickets = Robolectric.buildActivity(ActivityConus.class).setup().get();
        // A new account has no tickets yet.
        TestSupport.waitFor(() -> tickets.findViewById(R.id.LLNoFound).isShown());
        ((EditText) tickets.findViewById(R.id.etSubject)).setText("Missing coins");
        ((EditText) tickets.findViewById(R.id.etMessage)).setText("My pack did not arrive.");
        tickets.findViewById(R.id.txtSend).performClick();
        ListView list = (ListView) tickets.findViewById(R.id.lvContacts);
        // Sending adds the ticket to the list and shows the sent toast.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(AppUtils.getString(R.string.conus_message_seded), ShadowToast.getTextOfLatestToast());

        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(tickets).getNextStartedActivity();
        ActivityReadContact thread = Robolectric.buildActivity(ActivityReadContact.class, open).setup().get();
        ListView messages = (ListView) thread.findViewById(R.id.lvContacts);
        TestSupport.waitFor(() -> messages.getAdapter().getCount() == 1);
        ((EditText) thread.findViewById(R.id.etMessage)).setText("Any news?");
        thread.findViewById(R.id.txtSendMessage).performClick();
        TestSupport.waitFor(() -> messages.getAdapter().getCount() == 2);
        assertEquals(AppUtils.getString(R.string.conus_message_seded), ShadowToast.getTextOfLatestToast());
        // A row's height is known only once the row is laid out.
        TestSupport.waitFor(() -> messages.getChildCount() == 2);
        assertTrue(messages.getChildAt(1).getHeight() > 0);
        // Reread after the reply, the ticket's row shows status 3.
        assertEquals(AppUtils.getString(R.string.conus_status3), ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtStatus)).getText().toString());
    }
}
