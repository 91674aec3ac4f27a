/*
 * A Realm-stored pointer from a location link to a database, module and optional record, with a
 * locked message and an access type read from "access_type".
 */
package com.zenrera.soda.data.model.locationlinks;

import android.text.TextUtils;

import com.zenrera.soda.utils.GeneralUtils;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class LocationLinkModuleLink extends RealmObject {
  public static enum AccessType {
    NONE,
    NORMAL,
    LOCKED,
    HIDDEN
  }
  public String database_name;
  public String module_id;
  public String record_id;
  public String locked_message;
  @SerializedName("access_type")
  public String accessTypeRaw;

  /**
   * Matching is case-insensitive. Null, empty or unknown text becomes NONE; e.g. "locked" gives
   * LOCKED and "readonly" gives NONE.
   */
  public AccessType getAccessType() {
    //Convert access_type to enum
    if (TextUtils.isEmpty(accessTypeRaw)) {
      return AccessType.NONE;
    } else {
      try {
        return AccessType.valueOf(accessTypeRaw.toUpperCase());
      } catch (Exception e) {
        return AccessType.NONE;
      }
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof LocationLinkModuleLink) {
      LocationLinkModuleLink other = (LocationLinkModuleLink) obj;

      if (!GeneralUtils.isStringEqual(other.database_name,database_name,true,true)) return false;
      if (!GeneralUtils.isStringEqual(other.module_id,module_id,true,true)) return false;
      if (!GeneralUtils.isStringEqual(other.record_id,record_id,true,true)) return false;
      if (!GeneralUtils.isStringEqual(other.locked_message,locked_message,true,true)) return false;
      if (!GeneralUtils.isStringEqual(other.accessTypeRaw,accessTypeRaw,true,true)) return false;

      return true;
    }
    return false;
  }

  /**
   * Called from LocationLink.cascadeDeleteFromRealm.
   */
  public void cascadeDeleteFromRealm() {
    //No sub objects, so just delete itself
    this.deleteFromRealm();
  }

  public String realmGet$locked_message() {
    return locked_message;
  }
}
