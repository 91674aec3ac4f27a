package com.zenrera.soda.data.model.module.ModuleJsonData.Assessment;

import java.util.List;

/**
 * A question, its possible answers and the answer the user picked (null until one is picked).
 */
public class AssessmentQuestion {
    public AssessmentText question;
    /**
     * Null or empty when the group's shared answers apply instead.
     */
    public List<AssessmentAnswer> answers;
    public AssessmentAnswer selectedAnswer;

    public AssessmentAnswer getSelectedAnswer() {
        return selectedAnswer;
    }
}
