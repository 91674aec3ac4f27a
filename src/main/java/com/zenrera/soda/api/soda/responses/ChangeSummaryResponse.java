package com.zenrera.soda.api.soda.responses;

/**
 * Response from a Change Summary API call to Soda
 */
public class ChangeSummaryResponse extends BaseResponse {
    /**
     * Number of changes since the last-modified markers that were sent; 0 means nothing changed.
     */
    public int change_count;
    /**
     * Stays null when the body has no message, so guard before showing it.
     */
    public String message; // Text for the change notification
}
