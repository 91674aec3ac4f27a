/*
 * Represents a notification that can open a module, a menu item or a module record, built from a
 * LocationLink or from explicit values and stamped with its creation time as formatted text. The
 * time is parsed back on demand, and hasValidView asks DataManager whether the referenced targets
 * still exist.
 */
package com.zenrera.soda.data.model.notifications;

import android.content.Context;
import android.text.TextUtils;

import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.data.model.locationlinks.LocationLink;
import com.zenrera.soda.utils.DateUtils;
import com.zenrera.soda.utils.StringUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class Notification {

    public String title;
    public String message;
    public String database;
    public String module_id;
    public String record_id;
    public String date;
    public String view_title;
    public String is_menu;

    /**
     * Returns null for a null link; otherwise copies the link's title, message, database and
     * target ids, leaving view_title and is_menu null.
     */
    public static Notification newInstance(Context context, LocationLink ll) {
        return (ll != null) ? newInstance(ll.getNotificationTitle(context), ll.getNotificationMessage(context), ll.getDatabaseName(), ll.getModuleId(), ll.getRecordId(), null, null) : null;
    }

    public static Notification newInstance(String title, String message, String database, String moduleId, String recordId, String viewTitle, String isMenu) {
        Notification notification = new Notification();
        notification.title = title;
        notification.message = message;
        notification.database = database;
        notification.module_id = moduleId;
        notification.record_id = recordId;
        notification.view_title = viewTitle;
        notification.is_menu = isMenu;
        // The current time is stored as text through DateUtils.sDateTimeFormat, so getDate can
        // parse it back with the same format.
        notification.date = DateUtils.sDateTimeFormat.format(Calendar.getInstance().getTime());
        return notification;
    }

    public Date getDate() {
        Date date = null;
        try {
            // A date string the format cannot parse yields null instead of an exception.
            date = DateUtils.sDateTimeFormat.parse(this.date);
        } catch (ParseException e) { }
        return date;
    }

    public Date getLocalDate() {
        return DateUtils.convertUTCToLocalDate(getDate());

    }

    public boolean isMenu() {
        return StringUtils.booleanValue(is_menu);
    }

    public boolean hasView() {
        return !TextUtils.isEmpty(this.module_id);
    }

    /**
     * Needs both module_id and database; a menu notification then needs only its menu item, while
     * any other needs the module and, when record_id is set, that record too.
     */
    public boolean hasValidView() {
        return !TextUtils.isEmpty(this.module_id) && !TextUtils.isEmpty(this.database) &&
                (isMenu() ? (DataManager.getInstance().getMenuItem(this.database, this.module_id) != null) : ((DataManager.getInstance().getModule(this.database, this.module_id) != null) && (TextUtils.isEmpty(this.record_id) || DataManager.getInstance().getModuleRecord(this.record_id) != null)));
    }
}
