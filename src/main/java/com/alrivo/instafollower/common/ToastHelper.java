package com.alrivo.instafollower.common;

import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.core.ApplicationLoader;

/**
 * Toasts: positive messages on green, errors on red. Duration Toast.LENGTH_LONG (1) shows long,
 * any other value short.
 */
public class ToastHelper {

    /**
     * Resolves resId to its text and shows it exactly as showToast does.
     */
    public static void showToastResource(int resId, int duration, boolean positive) {
        showToast(AppUtils.getString(resId), duration, positive);
    }

    /**
     * This coloured TextView replaces the toast's default look.
     */
    public static void showToast(String text, int duration, boolean positive) {
        TextView view = new TextView(ApplicationLoader.applicationContext);
        view.setText(text);
        view.setTextColor(AppUtils.getColor(R.color.white));
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(AppUtils.getColor(positive ? R.color.toast_positive : R.color.toast_error));
        int padding = AppUtils.dpToPx(12);
        view.setPadding(padding, padding, padding, padding);
        Toast toast = Toast.makeText(ApplicationLoader.applicationContext, text,
                duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }
}
