package com.zenrera.soda.data.model.module.ModuleJsonData.Assessment;

import java.util.List;

/**
 * What the results page shows: a summary, whether to show the score, and the result texts for
 * score ranges.
 */
public class AssessmentResults {
    public AssessmentText summary;
    public AssessmentText summary_html;
    public boolean show_score;
    /**
     * Each value's isValid decides on its own whether the score fits it.
     */
    public List<AssessmentResultValue> values;
}
