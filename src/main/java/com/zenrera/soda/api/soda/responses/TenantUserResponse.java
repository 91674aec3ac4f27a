package com.zenrera.soda.api.soda.responses;

/**
 * Response from a Tenant User API call to Soda; only success is read.
 */
public class TenantUserResponse extends BaseResponse {
}
