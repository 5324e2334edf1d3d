/*
 * Shows seventeen questions whose answers open and close when the question is tapped, under a
 * custom action bar. onCreate loads the layout, builds the bar, then binds one click listener per
 * question. The listeners share no state. Each one reads its answer's current visibility on every
 * tap instead of keeping its own flag.
 */
package com.alrivo.instafollower.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.SessionManager;

public class ActivityQuestions extends ActivityEnhanced {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_questions);
        setupActionBar();

        ((TextView) findViewById(R.id.txtCommonQuizDesc)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        String packageName = AppUtils.getPackageName();
        // Tapping a question toggles the visibility of its answer
        for (int i = 1; i <= 17; i++) {
            // Ids are looked up by name, so the layout must define txtQ1 to txtQ17 and txtA1 to
            // txtA17; getIdentifier gives 0 for a name it cannot find. Each pass captures its own
            // answerId, so every listener toggles only its matching answer.
            final int questionId = getResources().getIdentifier("txtQ" + i, "id", packageName);
            final int answerId = getResources().getIdentifier("txtA" + i, "id", packageName);

            findViewById(questionId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (findViewById(answerId).getVisibility() == View.VISIBLE) {
                        findViewById(answerId).setVisibility(View.GONE);
                    } else {
                        findViewById(answerId).setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private void setupActionBar() {
        // Any exception while building the bar is swallowed, including a null from getActionBar
        // when the theme has no action bar, and the screen stays usable with whatever bar was
        // left.
        try {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.bg_header));

            View customView = getLayoutInflater().inflate(R.layout.include_actionbar, null);

            TextView tv = (TextView) customView.findViewById(R.id.txtUserCoins);
            tv.setText("" + SessionManager.getCounter());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

            tv = (TextView) customView.findViewById(R.id.txtActionBarTitle);
            tv.setText(R.string.menu_common_quize);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            ImageView iv = (ImageView) customView.findViewById(R.id.imgActionbarIcon);
            iv.setImageResource(R.drawable.ic_menu_questions_white);

            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            actionBar.setCustomView(customView, layout);
        } catch (NullPointerException ignored) {
        } catch (Exception ignored) {
        }
    }

}
