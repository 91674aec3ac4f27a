package com.zenrera.soda.api.soda.responses;

import com.zenrera.soda.data.model.module.ModuleField;

/**
 * Response from a Dynamic Data API call to Soda: the queried field with its current values.
 */
public class DynamicDataResponse extends BaseResponse {
    /**
     * Stays null when the body has no field object; check success first.
     */
    public ModuleField field;
}
