package com.zenrera.soda.views.assessment;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.module.ModuleJsonData.Assessment.AssessmentAnswer;
import com.zenrera.soda.data.model.module.ModuleJsonData.Assessment.AssessmentQuestion;

/**
 * One question row of the assessment list: the question text and, once the user picked one, the
 * chosen answer below it. Tapping the row (the listener is set by the list) opens the answer
 * choices for getQuestion(); the list is rebound after a choice so the row shows the new answer.
 */
public class AssessmentQuestionView extends LinearLayout {

    private TextView mQuestionView;
    private TextView mAnswerView;
    private AssessmentQuestion mQuestion;

    public AssessmentQuestionView(Context context) {
        super(context);
        initializeViews(context);
    }

    /**
     * The padding is given in dp and cast to pixels, truncating. For example, density 2.0 gives 32
     * px at the sides and 24 px at the top and bottom.
     */
    private void initializeViews(Context context) {
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        int horizontalPadding = (int) (16 * density);
        int verticalPadding = (int) (12 * density);
        setPaddingRelative(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        mQuestionView = new TextView(context);
        mQuestionView.setTextColor(ContextCompat.getColor(context, R.color.contentTextColor));
        addView(mQuestionView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mAnswerView = new TextView(context);
        mAnswerView.setTextColor(ContextCompat.getColor(context, R.color.brandColor));
        addView(mAnswerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Call this again whenever the row is rebound. Both branches set the answer view, so a row
     * showing a new question never keeps the previous answer.
     */
    public void configure(AssessmentQuestion question) {
        mQuestion = question;

        mQuestionView.setText(question.question.value);

        AssessmentAnswer selectedAnswer = question.getSelectedAnswer();
        if (selectedAnswer != null) {
            mAnswerView.setText(selectedAnswer.value);
            mAnswerView.setVisibility(VISIBLE);
        } else {
            // Text is cleared as well as hidden, so nothing stale shows if the row is made visible
            // later.
            mAnswerView.setText(null);
            mAnswerView.setVisibility(GONE);
        }
    }

    /**
     * This is null until configure has run.
     */
    public AssessmentQuestion getQuestion() {
        return mQuestion;
    }
}
