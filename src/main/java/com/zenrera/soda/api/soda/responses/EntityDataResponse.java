package com.zenrera.soda.api.soda.responses;

import com.zenrera.soda.data.model.entity.EntityData;

/**
 * Response from an Entity Data API call to Soda
 */
public class EntityDataResponse extends BaseResponse {
    /**
     * True when entity_data replaces everything stored; false when it only carries the changes.
     */
    public boolean full_data;
    /**
     * Apply as a replacement or as a delta, according to full_data.
     */
    public EntityData entity_data;
}
