package io.realm;

import com.zenrera.soda.data.model.locationlinks.LocationLinkBeaconRegion;
import com.zenrera.soda.data.model.locationlinks.LocationLinkCircularRegion;

/**
 * Accessor contract for LocationLinkMonitoringSettings: one realmGet$ and realmSet$ pair per stored field, named after the
 * field exactly as declared.
 */
public interface com_zenrera_soda_data_model_locationlinks_LocationLinkMonitoringSettingsRealmProxyInterface {
    /**
     * The circular and beacon regions are separate accessors; nothing in this contract makes them
     * exclusive or requires either one.
     */
    public LocationLinkCircularRegion realmGet$circular_region();

    public void realmSet$circular_region(LocationLinkCircularRegion value);

    public LocationLinkBeaconRegion realmGet$beacon_region();

    public void realmSet$beacon_region(LocationLinkBeaconRegion value);
}
