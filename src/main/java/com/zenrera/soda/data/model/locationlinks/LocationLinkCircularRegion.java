/*
 * A Realm-stored circle given by latitude, longitude and an integer radius, with a validity test,
 * field-by-field equality and a delete helper.
 */
package com.zenrera.soda.data.model.locationlinks;

import io.realm.RealmObject;

public class LocationLinkCircularRegion extends RealmObject {
  public double latitude;
  public double longitude;
  public int radius_m;

  /**
   * Only the radius is checked: any positive radius is valid whatever the coordinates, and zero or
   * a negative radius is not.
   */
  public boolean isValidRegion() {
    //Verifies that the circularRegion is valid
    return radius_m > 0;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof LocationLinkCircularRegion) {
      LocationLinkCircularRegion other = (LocationLinkCircularRegion) obj;

      if (other.latitude != latitude) return false;
      if (other.longitude != longitude) return false;
      if (other.radius_m != radius_m) return false;

      return true;
    }
    return false;
  }

  public void cascadeDeleteFromRealm() {
    //No sub objects, so just delete itself
    this.deleteFromRealm();
  }

  public double realmGet$latitude() {
    return latitude;
  }

  public double realmGet$longitude() {
    return longitude;
  }

  public int realmGet$radius_m() {
    return radius_m;
  }
}
