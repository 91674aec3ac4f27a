/*
 * Shows an assessment's introduction in one text view. The HTML form is rendered when that object
 * exists, and the plain text is used only when no HTML object is present. The constructor inflates
 * the layout and finds the text view, which configure needs; until configure runs, the text is
 * whatever the layout sets.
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
import com.zenrera.soda.data.model.module.ModuleJsonData.Assessment.Assessment;

public class AssessmentIntroductionView extends LinearLayout {

    TextView mIntroductionView;
    Assessment mAssessment;

    public AssessmentIntroductionView(Context context) {
        super(context);
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_assessment_introduction, this);

        mIntroductionView = (TextView) findViewById(R.id.tv_introduction);
    }

    public void configure(Assessment assessment) {
        mAssessment = assessment;

        if (mAssessment != null) {
            // When introduction_html exists but its value is null or empty, nothing is set and the
            // plain introduction is not consulted, so any earlier text stays.
            if (mAssessment.introduction_html != null) {
                if (!TextUtils.isEmpty(mAssessment.introduction_html.value)) {
                    // API 24 and later use the overload with compact mode; older releases fall
                    // back to the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mIntroductionView.setText(Html.fromHtml(mAssessment.introduction_html.value,
                                Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        mIntroductionView.setText(Html.fromHtml(mAssessment.introduction_html.value));
                    }
                }
            } else if (mAssessment.introduction != null) {
                mIntroductionView.setText(mAssessment.introduction.value);
            }
        }
    }
}
