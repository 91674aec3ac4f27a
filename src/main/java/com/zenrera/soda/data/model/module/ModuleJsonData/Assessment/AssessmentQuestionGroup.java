package com.zenrera.soda.data.model.module.ModuleJsonData.Assessment;

import java.util.List;

/**
 * A group of questions with its overview; answers are used by the questions that have none.
 */
public class AssessmentQuestionGroup {
    public AssessmentText overview;
    /**
     * HTML form of the overview. Either overview field may be null.
     */
    public AssessmentText overview_html;
    public List<AssessmentQuestion> questions;
    public List<AssessmentAnswer> answers;
}
