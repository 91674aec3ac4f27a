package com.zenrera.soda.views;

import com.zenrera.soda.data.model.notifications.Notification;

/**
 * Callback the activity hosting NotificationHistoryFragment implements to open the content a past
 * notification points to.
 */
public interface OnNotificationHistoryFragmentEventListener {

    /**
     * Receives the notification tapped in the history list.
     */
    void onNotificationSelected(Notification notification);
}
