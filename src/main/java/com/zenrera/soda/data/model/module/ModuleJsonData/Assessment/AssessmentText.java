package com.zenrera.soda.data.model.module.ModuleJsonData.Assessment;

/**
 * A piece of assessment text (plain or HTML, by the name of the field that holds it).
 */
public class AssessmentText {
    /**
     * Null when the JSON gives the object without a value.
     */
    public String value;
}
