package io.realm;

import com.zenrera.soda.data.model.locationlinks.LocationLinkModuleLink;
import com.zenrera.soda.data.model.locationlinks.LocationLinkMonitoringSettings;
import com.zenrera.soda.data.model.locationlinks.LocationLinkNotification;

/**
 * Accessor contract for LocationLink: one realmGet$ and realmSet$ pair per stored field, named after the
 * field exactly as declared.
 */
public interface com_zenrera_soda_data_model_locationlinks_LocationLinkRealmProxyInterface {
    public String realmGet$id();

    public void realmSet$id(String value);

    public String realmGet$name();

    public void realmSet$name(String value);

    public String realmGet$monitoringTypeRaw();

    public void realmSet$monitoringTypeRaw(String value);

    public LocationLinkMonitoringSettings realmGet$monitoring_settings();

    public void realmSet$monitoring_settings(LocationLinkMonitoringSettings value);

    public LocationLinkModuleLink realmGet$module_link();

    public void realmSet$module_link(LocationLinkModuleLink value);

    public LocationLinkNotification realmGet$notification();

    public void realmSet$notification(LocationLinkNotification value);

    public String realmGet$start_datetime();

    public void realmSet$start_datetime(String value);

    public String realmGet$end_datetime();

    public void realmSet$end_datetime(String value);

    public boolean realmGet$active();

    public void realmSet$active(boolean value);

    public boolean realmGet$latchOnAccess();

    public void realmSet$latchOnAccess(boolean value);
}
