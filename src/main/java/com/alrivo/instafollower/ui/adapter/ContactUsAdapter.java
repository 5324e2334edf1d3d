/*
 * Fills a list with contact-us ticket rows, one TicketMessage per row. getView inflates
 * adapter_contact_us only when there is no row to reuse, and caches the child views in a
 * ContactUsViewHolder stored as the row's tag. It then calls bind on every request, so each field
 * is rewritten for the current item. bind alternates the row background by position, sets a 14dip
 * text size on each text field, and maps the department and status codes to string and color
 * resources. The inflater and context come from static ApplicationLoader fields, so those must be
 * set before the first row is drawn.
 */
package com.alrivo.instafollower.ui.adapter;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.TicketMessage;

import java.util.ArrayList;

/**
 * Rows for contact-us tickets built from TicketMessage, each showing department, title, date and a
 * colored status label.
 */
public class ContactUsAdapter extends ArrayAdapter<TicketMessage> {

    /**
     * Uses the application-wide context rather than an activity, and hands contactList to
     * ArrayAdapter as its backing list, so getCount and getItem read that list directly.
     */
    public ContactUsAdapter(ArrayList<TicketMessage> contactList) {
        super(ApplicationLoader.applicationContext, R.layout.adapter_contact_us, contactList);
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions report type 0 and odd positions type 1, the same parity that picks the
        // background color in bind.
        return position % 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TicketMessage contact = getItem(position);
        ContactUsViewHolder viewHolder;

        // A null convertView means no row is available to reuse, so a new one is inflated and its
        // holder is attached as the tag. Otherwise the holder saved earlier is read back, which
        // relies on every reused row having been created by this method.
        if (convertView == null) {
            convertView = ApplicationLoader.layoutInflater.inflate(
                    R.layout.adapter_contact_us, parent, false);
            viewHolder = new ContactUsViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ContactUsViewHolder) convertView.getTag();
        }

        // bind runs for reused rows too, so it must set every field; anything it left untouched
        // would still show the previous item's values.
        viewHolder.bind(this, contact, position);
        return convertView;
    }

    private static class ContactUsViewHolder {
        private LinearLayout layout;
        private TextView department;
        private TextView title;
        private TextView date;
        private TextView status;

        public ContactUsViewHolder(View convertView) {
            this.layout = (LinearLayout) convertView.findViewById(R.id.llAdapter);
            this.department = (TextView) convertView.findViewById(R.id.txtDepartment);
            this.title = (TextView) convertView.findViewById(R.id.txtTitle);
            this.date = (TextView) convertView.findViewById(R.id.txtDate);
            this.status = (TextView) convertView.findViewById(R.id.txtStatus);
        }

        public void bind(ArrayAdapter<TicketMessage> adapter, TicketMessage ticketMessage, int position) {
            // Position parity picks the stripe: positions 0, 2 and 4 get gray_light, and 1, 3 and
            // 5 get white_dark.
            if (position % 2 == 0) {
                layout.setBackgroundColor(AppUtils.getColor(R.color.gray_light));
            } else {
                layout.setBackgroundColor(AppUtils.getColor(R.color.white_dark));
            }
            // Text sizes are reapplied on every bind, at 14dip for each of the four text fields.
            this.department.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            // department equal to 1 picks the support department label. Every other value,
            // including 0, picks the money label.
            this.department.setText((ticketMessage.department==1)?
                    AppUtils.getString(R.string.conus_department_support):AppUtils.getString(R.string.conus_department_money));
            this.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            this.title.setText(ticketMessage.subject);
            this.date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            this.date.setText(ticketMessage.date);
            this.status.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            // status codes 0, 1, 2, 3 and 5 each have a label and color. Code 4 and any other value
            // fall back to the gray code-0 label.
            switch (ticketMessage.status) {
                case 0:
                    // The label comes from the application context's getText, which returns a
                    // CharSequence, so any styling in the string resource is kept.
                    status.setText(ApplicationLoader.applicationContext.getText(R.string.conus_status0));
                    status.setTextColor(ApplicationLoader.applicationContext.getResources().getColor(R.color.gray_dark));
                    break;
                case 1:
                    status.setText(ApplicationLoader.applicationContext.getText(R.string.conus_status1));
                    status.setTextColor(ApplicationLoader.applicationContext.getResources().getColor(R.color.orange_pressed));
                    break;
                case 2:
                    status.setText(ApplicationLoader.applicationContext.getText(R.string.conus_status2));
                    status.setTextColor(ApplicationLoader.applicationContext.getResources().getColor(R.color.green_dark));
                    break;
                case 3:
                    status.setText(ApplicationLoader.applicationContext.getText(R.string.conus_status3));
                    status.setTextColor(ApplicationLoader.applicationContext.getResources().getColor(R.color.vidolet_pressed));
                    break;
                case 5:
                    status.setText(ApplicationLoader.applicationContext.getText(R.string.conus_status5));
                    status.setTextColor(ApplicationLoader.applicationContext.getResources().getColor(R.color.red_normal));
                    break;
                default:
                    status.setText(ApplicationLoader.applicationContext.getText(R.string.conus_status0));
                    status.setTextColor(ApplicationLoader.applicationContext.getResources().getColor(R.color.gray_dark));
            }
        }

    }
}
