/*
 * Stores the monitoring settings of a location link as a Realm-persisted pair of regions: a
 * circular region and a beacon region. isValidSettings picks which region to check from a
 * monitoring type, equals compares both regions, and cascadeDeleteFromRealm removes both regions
 * before the settings row itself. All reads go through the realmGet$ accessors, because a managed
 * Realm proxy overrides them to return stored values instead of the plain fields.
 */
package com.zenrera.soda.data.model.locationlinks;

import com.zenrera.soda.utils.GeneralUtils;

import io.realm.RealmObject;
import io.realm.com_zenrera_soda_data_model_locationlinks_LocationLinkMonitoringSettingsRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class LocationLinkMonitoringSettings extends RealmObject
        implements com_zenrera_soda_data_model_locationlinks_LocationLinkMonitoringSettingsRealmProxyInterface {
    public LocationLinkCircularRegion circular_region;
    public LocationLinkBeaconRegion beacon_region;

    /**
     * Realm instantiates proxy subclasses of this model, and this step binds such an instance to
     * its Realm object context; plain instances skip it.
     */
    public LocationLinkMonitoringSettings(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Only GEOFENCE and BEACON have a region to validate: GEOFENCE checks the circular region,
     * BEACON the beacon region, and any other type yields false.
     */
    public boolean isValidSettings(LocationLink.MonitoringType type){
        if(type == LocationLink.MonitoringType.GEOFENCE){
            return realmGet$circular_region().isValidRegion();
        } else if(type == LocationLink.MonitoringType.BEACON){
            return realmGet$beacon_region().isValidRegion();
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof LocationLinkMonitoringSettings){
            LocationLinkMonitoringSettings compareTo = (LocationLinkMonitoringSettings) o;

            if(!GeneralUtils.isEqual(compareTo.realmGet$circular_region(), realmGet$circular_region(), true)){
                return false;
            } else if(!GeneralUtils.isEqual(compareTo.realmGet$beacon_region(), realmGet$beacon_region(), true)){
                return false;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * The regions are deleted first because once deleteFromRealm runs this object is invalid and
     * its region links can no longer be read; a null region is skipped.
     */
    public void cascadeDeleteFromRealm() {
        if(realmGet$circular_region() != null){
            realmGet$circular_region().cascadeDeleteFromRealm();
        }
        if(realmGet$beacon_region() != null){
            realmGet$beacon_region().cascadeDeleteFromRealm();
        }
        deleteFromRealm();
    }

    /**
     * Begin Getters/Setters:
     */

    @Override
    public LocationLinkBeaconRegion realmGet$beacon_region() {
        return beacon_region;
    }

    @Override
    public LocationLinkCircularRegion realmGet$circular_region() {
        return circular_region;
    }

    @Override
    public void realmSet$beacon_region(LocationLinkBeaconRegion beacon_region) {
    this.beacon_region = beacon_region;
    }

    @Override
    public void realmSet$circular_region(LocationLinkCircularRegion circular_region) {
    this.circular_region = circular_region;
    }
}
