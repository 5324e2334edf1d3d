/*
 * Lists QuestionItem entries as single text rows. getView reuses adapter_support rows through a
 * SupportHolder stored in the view's tag, and bind writes the question text at 15 dp.
 */
package com.alrivo.instafollower.ui.adapter;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.QuestionItem;

import java.util.ArrayList;

public class SupportAdapter extends ArrayAdapter {

    public SupportAdapter(ArrayList questions) {
        super(ApplicationLoader.applicationContext, R.layout.adapter_support, questions);
    }


    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Every list item must be a QuestionItem, or this cast throws.
        QuestionItem item = (QuestionItem) getItem(position);
        SupportHolder holder;
        // A new row and holder are made only when there is no view to reuse; otherwise the holder
        // comes back from the tag.
        if (view == null) {
            view = ApplicationLoader.layoutInflater.inflate(R.layout.adapter_support, viewGroup, false);
            holder = new SupportHolder(view);
            view.setTag(holder);
        } else {
            holder = (SupportHolder) view.getTag();
        }
        holder.bind(this, item, position);

        return view;
    }


    private static class SupportHolder {

        private TextView titleText;

        public SupportHolder(View view) {

            this.titleText = (TextView) view.findViewById(R.id.txtTitle);
        }

        public void bind(ArrayAdapter adapter, QuestionItem question, int position) {

            this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            // Concatenating with an empty string turns a null text into the string null instead of
            // throwing.
            this.titleText.setText(question.text + "");

        }
    }
}
