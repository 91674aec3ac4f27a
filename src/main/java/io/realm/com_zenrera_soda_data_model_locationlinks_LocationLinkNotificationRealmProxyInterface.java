package io.realm;

/**
 * Accessor contract for LocationLinkNotification: one realmGet$ and realmSet$ pair per stored field, named after the
 * field exactly as declared.
 */
public interface com_zenrera_soda_data_model_locationlinks_LocationLinkNotificationRealmProxyInterface {
    /**
     * active is a primitive, so its getter always returns a value; title and message are
     * references.
     */
    public boolean realmGet$active();

    public void realmSet$active(boolean value);

    public String realmGet$title();

    public void realmSet$title(String value);

    public String realmGet$message();

    public void realmSet$message(String value);
}
