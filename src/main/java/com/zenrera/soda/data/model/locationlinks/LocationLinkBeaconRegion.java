/*
 * A Realm-stored beacon region identified by a UUID, major and minor numbers and a range band,
 * used to decide whether a measured beacon distance lies inside the region. The raw range string
 * maps to IMMEDIATE, NEAR or FAR, with fixed distance limits of 1, 3 and 1000.
 */
package com.zenrera.soda.data.model.locationlinks;

import android.text.TextUtils;

import com.zenrera.soda.utils.GeneralUtils;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.com_zenrera_soda_data_model_locationlinks_LocationLinkBeaconRegionRealmProxyInterface;

public class LocationLinkBeaconRegion extends RealmObject implements com_zenrera_soda_data_model_locationlinks_LocationLinkBeaconRegionRealmProxyInterface {
  public static enum Range {
    IMMEDIATE,
    NEAR,
    FAR
  }

  /**
   * Upper distance bounds used by isActive, one per Range value.
   */
  private static double IMMEDIATE_MAX = 1;

  private static double NEAR_MAX = 3;

  private static double FAR_MAX = 1000;

  public String uuid;
  public int major;
  public int minor;
  @SerializedName("range")
  public String rangeRaw;

  /**
   * Matching is case-insensitive. Null, empty or unrecognised text falls back to NEAR, so a region
   * with no range uses the limit of 3.
   */
  public Range getRange() {
    //Convert range to enum
    if (TextUtils.isEmpty(rangeRaw)) {
      return Range.NEAR;
    } else {
      try {
        return Range.valueOf(rangeRaw.toUpperCase());
      } catch (Exception e) {
        return Range.NEAR;
      }
    }
  }

  /**
   * Requires 32 hex digits grouped 8-4-4-4-12, and each hyphen is optional, so the form without
   * dashes also passes; a null uuid fails.
   */
  public boolean isValidRegion() {
    //Verifies that the beaconRegion is valid
    return uuid != null && uuid.matches("[a-fA-F0-9]{8}-?[a-fA-F0-9]{4}-?[a-fA-F0-9]{4}-?[a-fA-F0-9]{4}-?[a-fA-F0-9]{12}");
  }

  /**
   * Determines if this beacon region is active given a distance from the beacon
   */
  public boolean isActive(double beaconDistance) {
    // The test is strict less-than: with NEAR, a distance of 2.9 is active but exactly 3 is not.
    // FAR, and any other case, allows anything below 1000.
    double maxRange;
    switch (getRange()) {
      case IMMEDIATE:
        maxRange = IMMEDIATE_MAX;
        break;
      case NEAR:
        maxRange = NEAR_MAX;
        break;
      case FAR:
      default:
        maxRange = FAR_MAX;
        break;
    }
    return (beaconDistance < maxRange);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof LocationLinkBeaconRegion) {
      LocationLinkBeaconRegion other = (LocationLinkBeaconRegion) obj;

      if (!GeneralUtils.isStringEqual(other.uuid, uuid, false,false)) return false;
      if (other.major != major) return false;
      if (other.minor != minor) return false;
      if (!GeneralUtils.isStringEqual(other.rangeRaw,this.rangeRaw,false,false)) return false;

      return true;
    }
    return false;
  }

  public void cascadeDeleteFromRealm() {
    //No sub objects, so just delete itself
    this.deleteFromRealm();
  }

  @Override
  public int realmGet$major() {
    return major;
  }

  @Override
  public int realmGet$minor() {
    return minor;
  }

  @Override
  public String realmGet$uuid() {
    return uuid;
  }

  @Override
  public String realmGet$rangeRaw() {
    return rangeRaw;
  }

  @Override
  public void realmSet$major(int major) {
    this.major = major;
  }

  @Override
  public void realmSet$minor(int minor) {
    this.minor = minor;
  }

  @Override
  public void realmSet$uuid(String uuid) {
    this.uuid = uuid;
  }

  @Override
  public void realmSet$rangeRaw(String rangeRaw) {
    this.rangeRaw = rangeRaw;
  }
}
