/*
 * Supplies spinner rows that show StringHolder values, using one row builder for both the closed
 * view and the dropdown list. createView inflates a new adapter_spinner row on every call and
 * ignores the reused view. It sets the row text to the item's getValue at 15 dp. Any failure
 * yields a null view instead of an exception.
 */
package com.alrivo.instafollower.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.model.StringHolder;

import java.util.ArrayList;

public class SpinnerAdapter extends ArrayAdapter {

    private Activity activity;
    /**
     * The same list handed to ArrayAdapter; createView reads its items directly by position.
     */
    private ArrayList items;

    private LayoutInflater inflater;
    private StringHolder currentItem = null;


    public SpinnerAdapter(Activity activity, int textViewResourceId, ArrayList objects) {
        super(activity, textViewResourceId, objects);
        // If the inflater lookup fails, the exception is swallowed and inflater stays null, so
        // every later createView call returns null.
        try {

            this.activity = activity;
            this.items = objects;
            inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {
        }
    }

    /**
     * Builds a fresh row each time; the view argument is never used, so nothing is recycled.
     */
    public View createView(int position, View view, ViewGroup parent) {
        View row;

        try {
            row = inflater.inflate(R.layout.adapter_spinner, parent, false);

            currentItem = null;
            currentItem = (StringHolder) items.get(position);

            TextView wordText = (TextView) row.findViewById(R.id.txtSpinnerWord);
            wordText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            wordText.setText(currentItem.getValue());
        } catch (Exception e) {
            // Any failure, such as a bad position or a non-StringHolder item, makes the method
            // return null.
            row = null;
        }

        return row;

    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        View item = null;
        try {
            item = createView(position, view, parent);
        } catch (Exception e) {
        }

        return item;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View item = null;
        try {
            item = createView(position, view, parent);
        } catch (Exception e) {
        }
        return item;
    }

}
