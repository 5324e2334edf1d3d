/*
 * Builds question lists where each entry is an id, text taken from string resources, and a points
 * value. buildQuestions gives six fixed main questions followed by a catch-all entry;
 * buildQuestionsFor gives the numbered sub-questions of one main question, also followed by that
 * catch-all. The catch-all has id 0 and 0 points in both lists, which sets it apart from every
 * real question.
 */
package com.alrivo.instafollower.model;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.core.ApplicationLoader;

import java.util.ArrayList;

/**
 * Model class for a question item.
 */
public class QuestionItem {

    public int id;
    public String text;
    public int points;

    public QuestionItem(int id, String text, int points) {
        this.id = id;
        this.text = text;
        this.points = points;
    }

    /**
     * Ids 1 to 6 match the main_question_N resource suffix, and points range from 4 to 6.
     */
    public static ArrayList buildQuestions() {
        ArrayList questions = new ArrayList();
        questions.add(new QuestionItem(1, AppUtils.getString(R.string.main_question_1), 4));
        questions.add(new QuestionItem(2, AppUtils.getString(R.string.main_question_2), 6));
        questions.add(new QuestionItem(3, AppUtils.getString(R.string.main_question_3), 4));
        questions.add(new QuestionItem(4, AppUtils.getString(R.string.main_question_4), 5));
        questions.add(new QuestionItem(5, AppUtils.getString(R.string.main_question_5), 5));
        questions.add(new QuestionItem(6, AppUtils.getString(R.string.main_question_6), 4));
        questions.add(new QuestionItem(0, AppUtils.getString(R.string.other_questions), 0));
        return questions;
    }

    /**
     * Resources are found by name at runtime, so count must match the existing
     * main_question_<questionId>_<j> strings. For questionId 2 and count 3 it reads
     * main_question_2_1 to main_question_2_3 and returns ids 1, 2, 3, then 0. A count of 0 returns
     * only the catch-all.
     */
    public static ArrayList buildQuestionsFor(int questionId, int count) {
        ArrayList questions = new ArrayList();
        String packageName = AppUtils.getPackageName();
        for (int j = 1; j <= count; j++) {
            // sub-questions are looked up by resource name, e.g. main_question_2_3
            int stringId = ApplicationLoader.applicationContext.getResources().getIdentifier("main_question_" + questionId + "_" + j, "string", packageName);
            questions.add(new QuestionItem(j, AppUtils.getString(stringId), 0));
        }
        questions.add(new QuestionItem(0, AppUtils.getString(R.string.other_questions), 0));
        return questions;
    }
}
