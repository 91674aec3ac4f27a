package com.zenrera.soda.api.soda.responses;

import com.zenrera.soda.data.model.module.Module;

/**
 * Response from an External Data API call to Soda: a module built from the external source's
 * records that match the query.
 */
public class ExternalDataResponse extends BaseResponse {
    /**
     * Stays null when the body has no module object; check success first.
     */
    public Module module;
}
