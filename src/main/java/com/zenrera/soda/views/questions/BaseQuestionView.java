/*
 * Base for question widgets: it inflates a given layout into itself and fills the prompt from the
 * question, plus the description when it has text. Subclasses report answers through getValues.
 */
package com.zenrera.soda.views.questions;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.questions.Question;

import java.util.List;

public abstract class BaseQuestionView extends LinearLayout {
    private TextView mPromptTextView;
    private TextView mDescriptionTextView;

    protected Question mQuestion;

    public BaseQuestionView(Context context, Question question, int layoutId) {
        super(context);

        mQuestion = question;

        // Inflates with this view as root, so the layout's children become children of this
        // LinearLayout and the findViewById calls below can reach them.
        inflate(getContext(), layoutId, this);

        mPromptTextView = ((TextView) findViewById(R.id.prompt));
        if (mPromptTextView != null) {
            mPromptTextView.setVisibility(VISIBLE);
            mPromptTextView.setText(mQuestion.prompt);
        }

        mDescriptionTextView = ((TextView) findViewById(R.id.description));
        // When the question has no description text, the description view is left as the layout
        // defines it.
        if (mDescriptionTextView != null && !TextUtils.isEmpty(mQuestion.description)) {
            mDescriptionTextView.setVisibility(VISIBLE);
            mDescriptionTextView.setText(mQuestion.description);
        }
    }

    public abstract List<String> getValues();

    public Question getQuestion() {
        return mQuestion;
    }
}
