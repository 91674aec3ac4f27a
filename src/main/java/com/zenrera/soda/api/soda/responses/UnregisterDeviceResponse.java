package com.zenrera.soda.api.soda.responses;

/**
 * Response from an Unregister Device API call to Soda
 */
public class UnregisterDeviceResponse extends BaseResponse {
}
