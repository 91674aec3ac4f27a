package com.zenrera.soda.data.model.module.ModuleJsonData.Assessment;

/**
 * A result text (HTML) shown when the total score lies within [min_score, max_score]; a missing
 * bound leaves that side open.
 */
public class AssessmentResultValue {
    public String value;
    public Float min_score;
    public Float max_score;

    /**
     * Nothing is a result while no question has been answered.
     */
    public boolean isValid(float score, int questionsAnswered) {
        if (questionsAnswered == 0) {
            return false;
        }
        // Both bounds are inclusive. With min 5 and max 10, the scores 5 and 10 match and 4.9 does
        // not.
        if (min_score != null && score < min_score) {
            return false;
        }
        return max_score == null || score <= max_score;
    }
}
