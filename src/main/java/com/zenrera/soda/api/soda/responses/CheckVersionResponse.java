package com.zenrera.soda.api.soda.responses;

/**
 * Response from a Check Version API call to Soda
 */
public class CheckVersionResponse extends BaseResponse {
    public boolean update;           // A newer version is available
    /**
     * Only meaningful when update is true; both read false when absent.
     */
    public boolean update_mandatory; // The newer version must be installed to continue
    public String update_version;    // The newer version's name
}
