/*
 * Shows the messages of one ticket thread as chat-style rows. getView reuses rows through a
 * ReadContactViewHolder stored in the row's tag and calls bind for each position. bind sets the
 * text sizes, picks the background and sender name from fromAdmin, and writes the message date and
 * text. The user's name comes from SessionManager rather than from the message, so every row not
 * drawn as admin shows the signed-in account's name.
 */
package com.alrivo.instafollower.ui.adapter;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.TicketMessage;

import java.util.ArrayList;

public class ReadContactAdapter extends ArrayAdapter<TicketMessage> {

    /**
     * The messages list becomes ArrayAdapter's backing list, and the context is the application
     * context from ApplicationLoader.
     */
    public ReadContactAdapter(ArrayList<TicketMessage> messages) {
        super(ApplicationLoader.applicationContext, R.layout.adapter_read_contact, messages);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TicketMessage contact = getItem(position);
        ReadContactViewHolder viewHolder;

        // A new row is inflated only when none is passed in for reuse; otherwise the holder stored
        // in its tag is reused.
        if (convertView == null) {
            convertView = ApplicationLoader.layoutInflater.inflate(
                    R.layout.adapter_read_contact, parent, false);
            viewHolder = new ReadContactViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ReadContactViewHolder) convertView.getTag();
        }

        viewHolder.bind(this, contact,position);
        return convertView;
    }

    private static class ReadContactViewHolder {
        private LinearLayout layout;
        private TextView name;
        private TextView date;
        private TextView message;

        public ReadContactViewHolder(View convertView) {
            this.layout = (LinearLayout) convertView.findViewById(R.id.llContactAdapter);
            this.name = (TextView) convertView.findViewById(R.id.txtName);
            this.date = (TextView) convertView.findViewById(R.id.txtDate);
            this.message = (TextView) convertView.findViewById(R.id.txtMessage);
        }

        public void bind(ArrayAdapter<TicketMessage> adapter, TicketMessage ticketMessage,int position) {
            // Sizes are reapplied on every bind: 14dip for name and date, and 15dip for the
            // message body.
            this.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            this.date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            this.message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            // messages from the admin and from the user get different backgrounds
            if (ticketMessage.fromAdmin==1){
                // Only fromAdmin 1 is drawn as admin. Every other value, including 0, takes the other
                // background and the current account's name.
                layout.setBackgroundResource(R.drawable.contact_read_odd);
                this.name.setText(ApplicationLoader.applicationContext.getString(R.string.conus_admin));
            }else {
                layout.setBackgroundResource(R.drawable.contact_read_even);
                // The name gets a trailing " : " separator, so a user named user1 is shown as
                // "user1 : ".
                this.name.setText(SessionManager.getUsername() + " : ");
            }
            this.date.setText(ticketMessage.date);
            this.message.setText(ticketMessage.message);
        }

    }
}
