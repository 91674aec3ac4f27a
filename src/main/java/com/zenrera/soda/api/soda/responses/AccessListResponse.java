package com.zenrera.soda.api.soda.responses;

import com.zenrera.soda.data.model.access.AccessListItem;

import java.util.List;

/**
 * Response from an Access List API call to Soda: one item per signed-in user and access module.
 */
public class AccessListResponse extends BaseResponse {
    /**
     * Each item carries one profile's user id, access module, database and shown sign-in name.
     */
    public List<AccessListItem> items;
}
