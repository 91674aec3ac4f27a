/*
 * Declares the Realm accessor pairs for an entity's stored data: an update date, a logo string,
 * single related Menu and AddOns objects, and several lists of related objects. Each getter has a
 * setter taking the same type, through which Realm reads and writes that value.
 */
package io.realm;

import com.zenrera.soda.data.model.access.AppAccess;
import com.zenrera.soda.data.model.addons.AddOns;
import com.zenrera.soda.data.model.entity.EntityDatabase;
import com.zenrera.soda.data.model.entity.LastModifiedDataItem;
import com.zenrera.soda.data.model.menu.Menu;
import com.zenrera.soda.data.model.module.ModuleRecord;

import java.util.Date;

public interface com_zenrera_soda_data_model_entity_EntityDataRealmProxyInterface {
    public Date realmGet$dateUpdated();

    public void realmSet$dateUpdated(Date value);

    public String realmGet$app_logo();

    public void realmSet$app_logo(String value);

    /**
     * Location links and module links are separate lists, though both hold ModuleRecord objects.
     */
    public RealmList<ModuleRecord> realmGet$location_links();

    public void realmSet$location_links(RealmList<ModuleRecord> value);

    public RealmList<ModuleRecord> realmGet$module_links();

    public void realmSet$module_links(RealmList<ModuleRecord> value);

    /**
     * Menu and AddOns are each a single related object rather than a list.
     */
    public Menu realmGet$menu();

    public void realmSet$menu(Menu value);

    public AddOns realmGet$add_ons();

    public void realmSet$add_ons(AddOns value);

    public RealmList<AppAccess> realmGet$app_access();

    public void realmSet$app_access(RealmList<AppAccess> value);

    public RealmList<EntityDatabase> realmGet$entity_databases();

    public void realmSet$entity_databases(RealmList<EntityDatabase> value);

    public RealmList<LastModifiedDataItem> realmGet$last_modified_data();

    public void realmSet$last_modified_data(RealmList<LastModifiedDataItem> value);
}
