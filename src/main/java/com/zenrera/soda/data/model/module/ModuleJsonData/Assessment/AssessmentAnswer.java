package com.zenrera.soda.data.model.module.ModuleJsonData.Assessment;

/**
 * An answer's text and the score it adds.
 */
public class AssessmentAnswer {
    public String value;
    /**
     * Summed into the total score that the result ranges are checked against.
     */
    public float score;
}
