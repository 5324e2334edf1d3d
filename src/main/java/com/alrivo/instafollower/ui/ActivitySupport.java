/*
 * A two-level help picker. Tapping the main-question pane opens a dialog of top-level questions.
 * Picking one with a positive id opens a second dialog of its sub-questions, and picking a
 * sub-question with a positive id shows an answer string found by a resource name built from both
 * ids. A non-positive id at either level shows the contact-us pane. selectedQuestion holds the
 * last main pick, so tapping the sub-question pane reopens the same sub-question list.
 */
package com.alrivo.instafollower.ui;

import android.app.ActionBar;
import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.QuestionItem;
import com.alrivo.instafollower.ui.adapter.SupportAdapter;

import java.util.ArrayList;

public class ActivitySupport extends ActivityEnhanced {
    private LinearLayout mainQuestionLayout;
    private TextView mainQuestionText;

    private LinearLayout subQuestionLayout;
    private TextView subQuestionText;

    private LinearLayout answerLayout;
    private TextView answerText;

    private LinearLayout contactUsLayout;

    /**
     * Set on every main-question pick, including picks with a non-positive id. The sub-question
     * pane's click handler reads it, so it must be assigned before that pane is tapped.
     */
    private QuestionItem selectedQuestion;

    /**
     * Builds a fresh cancelable dialog and question list on each call. The pick updates the
     * activity's panes before the dialog is dismissed.
     */
    private void showMainQuestions() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_support);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        // The dialog is the display width minus 40 raw pixels, 20 on each side. For example, a
        // 1080-pixel-wide screen gives a 1040-pixel dialog.
        dialog.getWindow().setLayout(display.getWidth() - 2 * 20, LinearLayout.LayoutParams.WRAP_CONTENT);

        ((TextView) dialog.findViewById(R.id.txtTitle)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        final ArrayList<QuestionItem> questions = QuestionItem.buildQuestions();
        ListView listView = (ListView) dialog.findViewById(R.id.lvList);
        ArrayAdapter adapter = new SupportAdapter(questions);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedQuestion = questions.get(position);
                mainQuestionText.setText(questions.get(position).text);
                // A positive id clears the earlier sub-question, answer and contact-us panes and
                // opens its sub-question list. Otherwise the sub-question and answer panes are
                // hidden and contact-us is shown.
                if (questions.get(position).id > 0) {
                    subQuestionText.setText(R.string.misc_pick_question);
                    answerLayout.setVisibility(View.GONE);
                    contactUsLayout.setVisibility(View.GONE);
                    showSubQuestions(questions.get(position).id, questions.get(position).points);
                } else {
                    subQuestionLayout.setVisibility(View.GONE);
                    answerLayout.setVisibility(View.GONE);
                    contactUsLayout.setVisibility(View.VISIBLE);
                }
                dialog.dismiss();
            }
        });
        // Called once the adapter is attached, so the list draws the freshly built questions.
        adapter.notifyDataSetChanged();

        dialog.show();
    }


    /**
     * Shows the sub-questions for one main question. The dialog title comes from a string resource
     * looked up by the name "main_question_" plus mainId. For example, mainId 3 looks up
     * "main_question_3".
     */
    private void showSubQuestions(final int mainId, final int points) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_support);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        dialog.getWindow().setLayout(display.getWidth() - 2 * 20, LinearLayout.LayoutParams.WRAP_CONTENT);
        ((TextView) dialog.findViewById(R.id.txtTitle)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // getIdentifier returns 0 when no resource with that name exists.
        int resId = ApplicationLoader.applicationContext.getResources().getIdentifier("main_question_" + mainId, "string", AppUtils.getPackageName());
        ((TextView) dialog.findViewById(R.id.txtTitle)).setText(AppUtils.getString(resId));
        final ArrayList<QuestionItem> questions = QuestionItem.buildQuestionsFor(mainId, points);
        ListView listView = (ListView) dialog.findViewById(R.id.lvList);
        ArrayAdapter adapter = new SupportAdapter(questions);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                subQuestionText.setText(questions.get(position).text);
                if (questions.get(position).id > 0) {
                    // The answer resource name joins the main id, the sub id and a fixed "_1". For
                    // example, mainId 3 with sub id 2 gives "main_question_3_2_1".
                    int resAnsId = ApplicationLoader.applicationContext.getResources().getIdentifier("main_question_" + mainId + "_" + questions.get(position).id + "_1", "string", AppUtils.getPackageName());
                    answerText.setText(AppUtils.getString(resAnsId));
                    answerLayout.setVisibility(View.VISIBLE);
                    contactUsLayout.setVisibility(View.GONE);
                } else {
                    answerLayout.setVisibility(View.GONE);
                    contactUsLayout.setVisibility(View.VISIBLE);
                }
                dialog.dismiss();
            }
        });
        adapter.notifyDataSetChanged();
        // The sub-question pane is made visible before the dialog opens, so it stays visible even
        // if the dialog is cancelled without a pick.
        subQuestionLayout.setVisibility(View.VISIBLE);
        dialog.show();
    }


    /**
     * Inflates the shared action-bar layout with this screen's title, icon and cached coin count.
     * Any exception is swallowed, leaving the default action bar.
     */
    private void setupActionBar() {
        try {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.bg_header));

            View mCustomView = getLayoutInflater().inflate(R.layout.include_actionbar, null);

            TextView userCoins = (TextView) mCustomView.findViewById(R.id.txtUserCoins);
            userCoins.setText(SessionManager.getCounter() + "");
            userCoins.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

            TextView titleTxtView = (TextView) mCustomView.findViewById(R.id.txtActionBarTitle);
            titleTxtView.setText(R.string.menu_support);
            titleTxtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            ImageView iconImageView = (ImageView) mCustomView.findViewById(R.id.imgActionbarIcon);
            iconImageView.setImageResource(R.drawable.ic_menu_support_white);

            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            actionBar.setCustomView(mCustomView, layoutParams);

        } catch (NullPointerException e) {
        } catch (Exception e) {
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        setupActionBar();

        mainQuestionLayout = (LinearLayout) findViewById(R.id.llMainQuestion);
        mainQuestionText = (TextView) findViewById(R.id.txtMainQuestion);
        mainQuestionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        mainQuestionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMainQuestions();
            }
        });

        subQuestionLayout = (LinearLayout) findViewById(R.id.llSubQuestion);
        subQuestionText = (TextView) findViewById(R.id.txtSubQuestion);
        subQuestionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        subQuestionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the id and points of the last main-question pick to rebuild the same
                // sub-question list.
                showSubQuestions(selectedQuestion.id, selectedQuestion.points);
            }
        });

        answerLayout = (LinearLayout) findViewById(R.id.llAnswer);
        answerText = (TextView) findViewById(R.id.txtAnswer);
        answerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        contactUsLayout = (LinearLayout) findViewById(R.id.llContactUs);
        ((TextView) findViewById(R.id.txtContactusDesc)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        ((TextView) findViewById(R.id.txtContactus)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        findViewById(R.id.txtContactus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ActivityConus through AppUtils.startActivity with false as its last
                // argument.
                AppUtils.startActivity(ActivitySupport.this, ActivityConus.class, false);
            }
        });


    }


}
