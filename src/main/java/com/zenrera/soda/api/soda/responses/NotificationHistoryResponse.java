package com.zenrera.soda.api.soda.responses;

import com.zenrera.soda.data.model.notifications.Notification;

import java.util.List;

/**
 * Response from a Push History API call to Soda
 */
public class NotificationHistoryResponse extends BaseResponse {
    /**
     * Null, not an empty list, when the body has no push_history array.
     */
    public List<Notification> push_history;
}
