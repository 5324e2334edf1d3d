package com.alrivo.instafollower.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.callback.LoginCallback;

import java.util.ArrayList;

/**
 * A help tour: each step dims the screen and shows its title and text next to its view; a tap
 * goes to the next step. The callback's onSuccess is called when the last step is closed.
 * Callers decide, through their Help* preference, that a tour is shown once.
 */
public class ShowcaseTour {

    private final Context context;
    private final Activity activity;
    private final LoginCallback callback;
    /**
     * Each step is {viewId, titleRes, textRes, styleRes}.
     */
    private final ArrayList<int[]> steps = new ArrayList<>();
    private FrameLayout overlay;
    /**
     * -1 before start; the first next() moves it to step 0.
     */
    private int current = -1;

    public ShowcaseTour(Context context, Activity activity, LoginCallback callback) {
        this.context = context;
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * The last two arguments are not stored.
     */
    public void addStep(int viewId, int titleRes, int textRes, int styleRes, int unused1, int unused2) {
        steps.add(new int[]{viewId, titleRes, textRes, styleRes});
    }

    /**
     * The overlay covers the whole decor view and is clickable. It takes every tap, so the screen
     * below cannot be used until the tour ends.
     */
    public void start() {
        overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(AppUtils.getColor(R.color.showcase_dim));
        overlay.setClickable(true);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(overlay,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Shows step 0 at once. With no steps added, it removes the overlay and calls onSuccess
        // straight away.
        next();
    }

    private void next() {
        // Drops the previous step's box before the next one is added.
        overlay.removeAllViews();
        current++;
        // Past the last step, the overlay leaves the window and the callback, if set, gets
        // onSuccess(null).
        if (current >= steps.size()) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
            if (callback != null)
                callback.onSuccess(null);
            return;
        }
        int[] step = steps.get(current);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        int padding = AppUtils.dpToPx(16);
        box.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(context);
        title.setTextAppearance(context, step[3]);
        title.setTypeface(null, Typeface.BOLD);
        title.setText(step[1]);
        TextView text = new TextView(context);
        text.setTextAppearance(context, step[3]);
        text.setText(step[2]);
        box.addView(title);
        box.addView(text);

        // The text goes below the view when the view is in the upper half, else above it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View target = activity.findViewById(step[0]);
        // Height 0 means the root has not been laid out yet. In that case, as with a missing view,
        // the box is centred.
        int height = overlay.getRootView().getHeight();
        if (target == null || height == 0) {
            params.gravity = Gravity.CENTER_VERTICAL;
        } else {
            int[] location = new int[2];
            target.getLocationInWindow(location);
            // Compares the view's vertical centre with the screen's middle. E.g. a view at y 300
            // and 100 high on a 1920 screen: 350 < 960, so the box starts at top margin 400.
            if (location[1] + target.getHeight() / 2 < height / 2) {
                params.gravity = Gravity.TOP;
                params.topMargin = location[1] + target.getHeight();
            } else {
                params.gravity = Gravity.BOTTOM;
                // Puts the box's lower edge at the view's top: a view at y 1500 on a 1920 screen
                // gives margin 420.
                params.bottomMargin = height - location[1];
            }
        }
        overlay.addView(box, params);
    }
}
