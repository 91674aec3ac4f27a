package com.zenrera.soda.data.model.module.ModuleJsonData.Assessment;

import java.util.List;

/**
 * A self-assessment, read from a record's json_data: an introduction, groups of questions and the
 * results shown for the total score.
 */
public class Assessment {
    /**
     * A field missing from the JSON stays null, so any of these may be null.
     */
    public AssessmentText introduction;
    public AssessmentText introduction_html;
    public List<AssessmentQuestionGroup> question_groups;
    public AssessmentResults results;
}
