/*
 * Declares Realm get and set pairs for the stored values of a beacon region.
 */
package io.realm;

public interface com_zenrera_soda_data_model_locationlinks_LocationLinkBeaconRegionRealmProxyInterface {
    public int realmGet$major();

    public void realmSet$major(int value);

    public int realmGet$minor();

    public void realmSet$minor(int value);

    public String realmGet$uuid();

    public void realmSet$uuid(String value);

    /**
     * The range is held as a raw String, not as a parsed value.
     */
    public String realmGet$rangeRaw();

    public void realmSet$rangeRaw(String value);
}
