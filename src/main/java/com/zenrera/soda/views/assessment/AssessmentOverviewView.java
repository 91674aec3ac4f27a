/*
 * Shows the overview of an assessment question group in one text view. HTML takes priority and
 * plain text is a fallback. Construction inflates the layout and looks up the text view before
 * configure can set it; a null group leaves the text untouched.
 */
package com.zenrera.soda.views.assessment;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.module.ModuleJsonData.Assessment.AssessmentQuestionGroup;

public class AssessmentOverviewView extends LinearLayout {

    TextView mOverviewView;
    AssessmentQuestionGroup mQuestionGroup;

    public AssessmentOverviewView(Context context) {
        super(context);
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_assessment_overview, this);

        mOverviewView = (TextView) findViewById(R.id.tv_overview);
    }

    public void configure(AssessmentQuestionGroup questionGroup) {
        mQuestionGroup = questionGroup;

        if (mQuestionGroup != null) {
            // A non-null overview_html with a null or empty value sets nothing and skips the plain
            // overview, so the previous text remains.
            if (mQuestionGroup.overview_html != null) {
                if (!TextUtils.isEmpty(mQuestionGroup.overview_html.value)) {
                    // From API 24 the two-argument fromHtml with compact mode is used, and earlier
                    // releases use the one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mOverviewView.setText(Html.fromHtml(mQuestionGroup.overview_html.value,
                                Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        mOverviewView.setText(Html.fromHtml(mQuestionGroup.overview_html.value));
                    }
                }
            } else if (mQuestionGroup.overview != null) {
                mOverviewView.setText(mQuestionGroup.overview.value);
            }
        }
    }
}
