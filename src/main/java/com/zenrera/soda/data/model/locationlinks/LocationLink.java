/*
 * A Realm-stored link between a geofence or beacon monitoring setup and the database, module and
 * record named in its module link, with an optional notification and an optional time window. The
 * raw monitoring type string is converted to an enum on demand and drives both the settings
 * validity check and the beacon distance test. Notification text comes from filling a title or
 * message template, or a string-resource default, with the linked IDs through
 * GeneralUtils.stringWithReplacements. cascadeDeleteFromRealm removes the child objects before the
 * link itself.
 */
package com.zenrera.soda.data.model.locationlinks;

import android.content.Context;
import android.text.TextUtils;

import com.zenrera.soda.R;
import com.zenrera.soda.utils.GeneralUtils;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.android.ISO8601Utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;

import timber.log.Timber;

public class LocationLink extends RealmObject {
  @PrimaryKey
  public String id;
  public String name;
  public static enum MonitoringType {
    UNKNOWN,
    GEOFENCE,
    BEACON
  }
  /**
   * Stored as the raw string, so any value from JSON persists even when it matches no enum
   * constant; getMonitoringType converts it on every call.
   */
  @SerializedName("monitoring_type")
  public String monitoringTypeRaw;
  /**
   * Matching is case-insensitive: "beacon" gives BEACON. Null, empty or unmatched text such as
   * "wifi" gives UNKNOWN instead of throwing.
   */
  public MonitoringType getMonitoringType() {
    //Convert monitoring_type to enum
    if (TextUtils.isEmpty(monitoringTypeRaw)) {
      return MonitoringType.UNKNOWN;
    } else {
      try {
        return MonitoringType.valueOf(monitoringTypeRaw.toUpperCase());
      } catch (Exception e) {
        return MonitoringType.UNKNOWN;
      }
    }
  }
  public LocationLinkMonitoringSettings monitoring_settings;
  public LocationLinkModuleLink module_link;
  public LocationLinkNotification notification;
  public String start_datetime;
  public String end_datetime;
  public boolean active;
  public boolean latchOnAccess;


  /**
   * When Gson builds the object through this constructor, these defaults stay in place if the JSON
   * omits the keys.
   */
  public LocationLink() {
    this.active = true;
    this.latchOnAccess = false;
  }

  /**
   * Without monitoring settings the link is never valid. Otherwise the settings judge validity
   * against the converted type, so an UNKNOWN type is passed on rather than rejected here.
   */
  public boolean isValidLink() {
    //Verifies that the monitoringSettings are valid
    return (monitoring_settings != null) ? monitoring_settings.isValidSettings(getMonitoringType()) : false;
  }

  public String getDatabaseName() {
    return (module_link != null) ? module_link.database_name : null;
  }

  public String getModuleId() {
    return (module_link != null) ? module_link.module_id : null;
  }

  public String getRecordId() {
    return (module_link != null) ? module_link.record_id : null;
  }


  /**
   * Returns "" when there is no notification. A missing module link passes null IDs to the
   * replacement helper, and an empty title falls back to the default title resource.
   */
  public String getNotificationTitle(Context context) {
    String title = "";
    if (notification != null) {
      String databaseName = (module_link != null) ? module_link.database_name : null;
      String moduleId = (module_link != null) ? module_link.module_id : null;
      String recordId = (module_link != null) ? module_link.record_id : null;

      String titleReplaceString = notification.title;
      if (TextUtils.isEmpty(titleReplaceString)) {
        //Need to provide default title replace string
        titleReplaceString = context.getString(R.string.location_link_entered_title_default);
      }

      title = GeneralUtils.stringWithReplacements(context, titleReplaceString, databaseName, moduleId, recordId);
    }

    return title;
  }

  /**
   * Works like the title, except that the fallback depends on the record: with no record ID it
   * picks the generic default message, and with a record ID it picks the with-record variant.
   */
  public String getNotificationMessage(Context context) {
    String message = "";
    if (notification != null) {
      String databaseName = (module_link != null) ? module_link.database_name : null;
      String moduleId = (module_link != null) ? module_link.module_id : null;
      String recordId = (module_link != null) ? module_link.record_id : null;

      String messageReplaceString = notification.message;
      if (TextUtils.isEmpty(messageReplaceString)) {
        if (TextUtils.isEmpty(recordId)) {
          messageReplaceString = context.getString(R.string.location_link_entered_message_default);
        } else {
          messageReplaceString = context.getString(R.string.location_link_entered_message_default_with_record);
        }
      }

      message = GeneralUtils.stringWithReplacements(context, messageReplaceString, databaseName, moduleId, recordId);
    }

    return message;
  }

  /**
   * True only for BEACON links whose beacon region exists and reports the distance as inside its
   * range. The chain stops at the first missing object, so geofence links always give false.
   */
  public boolean isBeaconActive(double distance) {
    return getMonitoringType() == LocationLink.MonitoringType.BEACON &&
            monitoring_settings != null &&
            monitoring_settings.beacon_region != null &&
            monitoring_settings.beacon_region.isActive(distance);
  }

  /**
   * Parses start_datetime as ISO 8601. An empty string gives null, and so does text that fails to
   * parse, after a debug log.
   */
  public Date getStartDateTime() {
    if (!TextUtils.isEmpty(start_datetime)) {
      Date date = null;
      try {
        date = ISO8601Utils.parse(start_datetime, new ParsePosition(0));
      } catch (ParseException e) {
        Timber.d(e);
      }
      return date;
    }
    return null;
  }

  public Date getEndDateTime() {
    if (!TextUtils.isEmpty(end_datetime)) {
      Date date = null;
      try {
        date = ISO8601Utils.parse(end_datetime, new ParsePosition(0));
      } catch (ParseException e) {
        Timber.d(e);
      }
      return date;
    }
    return null;
  }

  /**
   * Each bound is optional: a null start or end, whether missing or unparsable, sets no limit.
   * E.g. a start one hour ahead makes the link invalid until then, and a past end makes it invalid
   * from then on; a bound exactly equal to now still counts as valid.
   */
  public boolean isValidTimeWindow() {
    boolean valid = true;
    Date startDate = getStartDateTime();
    Date endDate = getEndDateTime();
    if (startDate != null) {
      long time = startDate.getTime();
      long now = System.currentTimeMillis();
      if (time > now) {
        valid = false;
      }
    }

    if (endDate != null) {
      long time = endDate.getTime();
      long now = System.currentTimeMillis();
      if (time < now) {
        valid = false;
      }
    }
    return valid;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof LocationLink) {
      LocationLink other = (LocationLink) obj;

      if (!GeneralUtils.isStringEqual(other.id, id, false,true)) return false;
      if (!GeneralUtils.isStringEqual(other.start_datetime, start_datetime, true,true)) return false;
      if (!GeneralUtils.isStringEqual(other.end_datetime, end_datetime, true,true)) return false;
      if (other.active != active) return false;
      if (other.latchOnAccess != latchOnAccess) return false;
      if (!GeneralUtils.isStringEqual(other.monitoringTypeRaw,this.monitoringTypeRaw,false,true)) return false;
      if (!GeneralUtils.isEqual(other.monitoring_settings, monitoring_settings, false)) return false;
      if (!GeneralUtils.isEqual(other.module_link, module_link, false)) return false;
      if (!GeneralUtils.isEqual(other.notification, notification, false)) return false;

      return true;
    }
    return false;
  }

  /**
   * Children go first because a Realm object's fields can no longer be read once it has been
   * deleted.
   */
  public void cascadeDeleteFromRealm() {
    //Delete all sub objects then delete itself
    if (this.monitoring_settings != null) {
      monitoring_settings.cascadeDeleteFromRealm();
    }

    if (this.module_link != null) {
      module_link.cascadeDeleteFromRealm();
    }

    if (this.notification != null) {
      notification.cascadeDeleteFromRealm();
    }

    this.deleteFromRealm();
  }

  public String realmGet$id() {
    return id;
  }

  public String realmGet$name() {
    return name;
  }

  public LocationLinkMonitoringSettings realmGet$monitoring_settings() {
    return monitoring_settings;
  }

  public LocationLinkModuleLink realmGet$module_link() {
    return module_link;
  }

  public LocationLinkNotification realmGet$notification() {
    return notification;
  }

  public boolean realmGet$active() {
    return active;
  }

  public boolean realmGet$latchOnAccess() {
    return latchOnAccess;
  }

  public void realmSet$id(String id) {
    this.id = id;
  }

  public void realmSet$name(String name) {
    this.name = name;
  }

  public void realmSet$monitoringTypeRaw(String monitoringTypeRaw) {
    this.monitoringTypeRaw = monitoringTypeRaw;
  }

  public void realmSet$monitoring_settings(LocationLinkMonitoringSettings monitoring_settings) {
    this.monitoring_settings = monitoring_settings;
  }

  public void realmSet$module_link(LocationLinkModuleLink module_link) {
    this.module_link = module_link;
  }

  public void realmSet$notification(LocationLinkNotification notification) {
    this.notification = notification;
  }

  public void realmSet$start_datetime(String start_datetime) {
    this.start_datetime = start_datetime;
  }

  public void realmSet$end_datetime(String end_datetime) {
    this.end_datetime = end_datetime;
  }

  public void realmSet$active(boolean active) {
    this.active = active;
  }

  public void realmSet$latchOnAccess(boolean latchOnAccess) {
    this.latchOnAccess = latchOnAccess;
  }
}
