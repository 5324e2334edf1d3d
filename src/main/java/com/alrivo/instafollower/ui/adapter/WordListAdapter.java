/*
 * Shows a fixed array of strings in rows inflated from adapter_history. getView and
 * getDropDownView both delegate to createView, which builds each row's text from the array.
 * getCount and getItem read the same words field, so the count and the contents follow that array.
 */
package com.alrivo.instafollower.ui.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alrivo.instafollower.R;

public class WordListAdapter extends ArrayAdapter<String> {
    /**
     * Holds the same array that is passed to super; getCount, getItem, getWord and createView all
     * read this field.
     */
    private String[] words;
    private LayoutInflater inflater;

    public WordListAdapter(Activity context, String[] words) {
        super(context, R.layout.adapter_history, words);
        try {
            this.words = words;
            // The inflater is obtained from the activity passed in, through its layout inflater
            // system service.
            inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {
        }
    }

    // Always inflates a fresh row; returns null if inflation fails
    public View createView(int position, View convertView, ViewGroup parent) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.adapter_history, parent, false);

            TextView txt = (TextView) view.findViewById(R.id.txtWord);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            // position indexes words directly, so it must lie in 0 to words.length - 1.
            txt.setText(words[position]);

        } catch (Exception e) {
            view = null;
        }

        return view;
    }

    public String getWord(int position) {
        return words[position];
    }

    @Override
    public int getCount() {
        return words.length;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v = null;
        try {
            // The drop-down list uses the same row layout and text as the main view.
            v = createView(position, convertView, parent);
        } catch (Exception e) {
        }
        return v;
    }

    @Override
    public String getItem(int position) {
        return getWord(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        try {
            v = createView(position, convertView, parent);
        } catch (Exception e) {
        }
        return v;
    }
}
