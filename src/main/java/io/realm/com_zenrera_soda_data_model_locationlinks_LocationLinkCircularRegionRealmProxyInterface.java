package io.realm;

/**
 * Accessor contract for LocationLinkCircularRegion: one realmGet$ and realmSet$ pair per stored field, named after the
 * field exactly as declared.
 */
public interface com_zenrera_soda_data_model_locationlinks_LocationLinkCircularRegionRealmProxyInterface {
    public double realmGet$latitude();

    public void realmSet$latitude(double value);

    public double realmGet$longitude();

    public void realmSet$longitude(double value);

    public int realmGet$radius_m();

    public void realmSet$radius_m(int value);
}
