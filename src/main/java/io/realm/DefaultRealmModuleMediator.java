/*
 * Routes each per-class Realm operation for the 41 model classes to that class's proxy. Every
 * method finds the model class by exact equality in an if/else chain and calls the same-named
 * static method on the matching proxy. When no branch matches, it throws the exception built by
 * getMissingProxyClassException. MODEL_CLASSES and every chain list the same classes in the same
 * order, and that agreement keeps a class usable from schema setup through object creation,
 * copying, inserting, JSON import and detaching. Only newInstance touches shared state: the
 * per-thread object context, which it sets before a proxy is built and clears afterwards.
 */
package io.realm;

import android.util.JsonReader;

import com.zenrera.soda.data.model.access.AppAccess;
import com.zenrera.soda.data.model.access.User;
import com.zenrera.soda.data.model.addons.AddOns;
import com.zenrera.soda.data.model.addons.Form;
import com.zenrera.soda.data.model.entity.EntityData;
import com.zenrera.soda.data.model.entity.EntityDatabase;
import com.zenrera.soda.data.model.entity.LastModifiedDataItem;
import com.zenrera.soda.data.model.entity.LastModifiedDataModule;
import com.zenrera.soda.data.model.entity.LastModifiedDataModuleHash;
import com.zenrera.soda.data.model.files.FileDownload;
import com.zenrera.soda.data.model.locationlinks.LocationLink;
import com.zenrera.soda.data.model.locationlinks.LocationLinkBeaconRegion;
import com.zenrera.soda.data.model.locationlinks.LocationLinkCircularRegion;
import com.zenrera.soda.data.model.locationlinks.LocationLinkModuleLink;
import com.zenrera.soda.data.model.locationlinks.LocationLinkMonitoringSettings;
import com.zenrera.soda.data.model.locationlinks.LocationLinkNotification;
import com.zenrera.soda.data.model.menu.Menu;
import com.zenrera.soda.data.model.menu.MenuItem;
import com.zenrera.soda.data.model.module.AddOn;
import com.zenrera.soda.data.model.module.ElementProps;
import com.zenrera.soda.data.model.module.Module;
import com.zenrera.soda.data.model.module.ModuleContactData;
import com.zenrera.soda.data.model.module.ModuleContactDataItem;
import com.zenrera.soda.data.model.module.ModuleData;
import com.zenrera.soda.data.model.module.ModuleDataItem;
import com.zenrera.soda.data.model.module.ModuleField;
import com.zenrera.soda.data.model.module.ModuleFieldDependency;
import com.zenrera.soda.data.model.module.ModuleFieldValue;
import com.zenrera.soda.data.model.module.ModuleGroup;
import com.zenrera.soda.data.model.module.ModuleInfo;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.data.model.module.ModuleSetting;
import com.zenrera.soda.data.model.module.OptionData;
import com.zenrera.soda.data.model.module.OptionDataItem;
import com.zenrera.soda.data.model.modulelinks.ModuleLink;
import com.zenrera.soda.data.model.modulelinks.ModuleLinkButton;
import com.zenrera.soda.data.model.modulelinks.ModuleLinkFromModule;
import com.zenrera.soda.data.model.modulelinks.ModuleLinkToModule;
import com.zenrera.soda.data.model.queuedsubmissions.FormQueue;
import com.zenrera.soda.data.model.queuedsubmissions.QueuedFormSubmission;
import com.zenrera.soda.data.model.versions.AppVersion;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the Realm library's module annotation, used here with no arguments. The class has no
 * access modifier, so it is package-private and only code in io.realm can name it. The same fact
 * explains why the long proxy class names below need no imports: they are referenced unqualified,
 * so they resolve within this same package.
 */
@RealmModule
class DefaultRealmModuleMediator extends RealmProxyMediator {

    /**
     * Registry of every model class this mediator handles. It is filled once during class
     * initialisation and never changed afterwards, and getModelClasses hands it out. Any class
     * meant to be stored must appear here and must also get a branch in each dispatch method
     * below. A class present here but missing from, say, insertOrUpdate would pass every step that
     * reads this set and then fail at that method's final else with the missing-proxy exception.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // Capacity 41 matches the 41 add calls that follow. HashSet is backed by a HashMap with
        // load factor 0.75, which rounds 41 up to a 64-bucket table with a resize threshold of 48,
        // so all 41 entries fit without rehashing. Up to seven more classes would still fit before
        // the first resize. A value that is too small only costs a resize while filling; it never
        // changes which classes end up in the set.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>(41);
        // Insertion order here does not become iteration order, because HashSet orders its
        // elements by hash. Anyone iterating the result of getModelClasses must therefore not rely
        // on this listing. The listing order is still worth keeping, because each dispatch chain
        // below tests classes in this same sequence, which makes one list easy to check against
        // another when a class is added or removed.
        modelClasses.add(LocationLinkCircularRegion.class);
        modelClasses.add(LocationLinkModuleLink.class);
        modelClasses.add(LocationLinkMonitoringSettings.class);
        modelClasses.add(LocationLinkBeaconRegion.class);
        modelClasses.add(LocationLinkNotification.class);
        // LocationLink is the last of the six classes from the locationlinks package. Those six
        // form the first six branches of every dispatch chain, so a lookup for any of them needs
        // at most six equals calls. LocationLink itself matches on exactly the sixth.
        modelClasses.add(LocationLink.class);
        // Set.add returns false and keeps a single copy when an equal class is added twice. A
        // repeated line here would therefore not raise the count above 41 and would raise no
        // error; it would simply go unnoticed, while the chains below would gain a second branch
        // that can never match.
        modelClasses.add(AppAccess.class);
        modelClasses.add(User.class);
        modelClasses.add(EntityData.class);
        modelClasses.add(LastModifiedDataItem.class);
        modelClasses.add(LastModifiedDataModule.class);
        modelClasses.add(LastModifiedDataModuleHash.class);
        modelClasses.add(EntityDatabase.class);
        // ModuleInfo opens a run of sixteen classes from the module package, ending with AddOn,
        // which is the largest group in the list. Together with 6 from locationlinks, 2 from
        // access, 5 from entity, 2 from addons, 1 from versions, 2 from queuedsubmissions, 2 from
        // menu, 1 from files and 4 from modulelinks, this gives the 41 entries.
        modelClasses.add(ModuleInfo.class);
        modelClasses.add(ModuleContactDataItem.class);
        modelClasses.add(OptionDataItem.class);
        modelClasses.add(ModuleContactData.class);
        modelClasses.add(ModuleDataItem.class);
        modelClasses.add(ModuleData.class);
        modelClasses.add(ModuleFieldValue.class);
        modelClasses.add(OptionData.class);
        modelClasses.add(ModuleSetting.class);
        modelClasses.add(ModuleRecord.class);
        // Module.class here is the model class imported from the module package. A single-type
        // import takes precedence over the implicit java.lang import, so on platforms whose
        // java.lang has its own Module type the name still resolves to the model. Dropping that
        // import would make Module refer to the platform type, which is not a RealmModel, and the
        // adds, puts and casts that use it would stop compiling.
        modelClasses.add(Module.class);
        modelClasses.add(ModuleField.class);
        modelClasses.add(ElementProps.class);
        modelClasses.add(ModuleGroup.class);
        modelClasses.add(ModuleFieldDependency.class);
        // AddOn, from the module package, and AddOns, from the addons package, are separate
        // classes whose names differ by one letter. Each has its own entry here and its own branch
        // in every chain. An edit meant for one must not be copied onto the other, since each
        // branch calls a different proxy.
        modelClasses.add(AddOn.class);
        modelClasses.add(Form.class);
        modelClasses.add(AddOns.class);
        modelClasses.add(AppVersion.class);
        modelClasses.add(QueuedFormSubmission.class);
        modelClasses.add(FormQueue.class);
        modelClasses.add(Menu.class);
        modelClasses.add(MenuItem.class);
        modelClasses.add(FileDownload.class);
        modelClasses.add(ModuleLinkFromModule.class);
        modelClasses.add(ModuleLinkButton.class);
        modelClasses.add(ModuleLink.class);
        modelClasses.add(ModuleLinkToModule.class);
        // The wrapper is the only reference that outlives the static block, because modelClasses
        // is a local variable. Nothing can add to or remove from the underlying set after
        // initialisation. Calls such as add or remove on the wrapper throw
        // UnsupportedOperationException instead of changing the registry.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Builds a new map from each model class to the schema description its proxy expects, with one
     * entry per class in MODEL_CLASSES. Unlike the other methods, it has no chain and no fallback
     * exception. A class left out here is simply absent from the map, and no error is raised at
     * this point.
     */
    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // Sized for the 41 puts below. With the default load factor the table is rounded to 64
        // buckets with a threshold of 48, so it never resizes while it is being filled.
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(41);
        // Keys are model classes, not proxy classes. Each value comes from the proxy's static
        // getExpectedObjectSchemaInfo, which is called once per class on every invocation of this
        // method. put replaces any earlier value for an equal key, so a class listed twice would
        // keep only its last schema and the map would still hold 41 keys at most.
        infoMap.put(LocationLinkCircularRegion.class, com_zenrera_soda_data_model_locationlinks_LocationLinkCircularRegionRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(LocationLinkModuleLink.class, com_zenrera_soda_data_model_locationlinks_LocationLinkModuleLinkRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(LocationLinkMonitoringSettings.class, com_zenrera_soda_data_model_locationlinks_LocationLinkMonitoringSettingsRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(LocationLinkBeaconRegion.class, com_zenrera_soda_data_model_locationlinks_LocationLinkBeaconRegionRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(LocationLinkNotification.class, com_zenrera_soda_data_model_locationlinks_LocationLinkNotificationRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(LocationLink.class, com_zenrera_soda_data_model_locationlinks_LocationLinkRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(AppAccess.class, com_zenrera_soda_data_model_access_AppAccessRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(User.class, com_zenrera_soda_data_model_access_UserRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(EntityData.class, com_zenrera_soda_data_model_entity_EntityDataRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(LastModifiedDataItem.class, com_zenrera_soda_data_model_entity_LastModifiedDataItemRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(LastModifiedDataModule.class, com_zenrera_soda_data_model_entity_LastModifiedDataModuleRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(LastModifiedDataModuleHash.class, com_zenrera_soda_data_model_entity_LastModifiedDataModuleHashRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(EntityDatabase.class, com_zenrera_soda_data_model_entity_EntityDatabaseRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ModuleInfo.class, com_zenrera_soda_data_model_module_ModuleInfoRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ModuleContactDataItem.class, com_zenrera_soda_data_model_module_ModuleContactDataItemRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(OptionDataItem.class, com_zenrera_soda_data_model_module_OptionDataItemRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ModuleContactData.class, com_zenrera_soda_data_model_module_ModuleContactDataRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ModuleDataItem.class, com_zenrera_soda_data_model_module_ModuleDataItemRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ModuleData.class, com_zenrera_soda_data_model_module_ModuleDataRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ModuleFieldValue.class, com_zenrera_soda_data_model_module_ModuleFieldValueRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(OptionData.class, com_zenrera_soda_data_model_module_OptionDataRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ModuleSetting.class, com_zenrera_soda_data_model_module_ModuleSettingRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ModuleRecord.class, com_zenrera_soda_data_model_module_ModuleRecordRealmProxy.getExpectedObjectSchemaInfo());
        // The key is the imported model class Module, and the value comes from the proxy under
        // module_ whose name ends in ModuleRealmProxy. Both follow the same import resolution
        // described for the registry above.
        infoMap.put(Module.class, com_zenrera_soda_data_model_module_ModuleRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ModuleField.class, com_zenrera_soda_data_model_module_ModuleFieldRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ElementProps.class, com_zenrera_soda_data_model_module_ElementPropsRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ModuleGroup.class, com_zenrera_soda_data_model_module_ModuleGroupRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ModuleFieldDependency.class, com_zenrera_soda_data_model_module_ModuleFieldDependencyRealmProxy.getExpectedObjectSchemaInfo());
        // Proxy names follow a fixed pattern: the model's package path with dots turned into
        // underscores, then the simple name, then RealmProxy. That is why AddOn here maps to a
        // proxy under module_, while AddOns two lines down maps to one under addons_. A new model
        // class must be paired with the proxy named by the same rule.
        infoMap.put(AddOn.class, com_zenrera_soda_data_model_module_AddOnRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(Form.class, com_zenrera_soda_data_model_addons_FormRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(AddOns.class, com_zenrera_soda_data_model_addons_AddOnsRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(AppVersion.class, com_zenrera_soda_data_model_versions_AppVersionRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(QueuedFormSubmission.class, com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(FormQueue.class, com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(Menu.class, com_zenrera_soda_data_model_menu_MenuRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(MenuItem.class, com_zenrera_soda_data_model_menu_MenuItemRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(FileDownload.class, com_zenrera_soda_data_model_files_FileDownloadRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ModuleLinkFromModule.class, com_zenrera_soda_data_model_modulelinks_ModuleLinkFromModuleRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ModuleLinkButton.class, com_zenrera_soda_data_model_modulelinks_ModuleLinkButtonRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ModuleLink.class, com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxy.getExpectedObjectSchemaInfo());
        // ModuleLinkToModule is the 41st put, so the map is complete here. A model added to
        // MODEL_CLASSES needs its own put in this method as well, or its schema description will
        // be missing from the result.
        infoMap.put(ModuleLinkToModule.class, com_zenrera_soda_data_model_modulelinks_ModuleLinkToModuleRealmProxy.getExpectedObjectSchemaInfo());
        // The result is a plain mutable HashMap created on this call and not wrapped. A caller
        // that changes it affects only its own copy, and the next call starts again from scratch.
        return infoMap;
    }

    /**
     * Builds the column-lookup object for one model class by asking that class's proxy, with the
     * stored schema passed in. Elsewhere, copyOrUpdate casts
     * realm.getSchema().getColumnInfo(X.class) to the nested ColumnInfo type of X's proxy. If the
     * object found there were of another kind, that cast would throw ClassCastException.
     */
    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        // Runs the base class's check on clazz before any comparison, so any rejection it makes
        // happens before a proxy is consulted. The same call opens getSimpleClassNameImpl,
        // newInstance and both JSON methods. copyOrUpdate, the insert methods and
        // createDetachedCopy do not make it and rely on their final else alone.
        checkClass(clazz);

        // The test is exact equals on Class objects, not isAssignableFrom, so only the model class
        // itself matches. A subclass of LocationLinkCircularRegion would fall through every branch
        // to the exception. Branches are tried top to bottom: LocationLinkCircularRegion costs one
        // comparison, and ModuleLinkToModule at the bottom costs 41.
        if (clazz.equals(LocationLinkCircularRegion.class)) {
            // schemaInfo is passed through untouched. Building the column info is left entirely to
            // the proxy, and whatever the proxy returns goes back to the caller as is.
            return com_zenrera_soda_data_model_locationlinks_LocationLinkCircularRegionRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(LocationLinkModuleLink.class)) {
            // This method keeps no state of its own between calls. Anything reused across calls
            // for the same class would have to live in the proxy, not here.
            return com_zenrera_soda_data_model_locationlinks_LocationLinkModuleLinkRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(LocationLinkMonitoringSettings.class)) {
            return com_zenrera_soda_data_model_locationlinks_LocationLinkMonitoringSettingsRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(LocationLinkBeaconRegion.class)) {
            return com_zenrera_soda_data_model_locationlinks_LocationLinkBeaconRegionRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(LocationLinkNotification.class)) {
            return com_zenrera_soda_data_model_locationlinks_LocationLinkNotificationRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(LocationLink.class)) {
            return com_zenrera_soda_data_model_locationlinks_LocationLinkRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(AppAccess.class)) {
            return com_zenrera_soda_data_model_access_AppAccessRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(User.class)) {
            return com_zenrera_soda_data_model_access_UserRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(EntityData.class)) {
            return com_zenrera_soda_data_model_entity_EntityDataRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(LastModifiedDataItem.class)) {
            return com_zenrera_soda_data_model_entity_LastModifiedDataItemRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(LastModifiedDataModule.class)) {
            return com_zenrera_soda_data_model_entity_LastModifiedDataModuleRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(LastModifiedDataModuleHash.class)) {
            return com_zenrera_soda_data_model_entity_LastModifiedDataModuleHashRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(EntityDatabase.class)) {
            return com_zenrera_soda_data_model_entity_EntityDatabaseRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ModuleInfo.class)) {
            return com_zenrera_soda_data_model_module_ModuleInfoRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ModuleContactDataItem.class)) {
            return com_zenrera_soda_data_model_module_ModuleContactDataItemRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(OptionDataItem.class)) {
            return com_zenrera_soda_data_model_module_OptionDataItemRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ModuleContactData.class)) {
            return com_zenrera_soda_data_model_module_ModuleContactDataRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ModuleDataItem.class)) {
            return com_zenrera_soda_data_model_module_ModuleDataItemRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ModuleData.class)) {
            return com_zenrera_soda_data_model_module_ModuleDataRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ModuleFieldValue.class)) {
            return com_zenrera_soda_data_model_module_ModuleFieldValueRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(OptionData.class)) {
            return com_zenrera_soda_data_model_module_OptionDataRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ModuleSetting.class)) {
            return com_zenrera_soda_data_model_module_ModuleSettingRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ModuleRecord.class)) {
            return com_zenrera_soda_data_model_module_ModuleRecordRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(Module.class)) {
            return com_zenrera_soda_data_model_module_ModuleRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ModuleField.class)) {
            return com_zenrera_soda_data_model_module_ModuleFieldRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ElementProps.class)) {
            return com_zenrera_soda_data_model_module_ElementPropsRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ModuleGroup.class)) {
            return com_zenrera_soda_data_model_module_ModuleGroupRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ModuleFieldDependency.class)) {
            return com_zenrera_soda_data_model_module_ModuleFieldDependencyRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(AddOn.class)) {
            return com_zenrera_soda_data_model_module_AddOnRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(Form.class)) {
            return com_zenrera_soda_data_model_addons_FormRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(AddOns.class)) {
            return com_zenrera_soda_data_model_addons_AddOnsRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(AppVersion.class)) {
            return com_zenrera_soda_data_model_versions_AppVersionRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(QueuedFormSubmission.class)) {
            return com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(FormQueue.class)) {
            return com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(Menu.class)) {
            return com_zenrera_soda_data_model_menu_MenuRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(MenuItem.class)) {
            return com_zenrera_soda_data_model_menu_MenuItemRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(FileDownload.class)) {
            return com_zenrera_soda_data_model_files_FileDownloadRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ModuleLinkFromModule.class)) {
            return com_zenrera_soda_data_model_modulelinks_ModuleLinkFromModuleRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ModuleLinkButton.class)) {
            return com_zenrera_soda_data_model_modulelinks_ModuleLinkButtonRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ModuleLink.class)) {
            return com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ModuleLinkToModule.class)) {
            return com_zenrera_soda_data_model_modulelinks_ModuleLinkToModuleRealmProxy.createColumnInfo(schemaInfo);
        } else {
            // The base class's getMissingProxyClassException only builds the exception; the throw
            // here is what ends the call. Without the throw, this path would return no value and
            // the method would not compile. Any class that is not one of the 41 above ends up
            // here, including a subclass of one of them.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Maps a model class to a fixed string literal rather than calling Class.getSimpleName, so the
     * result depends only on these literals. Renaming a model class in Java without editing its
     * literal here would keep returning the old name. Each literal currently equals the simple
     * name of the class tested on the branch above it.
     */
    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        // The same up-front check as in createColumnInfo. An argument it rejects never reaches the
        // string table below.
        checkClass(clazz);

        if (clazz.equals(LocationLinkCircularRegion.class)) {
            // For LocationLinkCircularRegion.class the first comparison matches and this literal
            // comes back. For a proxy class passed in instead of its model, no branch matches,
            // because the test is exact equality and does not look at superclasses.
            return "LocationLinkCircularRegion";
        } else if (clazz.equals(LocationLinkModuleLink.class)) {
            return "LocationLinkModuleLink";
        } else if (clazz.equals(LocationLinkMonitoringSettings.class)) {
            return "LocationLinkMonitoringSettings";
        } else if (clazz.equals(LocationLinkBeaconRegion.class)) {
            return "LocationLinkBeaconRegion";
        } else if (clazz.equals(LocationLinkNotification.class)) {
            return "LocationLinkNotification";
        } else if (clazz.equals(LocationLink.class)) {
            return "LocationLink";
        } else if (clazz.equals(AppAccess.class)) {
            return "AppAccess";
        } else if (clazz.equals(User.class)) {
            return "User";
        } else if (clazz.equals(EntityData.class)) {
            return "EntityData";
        } else if (clazz.equals(LastModifiedDataItem.class)) {
            return "LastModifiedDataItem";
        } else if (clazz.equals(LastModifiedDataModule.class)) {
            return "LastModifiedDataModule";
        } else if (clazz.equals(LastModifiedDataModuleHash.class)) {
            return "LastModifiedDataModuleHash";
        } else if (clazz.equals(EntityDatabase.class)) {
            return "EntityDatabase";
        } else if (clazz.equals(ModuleInfo.class)) {
            return "ModuleInfo";
        } else if (clazz.equals(ModuleContactDataItem.class)) {
            return "ModuleContactDataItem";
        } else if (clazz.equals(OptionDataItem.class)) {
            return "OptionDataItem";
        } else if (clazz.equals(ModuleContactData.class)) {
            return "ModuleContactData";
        } else if (clazz.equals(ModuleDataItem.class)) {
            return "ModuleDataItem";
        } else if (clazz.equals(ModuleData.class)) {
            return "ModuleData";
        } else if (clazz.equals(ModuleFieldValue.class)) {
            return "ModuleFieldValue";
        } else if (clazz.equals(OptionData.class)) {
            return "OptionData";
        } else if (clazz.equals(ModuleSetting.class)) {
            return "ModuleSetting";
        } else if (clazz.equals(ModuleRecord.class)) {
            return "ModuleRecord";
        } else if (clazz.equals(Module.class)) {
            return "Module";
        } else if (clazz.equals(ModuleField.class)) {
            return "ModuleField";
        } else if (clazz.equals(ElementProps.class)) {
            return "ElementProps";
        } else if (clazz.equals(ModuleGroup.class)) {
            return "ModuleGroup";
        } else if (clazz.equals(ModuleFieldDependency.class)) {
            return "ModuleFieldDependency";
        } else if (clazz.equals(AddOn.class)) {
            // AddOn here and AddOns two branches down return literals that differ by a single
            // letter. They name different classes from different packages, so neither can stand in
            // for the other.
            return "AddOn";
        } else if (clazz.equals(Form.class)) {
            return "Form";
        } else if (clazz.equals(AddOns.class)) {
            return "AddOns";
        } else if (clazz.equals(AppVersion.class)) {
            return "AppVersion";
        } else if (clazz.equals(QueuedFormSubmission.class)) {
            return "QueuedFormSubmission";
        } else if (clazz.equals(FormQueue.class)) {
            return "FormQueue";
        } else if (clazz.equals(Menu.class)) {
            return "Menu";
        } else if (clazz.equals(MenuItem.class)) {
            return "MenuItem";
        } else if (clazz.equals(FileDownload.class)) {
            return "FileDownload";
        } else if (clazz.equals(ModuleLinkFromModule.class)) {
            return "ModuleLinkFromModule";
        } else if (clazz.equals(ModuleLinkButton.class)) {
            return "ModuleLinkButton";
        } else if (clazz.equals(ModuleLink.class)) {
            return "ModuleLink";
        } else if (clazz.equals(ModuleLinkToModule.class)) {
            // ModuleLinkToModule is the last branch in every chain, so it costs the full 41
            // comparisons in each method. Moving a class upward would change only speed, not
            // results, since at most one branch can match a given class.
            return "ModuleLinkToModule";
        } else {
            // Reached for any class outside the 41. The thrown exception replaces a name, so
            // callers never receive a null or empty string from this method.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Creates a proxy object for one row. The proxies' constructors take no arguments, so the
     * realm, row, column info, default-value flag and excluded field names reach them through the
     * context instead of through parameters. The object returned is the proxy instance itself,
     * typed as the requested model class E.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // The context is fetched once and held in a local variable. This lets the finally block
        // clear the same object that was set, even if the try body throws.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        // Everything that depends on the context runs inside this try: setting it, checking the
        // class and constructing the proxy. baseRealm is typed Object and is cast to BaseRealm in
        // the set call. Passing anything else fails there with ClassCastException before any proxy
        // exists, and the finally block still runs.
        try {
            // The proxy constructors read their state from the thread's object context.
            context.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            // checkClass runs after the context is set, not before. If it throws, the finally
            // block still clears the context, so a rejected call leaves nothing behind in this
            // thread's context.
            checkClass(clazz);

            // The chain repeats the order of MODEL_CLASSES, so the cost of a lookup is the class's
            // position in that list. User, for example, is eighth and matches on the eighth equals
            // call.
            if (clazz.equals(LocationLinkCircularRegion.class)) {
                // clazz.cast checks at run time that the new proxy is an instance of the requested
                // class. It succeeds because each proxy extends its model, so a
                // LocationLinkCircularRegion request returns an object whose declared type is
                // LocationLinkCircularRegion and whose actual class is the proxy. The cast changes
                // only the static type, not the object.
                return clazz.cast(new com_zenrera_soda_data_model_locationlinks_LocationLinkCircularRegionRealmProxy());
            } else if (clazz.equals(LocationLinkModuleLink.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_locationlinks_LocationLinkModuleLinkRealmProxy());
            } else if (clazz.equals(LocationLinkMonitoringSettings.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_locationlinks_LocationLinkMonitoringSettingsRealmProxy());
            } else if (clazz.equals(LocationLinkBeaconRegion.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_locationlinks_LocationLinkBeaconRegionRealmProxy());
            } else if (clazz.equals(LocationLinkNotification.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_locationlinks_LocationLinkNotificationRealmProxy());
            } else if (clazz.equals(LocationLink.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_locationlinks_LocationLinkRealmProxy());
            } else if (clazz.equals(AppAccess.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_access_AppAccessRealmProxy());
            } else if (clazz.equals(User.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_access_UserRealmProxy());
            } else if (clazz.equals(EntityData.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_entity_EntityDataRealmProxy());
            } else if (clazz.equals(LastModifiedDataItem.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_entity_LastModifiedDataItemRealmProxy());
            } else if (clazz.equals(LastModifiedDataModule.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_entity_LastModifiedDataModuleRealmProxy());
            } else if (clazz.equals(LastModifiedDataModuleHash.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_entity_LastModifiedDataModuleHashRealmProxy());
            } else if (clazz.equals(EntityDatabase.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_entity_EntityDatabaseRealmProxy());
            } else if (clazz.equals(ModuleInfo.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_module_ModuleInfoRealmProxy());
            } else if (clazz.equals(ModuleContactDataItem.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_module_ModuleContactDataItemRealmProxy());
            } else if (clazz.equals(OptionDataItem.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_module_OptionDataItemRealmProxy());
            } else if (clazz.equals(ModuleContactData.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_module_ModuleContactDataRealmProxy());
            } else if (clazz.equals(ModuleDataItem.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_module_ModuleDataItemRealmProxy());
            } else if (clazz.equals(ModuleData.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_module_ModuleDataRealmProxy());
            } else if (clazz.equals(ModuleFieldValue.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_module_ModuleFieldValueRealmProxy());
            } else if (clazz.equals(OptionData.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_module_OptionDataRealmProxy());
            } else if (clazz.equals(ModuleSetting.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_module_ModuleSettingRealmProxy());
            } else if (clazz.equals(ModuleRecord.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_module_ModuleRecordRealmProxy());
            } else if (clazz.equals(Module.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_module_ModuleRealmProxy());
            } else if (clazz.equals(ModuleField.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_module_ModuleFieldRealmProxy());
            } else if (clazz.equals(ElementProps.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_module_ElementPropsRealmProxy());
            } else if (clazz.equals(ModuleGroup.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_module_ModuleGroupRealmProxy());
            } else if (clazz.equals(ModuleFieldDependency.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_module_ModuleFieldDependencyRealmProxy());
            } else if (clazz.equals(AddOn.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_module_AddOnRealmProxy());
            } else if (clazz.equals(Form.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_addons_FormRealmProxy());
            } else if (clazz.equals(AddOns.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_addons_AddOnsRealmProxy());
            } else if (clazz.equals(AppVersion.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_versions_AppVersionRealmProxy());
            } else if (clazz.equals(QueuedFormSubmission.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy());
            } else if (clazz.equals(FormQueue.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxy());
            } else if (clazz.equals(Menu.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_menu_MenuRealmProxy());
            } else if (clazz.equals(MenuItem.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_menu_MenuItemRealmProxy());
            } else if (clazz.equals(FileDownload.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_files_FileDownloadRealmProxy());
            } else if (clazz.equals(ModuleLinkFromModule.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_modulelinks_ModuleLinkFromModuleRealmProxy());
            } else if (clazz.equals(ModuleLinkButton.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_modulelinks_ModuleLinkButtonRealmProxy());
            } else if (clazz.equals(ModuleLink.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxy());
            } else if (clazz.equals(ModuleLinkToModule.class)) {
                return clazz.cast(new com_zenrera_soda_data_model_modulelinks_ModuleLinkToModuleRealmProxy());
            } else {
                // Throwing here still passes through the finally block below. The context set
                // above is therefore cleared before the exception reaches the caller.
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // clear() runs on every exit: a normal return from any branch, the missing-proxy
            // exception, or an exception from checkClass or a proxy constructor. Leaving it out
            // would keep this call's realm, row and column info referenced from the thread's
            // context after the object has already been built.
            context.clear();
        }
    }

    /**
     * Returns the shared unmodifiable set itself rather than a copy. Every call yields the same
     * instance, and callers cannot add or remove classes through it.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Copies an object into the realm, or updates it when update is true, by handing it to its
     * class's proxy together with that class's column info from the realm's schema. cache and
     * flags are passed through untouched. Unlike createColumnInfo there is no checkClass call, so
     * an unknown class is caught only by the final else.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E realmObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Managed objects are proxy subclasses, so their superclass is the model class.
        Class clazz = realmObject instanceof RealmObjectProxy ? realmObject.getClass().getSuperclass() : realmObject.getClass();

        // Worked example: a managed User proxy reports the User proxy class from getClass(), and
        // that class's superclass is User, so clazz is User and the eighth branch matches. An
        // unmanaged User is not a RealmObjectProxy, so getClass() is already User and the same
        // branch is taken. A plain subclass of User that is not a proxy keeps its own class and
        // reaches the exception.
        if (clazz.equals(LocationLinkCircularRegion.class)) {
            // The column info is looked up again on every call and cast to the proxy's nested
            // ColumnInfo type. That cast throws ClassCastException if the schema holds a different
            // kind for this class. The result is then cast twice: clazz.cast checks it at run time
            // against the raw clazz, and (E) is an unchecked cast that only satisfies the generic
            // return type.
            return (E) clazz.cast(com_zenrera_soda_data_model_locationlinks_LocationLinkCircularRegionRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_locationlinks_LocationLinkCircularRegionRealmProxy.LocationLinkCircularRegionColumnInfo) realm.getSchema().getColumnInfo(LocationLinkCircularRegion.class), (LocationLinkCircularRegion) realmObject, update, cache, flags));
        } else if (clazz.equals(LocationLinkModuleLink.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_locationlinks_LocationLinkModuleLinkRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_locationlinks_LocationLinkModuleLinkRealmProxy.LocationLinkModuleLinkColumnInfo) realm.getSchema().getColumnInfo(LocationLinkModuleLink.class), (LocationLinkModuleLink) realmObject, update, cache, flags));
        } else if (clazz.equals(LocationLinkMonitoringSettings.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_locationlinks_LocationLinkMonitoringSettingsRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_locationlinks_LocationLinkMonitoringSettingsRealmProxy.LocationLinkMonitoringSettingsColumnInfo) realm.getSchema().getColumnInfo(LocationLinkMonitoringSettings.class), (LocationLinkMonitoringSettings) realmObject, update, cache, flags));
        } else if (clazz.equals(LocationLinkBeaconRegion.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_locationlinks_LocationLinkBeaconRegionRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_locationlinks_LocationLinkBeaconRegionRealmProxy.LocationLinkBeaconRegionColumnInfo) realm.getSchema().getColumnInfo(LocationLinkBeaconRegion.class), (LocationLinkBeaconRegion) realmObject, update, cache, flags));
        } else if (clazz.equals(LocationLinkNotification.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_locationlinks_LocationLinkNotificationRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_locationlinks_LocationLinkNotificationRealmProxy.LocationLinkNotificationColumnInfo) realm.getSchema().getColumnInfo(LocationLinkNotification.class), (LocationLinkNotification) realmObject, update, cache, flags));
        } else if (clazz.equals(LocationLink.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_locationlinks_LocationLinkRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_locationlinks_LocationLinkRealmProxy.LocationLinkColumnInfo) realm.getSchema().getColumnInfo(LocationLink.class), (LocationLink) realmObject, update, cache, flags));
        } else if (clazz.equals(AppAccess.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_access_AppAccessRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_access_AppAccessRealmProxy.AppAccessColumnInfo) realm.getSchema().getColumnInfo(AppAccess.class), (AppAccess) realmObject, update, cache, flags));
        } else if (clazz.equals(User.class)) {
            // realmObject is cast to User before the call. This cannot fail, because the equals
            // test has just shown that its class is User or a proxy whose superclass is User, and
            // either one is a User.
            return (E) clazz.cast(com_zenrera_soda_data_model_access_UserRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_access_UserRealmProxy.UserColumnInfo) realm.getSchema().getColumnInfo(User.class), (User) realmObject, update, cache, flags));
        } else if (clazz.equals(EntityData.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_entity_EntityDataRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_entity_EntityDataRealmProxy.EntityDataColumnInfo) realm.getSchema().getColumnInfo(EntityData.class), (EntityData) realmObject, update, cache, flags));
        } else if (clazz.equals(LastModifiedDataItem.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_entity_LastModifiedDataItemRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_entity_LastModifiedDataItemRealmProxy.LastModifiedDataItemColumnInfo) realm.getSchema().getColumnInfo(LastModifiedDataItem.class), (LastModifiedDataItem) realmObject, update, cache, flags));
        } else if (clazz.equals(LastModifiedDataModule.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_entity_LastModifiedDataModuleRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_entity_LastModifiedDataModuleRealmProxy.LastModifiedDataModuleColumnInfo) realm.getSchema().getColumnInfo(LastModifiedDataModule.class), (LastModifiedDataModule) realmObject, update, cache, flags));
        } else if (clazz.equals(LastModifiedDataModuleHash.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_entity_LastModifiedDataModuleHashRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_entity_LastModifiedDataModuleHashRealmProxy.LastModifiedDataModuleHashColumnInfo) realm.getSchema().getColumnInfo(LastModifiedDataModuleHash.class), (LastModifiedDataModuleHash) realmObject, update, cache, flags));
        } else if (clazz.equals(EntityDatabase.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_entity_EntityDatabaseRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_entity_EntityDatabaseRealmProxy.EntityDatabaseColumnInfo) realm.getSchema().getColumnInfo(EntityDatabase.class), (EntityDatabase) realmObject, update, cache, flags));
        } else if (clazz.equals(ModuleInfo.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_module_ModuleInfoRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_module_ModuleInfoRealmProxy.ModuleInfoColumnInfo) realm.getSchema().getColumnInfo(ModuleInfo.class), (ModuleInfo) realmObject, update, cache, flags));
        } else if (clazz.equals(ModuleContactDataItem.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_module_ModuleContactDataItemRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_module_ModuleContactDataItemRealmProxy.ModuleContactDataItemColumnInfo) realm.getSchema().getColumnInfo(ModuleContactDataItem.class), (ModuleContactDataItem) realmObject, update, cache, flags));
        } else if (clazz.equals(OptionDataItem.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_module_OptionDataItemRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_module_OptionDataItemRealmProxy.OptionDataItemColumnInfo) realm.getSchema().getColumnInfo(OptionDataItem.class), (OptionDataItem) realmObject, update, cache, flags));
        } else if (clazz.equals(ModuleContactData.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_module_ModuleContactDataRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_module_ModuleContactDataRealmProxy.ModuleContactDataColumnInfo) realm.getSchema().getColumnInfo(ModuleContactData.class), (ModuleContactData) realmObject, update, cache, flags));
        } else if (clazz.equals(ModuleDataItem.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_module_ModuleDataItemRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_module_ModuleDataItemRealmProxy.ModuleDataItemColumnInfo) realm.getSchema().getColumnInfo(ModuleDataItem.class), (ModuleDataItem) realmObject, update, cache, flags));
        } else if (clazz.equals(ModuleData.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_module_ModuleDataRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_module_ModuleDataRealmProxy.ModuleDataColumnInfo) realm.getSchema().getColumnInfo(ModuleData.class), (ModuleData) realmObject, update, cache, flags));
        } else if (clazz.equals(ModuleFieldValue.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_module_ModuleFieldValueRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_module_ModuleFieldValueRealmProxy.ModuleFieldValueColumnInfo) realm.getSchema().getColumnInfo(ModuleFieldValue.class), (ModuleFieldValue) realmObject, update, cache, flags));
        } else if (clazz.equals(OptionData.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_module_OptionDataRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_module_OptionDataRealmProxy.OptionDataColumnInfo) realm.getSchema().getColumnInfo(OptionData.class), (OptionData) realmObject, update, cache, flags));
        } else if (clazz.equals(ModuleSetting.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_module_ModuleSettingRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_module_ModuleSettingRealmProxy.ModuleSettingColumnInfo) realm.getSchema().getColumnInfo(ModuleSetting.class), (ModuleSetting) realmObject, update, cache, flags));
        } else if (clazz.equals(ModuleRecord.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_module_ModuleRecordRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_module_ModuleRecordRealmProxy.ModuleRecordColumnInfo) realm.getSchema().getColumnInfo(ModuleRecord.class), (ModuleRecord) realmObject, update, cache, flags));
        } else if (clazz.equals(Module.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_module_ModuleRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_module_ModuleRealmProxy.ModuleColumnInfo) realm.getSchema().getColumnInfo(Module.class), (Module) realmObject, update, cache, flags));
        } else if (clazz.equals(ModuleField.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_module_ModuleFieldRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_module_ModuleFieldRealmProxy.ModuleFieldColumnInfo) realm.getSchema().getColumnInfo(ModuleField.class), (ModuleField) realmObject, update, cache, flags));
        } else if (clazz.equals(ElementProps.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_module_ElementPropsRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_module_ElementPropsRealmProxy.ElementPropsColumnInfo) realm.getSchema().getColumnInfo(ElementProps.class), (ElementProps) realmObject, update, cache, flags));
        } else if (clazz.equals(ModuleGroup.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_module_ModuleGroupRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_module_ModuleGroupRealmProxy.ModuleGroupColumnInfo) realm.getSchema().getColumnInfo(ModuleGroup.class), (ModuleGroup) realmObject, update, cache, flags));
        } else if (clazz.equals(ModuleFieldDependency.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_module_ModuleFieldDependencyRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_module_ModuleFieldDependencyRealmProxy.ModuleFieldDependencyColumnInfo) realm.getSchema().getColumnInfo(ModuleFieldDependency.class), (ModuleFieldDependency) realmObject, update, cache, flags));
        } else if (clazz.equals(AddOn.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_module_AddOnRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_module_AddOnRealmProxy.AddOnColumnInfo) realm.getSchema().getColumnInfo(AddOn.class), (AddOn) realmObject, update, cache, flags));
        } else if (clazz.equals(Form.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_addons_FormRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_addons_FormRealmProxy.FormColumnInfo) realm.getSchema().getColumnInfo(Form.class), (Form) realmObject, update, cache, flags));
        } else if (clazz.equals(AddOns.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_addons_AddOnsRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_addons_AddOnsRealmProxy.AddOnsColumnInfo) realm.getSchema().getColumnInfo(AddOns.class), (AddOns) realmObject, update, cache, flags));
        } else if (clazz.equals(AppVersion.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_versions_AppVersionRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_versions_AppVersionRealmProxy.AppVersionColumnInfo) realm.getSchema().getColumnInfo(AppVersion.class), (AppVersion) realmObject, update, cache, flags));
        } else if (clazz.equals(QueuedFormSubmission.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.QueuedFormSubmissionColumnInfo) realm.getSchema().getColumnInfo(QueuedFormSubmission.class), (QueuedFormSubmission) realmObject, update, cache, flags));
        } else if (clazz.equals(FormQueue.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxy.FormQueueColumnInfo) realm.getSchema().getColumnInfo(FormQueue.class), (FormQueue) realmObject, update, cache, flags));
        } else if (clazz.equals(Menu.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_menu_MenuRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_menu_MenuRealmProxy.MenuColumnInfo) realm.getSchema().getColumnInfo(Menu.class), (Menu) realmObject, update, cache, flags));
        } else if (clazz.equals(MenuItem.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_menu_MenuItemRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_menu_MenuItemRealmProxy.MenuItemColumnInfo) realm.getSchema().getColumnInfo(MenuItem.class), (MenuItem) realmObject, update, cache, flags));
        } else if (clazz.equals(FileDownload.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_files_FileDownloadRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_files_FileDownloadRealmProxy.FileDownloadColumnInfo) realm.getSchema().getColumnInfo(FileDownload.class), (FileDownload) realmObject, update, cache, flags));
        } else if (clazz.equals(ModuleLinkFromModule.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_modulelinks_ModuleLinkFromModuleRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_modulelinks_ModuleLinkFromModuleRealmProxy.ModuleLinkFromModuleColumnInfo) realm.getSchema().getColumnInfo(ModuleLinkFromModule.class), (ModuleLinkFromModule) realmObject, update, cache, flags));
        } else if (clazz.equals(ModuleLinkButton.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_modulelinks_ModuleLinkButtonRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_modulelinks_ModuleLinkButtonRealmProxy.ModuleLinkButtonColumnInfo) realm.getSchema().getColumnInfo(ModuleLinkButton.class), (ModuleLinkButton) realmObject, update, cache, flags));
        } else if (clazz.equals(ModuleLink.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxy.ModuleLinkColumnInfo) realm.getSchema().getColumnInfo(ModuleLink.class), (ModuleLink) realmObject, update, cache, flags));
        } else if (clazz.equals(ModuleLinkToModule.class)) {
            return (E) clazz.cast(com_zenrera_soda_data_model_modulelinks_ModuleLinkToModuleRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_modulelinks_ModuleLinkToModuleRealmProxy.ModuleLinkToModuleColumnInfo) realm.getSchema().getColumnInfo(ModuleLinkToModule.class), (ModuleLinkToModule) realmObject, update, cache, flags));
        } else {
            // clazz here is the unwrapped class, which is not necessarily realmObject.getClass().
            // For a proxy instance it is the proxy's superclass, so the exception is built from
            // the model-level class.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts one object through its class's proxy and returns nothing. cache belongs to the
     * caller and is handed through as is; this method neither reads nor clears it. That is what
     * lets insert(Realm, Collection) pass one map into every element's insert.
     */
    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // If object is null, the instanceof test is false and object.getClass() throws
        // NullPointerException before any branch is tried. For non-null input the class is
        // unwrapped exactly as in copyOrUpdate, so a managed and an unmanaged object of one model
        // take the same branch.
        Class clazz = object instanceof RealmObjectProxy ? object.getClass().getSuperclass() : object.getClass();

        if (clazz.equals(LocationLinkCircularRegion.class)) {
            // The cast to LocationLinkCircularRegion cannot fail, because the branch test above
            // has just matched clazz to that class. A proxy whose superclass is
            // LocationLinkCircularRegion is still an instance of it.
            com_zenrera_soda_data_model_locationlinks_LocationLinkCircularRegionRealmProxy.insert(realm, (LocationLinkCircularRegion) object, cache);
        } else if (clazz.equals(LocationLinkModuleLink.class)) {
            com_zenrera_soda_data_model_locationlinks_LocationLinkModuleLinkRealmProxy.insert(realm, (LocationLinkModuleLink) object, cache);
        } else if (clazz.equals(LocationLinkMonitoringSettings.class)) {
            com_zenrera_soda_data_model_locationlinks_LocationLinkMonitoringSettingsRealmProxy.insert(realm, (LocationLinkMonitoringSettings) object, cache);
        } else if (clazz.equals(LocationLinkBeaconRegion.class)) {
            com_zenrera_soda_data_model_locationlinks_LocationLinkBeaconRegionRealmProxy.insert(realm, (LocationLinkBeaconRegion) object, cache);
        } else if (clazz.equals(LocationLinkNotification.class)) {
            com_zenrera_soda_data_model_locationlinks_LocationLinkNotificationRealmProxy.insert(realm, (LocationLinkNotification) object, cache);
        } else if (clazz.equals(LocationLink.class)) {
            com_zenrera_soda_data_model_locationlinks_LocationLinkRealmProxy.insert(realm, (LocationLink) object, cache);
        } else if (clazz.equals(AppAccess.class)) {
            com_zenrera_soda_data_model_access_AppAccessRealmProxy.insert(realm, (AppAccess) object, cache);
        } else if (clazz.equals(User.class)) {
            com_zenrera_soda_data_model_access_UserRealmProxy.insert(realm, (User) object, cache);
        } else if (clazz.equals(EntityData.class)) {
            com_zenrera_soda_data_model_entity_EntityDataRealmProxy.insert(realm, (EntityData) object, cache);
        } else if (clazz.equals(LastModifiedDataItem.class)) {
            com_zenrera_soda_data_model_entity_LastModifiedDataItemRealmProxy.insert(realm, (LastModifiedDataItem) object, cache);
        } else if (clazz.equals(LastModifiedDataModule.class)) {
            com_zenrera_soda_data_model_entity_LastModifiedDataModuleRealmProxy.insert(realm, (LastModifiedDataModule) object, cache);
        } else if (clazz.equals(LastModifiedDataModuleHash.class)) {
            com_zenrera_soda_data_model_entity_LastModifiedDataModuleHashRealmProxy.insert(realm, (LastModifiedDataModuleHash) object, cache);
        } else if (clazz.equals(EntityDatabase.class)) {
            com_zenrera_soda_data_model_entity_EntityDatabaseRealmProxy.insert(realm, (EntityDatabase) object, cache);
        } else if (clazz.equals(ModuleInfo.class)) {
            com_zenrera_soda_data_model_module_ModuleInfoRealmProxy.insert(realm, (ModuleInfo) object, cache);
        } else if (clazz.equals(ModuleContactDataItem.class)) {
            com_zenrera_soda_data_model_module_ModuleContactDataItemRealmProxy.insert(realm, (ModuleContactDataItem) object, cache);
        } else if (clazz.equals(OptionDataItem.class)) {
            com_zenrera_soda_data_model_module_OptionDataItemRealmProxy.insert(realm, (OptionDataItem) object, cache);
        } else if (clazz.equals(ModuleContactData.class)) {
            com_zenrera_soda_data_model_module_ModuleContactDataRealmProxy.insert(realm, (ModuleContactData) object, cache);
        } else if (clazz.equals(ModuleDataItem.class)) {
            com_zenrera_soda_data_model_module_ModuleDataItemRealmProxy.insert(realm, (ModuleDataItem) object, cache);
        } else if (clazz.equals(ModuleData.class)) {
            com_zenrera_soda_data_model_module_ModuleDataRealmProxy.insert(realm, (ModuleData) object, cache);
        } else if (clazz.equals(ModuleFieldValue.class)) {
            com_zenrera_soda_data_model_module_ModuleFieldValueRealmProxy.insert(realm, (ModuleFieldValue) object, cache);
        } else if (clazz.equals(OptionData.class)) {
            com_zenrera_soda_data_model_module_OptionDataRealmProxy.insert(realm, (OptionData) object, cache);
        } else if (clazz.equals(ModuleSetting.class)) {
            com_zenrera_soda_data_model_module_ModuleSettingRealmProxy.insert(realm, (ModuleSetting) object, cache);
        } else if (clazz.equals(ModuleRecord.class)) {
            com_zenrera_soda_data_model_module_ModuleRecordRealmProxy.insert(realm, (ModuleRecord) object, cache);
        } else if (clazz.equals(Module.class)) {
            com_zenrera_soda_data_model_module_ModuleRealmProxy.insert(realm, (Module) object, cache);
        } else if (clazz.equals(ModuleField.class)) {
            com_zenrera_soda_data_model_module_ModuleFieldRealmProxy.insert(realm, (ModuleField) object, cache);
        } else if (clazz.equals(ElementProps.class)) {
            com_zenrera_soda_data_model_module_ElementPropsRealmProxy.insert(realm, (ElementProps) object, cache);
        } else if (clazz.equals(ModuleGroup.class)) {
            com_zenrera_soda_data_model_module_ModuleGroupRealmProxy.insert(realm, (ModuleGroup) object, cache);
        } else if (clazz.equals(ModuleFieldDependency.class)) {
            com_zenrera_soda_data_model_module_ModuleFieldDependencyRealmProxy.insert(realm, (ModuleFieldDependency) object, cache);
        } else if (clazz.equals(AddOn.class)) {
            com_zenrera_soda_data_model_module_AddOnRealmProxy.insert(realm, (AddOn) object, cache);
        } else if (clazz.equals(Form.class)) {
            com_zenrera_soda_data_model_addons_FormRealmProxy.insert(realm, (Form) object, cache);
        } else if (clazz.equals(AddOns.class)) {
            com_zenrera_soda_data_model_addons_AddOnsRealmProxy.insert(realm, (AddOns) object, cache);
        } else if (clazz.equals(AppVersion.class)) {
            com_zenrera_soda_data_model_versions_AppVersionRealmProxy.insert(realm, (AppVersion) object, cache);
        } else if (clazz.equals(QueuedFormSubmission.class)) {
            com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.insert(realm, (QueuedFormSubmission) object, cache);
        } else if (clazz.equals(FormQueue.class)) {
            com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxy.insert(realm, (FormQueue) object, cache);
        } else if (clazz.equals(Menu.class)) {
            com_zenrera_soda_data_model_menu_MenuRealmProxy.insert(realm, (Menu) object, cache);
        } else if (clazz.equals(MenuItem.class)) {
            com_zenrera_soda_data_model_menu_MenuItemRealmProxy.insert(realm, (MenuItem) object, cache);
        } else if (clazz.equals(FileDownload.class)) {
            com_zenrera_soda_data_model_files_FileDownloadRealmProxy.insert(realm, (FileDownload) object, cache);
        } else if (clazz.equals(ModuleLinkFromModule.class)) {
            com_zenrera_soda_data_model_modulelinks_ModuleLinkFromModuleRealmProxy.insert(realm, (ModuleLinkFromModule) object, cache);
        } else if (clazz.equals(ModuleLinkButton.class)) {
            com_zenrera_soda_data_model_modulelinks_ModuleLinkButtonRealmProxy.insert(realm, (ModuleLinkButton) object, cache);
        } else if (clazz.equals(ModuleLink.class)) {
            com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxy.insert(realm, (ModuleLink) object, cache);
        } else if (clazz.equals(ModuleLinkToModule.class)) {
            com_zenrera_soda_data_model_modulelinks_ModuleLinkToModuleRealmProxy.insert(realm, (ModuleLinkToModule) object, cache);
        } else {
            // Reached only by a class outside the 41. In that case the cache and the realm are
            // left exactly as they were when this method was entered.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts a whole collection, assuming its elements share the first element's model class.
     * That first element alone picks the proxy, and its iterator-based insert handles the rest in
     * one call instead of one dispatch per element.
     */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        // The iterator is created once and shared. This method consumes the first element itself
        // and then hands the same iterator, already advanced past that element, to the proxy for
        // the rest.
        Iterator<? extends RealmModel> iterator = objects.iterator();
        // One cache serves the whole collection. Its initial capacity is objects.size(), which is
        // only a sizing hint: for 100 objects HashMap rounds to 128 buckets with a threshold of
        // 96, and the map grows on its own if more entries are stored.
        HashMap<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());

        // An empty collection skips everything. No proxy is called, so inserting an empty
        // collection does nothing and raises no error.
        if (iterator.hasNext()) {
            // The first element's class decides which proxy inserts the rest of the collection.
            RealmModel realmObject = iterator.next();
            // The class computed here stays in clazz and is reused for the second dispatch below.
            // The rest of the collection is therefore routed without this method inspecting any
            // other element's class.
            Class clazz = realmObject instanceof RealmObjectProxy ? realmObject.getClass().getSuperclass() : realmObject.getClass();

            if (clazz.equals(LocationLinkCircularRegion.class)) {
                // The first element goes through the single-object insert, the same call that
                // insert(Realm, RealmModel, Map) makes, and uses the shared cache.
                com_zenrera_soda_data_model_locationlinks_LocationLinkCircularRegionRealmProxy.insert(realm, (LocationLinkCircularRegion) realmObject, cache);
            } else if (clazz.equals(LocationLinkModuleLink.class)) {
                com_zenrera_soda_data_model_locationlinks_LocationLinkModuleLinkRealmProxy.insert(realm, (LocationLinkModuleLink) realmObject, cache);
            } else if (clazz.equals(LocationLinkMonitoringSettings.class)) {
                com_zenrera_soda_data_model_locationlinks_LocationLinkMonitoringSettingsRealmProxy.insert(realm, (LocationLinkMonitoringSettings) realmObject, cache);
            } else if (clazz.equals(LocationLinkBeaconRegion.class)) {
                com_zenrera_soda_data_model_locationlinks_LocationLinkBeaconRegionRealmProxy.insert(realm, (LocationLinkBeaconRegion) realmObject, cache);
            } else if (clazz.equals(LocationLinkNotification.class)) {
                com_zenrera_soda_data_model_locationlinks_LocationLinkNotificationRealmProxy.insert(realm, (LocationLinkNotification) realmObject, cache);
            } else if (clazz.equals(LocationLink.class)) {
                com_zenrera_soda_data_model_locationlinks_LocationLinkRealmProxy.insert(realm, (LocationLink) realmObject, cache);
            } else if (clazz.equals(AppAccess.class)) {
                com_zenrera_soda_data_model_access_AppAccessRealmProxy.insert(realm, (AppAccess) realmObject, cache);
            } else if (clazz.equals(User.class)) {
                com_zenrera_soda_data_model_access_UserRealmProxy.insert(realm, (User) realmObject, cache);
            } else if (clazz.equals(EntityData.class)) {
                com_zenrera_soda_data_model_entity_EntityDataRealmProxy.insert(realm, (EntityData) realmObject, cache);
            } else if (clazz.equals(LastModifiedDataItem.class)) {
                com_zenrera_soda_data_model_entity_LastModifiedDataItemRealmProxy.insert(realm, (LastModifiedDataItem) realmObject, cache);
            } else if (clazz.equals(LastModifiedDataModule.class)) {
                com_zenrera_soda_data_model_entity_LastModifiedDataModuleRealmProxy.insert(realm, (LastModifiedDataModule) realmObject, cache);
            } else if (clazz.equals(LastModifiedDataModuleHash.class)) {
                com_zenrera_soda_data_model_entity_LastModifiedDataModuleHashRealmProxy.insert(realm, (LastModifiedDataModuleHash) realmObject, cache);
            } else if (clazz.equals(EntityDatabase.class)) {
                com_zenrera_soda_data_model_entity_EntityDatabaseRealmProxy.insert(realm, (EntityDatabase) realmObject, cache);
            } else if (clazz.equals(ModuleInfo.class)) {
                com_zenrera_soda_data_model_module_ModuleInfoRealmProxy.insert(realm, (ModuleInfo) realmObject, cache);
            } else if (clazz.equals(ModuleContactDataItem.class)) {
                com_zenrera_soda_data_model_module_ModuleContactDataItemRealmProxy.insert(realm, (ModuleContactDataItem) realmObject, cache);
            } else if (clazz.equals(OptionDataItem.class)) {
                com_zenrera_soda_data_model_module_OptionDataItemRealmProxy.insert(realm, (OptionDataItem) realmObject, cache);
            } else if (clazz.equals(ModuleContactData.class)) {
                com_zenrera_soda_data_model_module_ModuleContactDataRealmProxy.insert(realm, (ModuleContactData) realmObject, cache);
            } else if (clazz.equals(ModuleDataItem.class)) {
                com_zenrera_soda_data_model_module_ModuleDataItemRealmProxy.insert(realm, (ModuleDataItem) realmObject, cache);
            } else if (clazz.equals(ModuleData.class)) {
                com_zenrera_soda_data_model_module_ModuleDataRealmProxy.insert(realm, (ModuleData) realmObject, cache);
            } else if (clazz.equals(ModuleFieldValue.class)) {
                com_zenrera_soda_data_model_module_ModuleFieldValueRealmProxy.insert(realm, (ModuleFieldValue) realmObject, cache);
            } else if (clazz.equals(OptionData.class)) {
                com_zenrera_soda_data_model_module_OptionDataRealmProxy.insert(realm, (OptionData) realmObject, cache);
            } else if (clazz.equals(ModuleSetting.class)) {
                com_zenrera_soda_data_model_module_ModuleSettingRealmProxy.insert(realm, (ModuleSetting) realmObject, cache);
            } else if (clazz.equals(ModuleRecord.class)) {
                com_zenrera_soda_data_model_module_ModuleRecordRealmProxy.insert(realm, (ModuleRecord) realmObject, cache);
            } else if (clazz.equals(Module.class)) {
                com_zenrera_soda_data_model_module_ModuleRealmProxy.insert(realm, (Module) realmObject, cache);
            } else if (clazz.equals(ModuleField.class)) {
                com_zenrera_soda_data_model_module_ModuleFieldRealmProxy.insert(realm, (ModuleField) realmObject, cache);
            } else if (clazz.equals(ElementProps.class)) {
                com_zenrera_soda_data_model_module_ElementPropsRealmProxy.insert(realm, (ElementProps) realmObject, cache);
            } else if (clazz.equals(ModuleGroup.class)) {
                com_zenrera_soda_data_model_module_ModuleGroupRealmProxy.insert(realm, (ModuleGroup) realmObject, cache);
            } else if (clazz.equals(ModuleFieldDependency.class)) {
                com_zenrera_soda_data_model_module_ModuleFieldDependencyRealmProxy.insert(realm, (ModuleFieldDependency) realmObject, cache);
            } else if (clazz.equals(AddOn.class)) {
                com_zenrera_soda_data_model_module_AddOnRealmProxy.insert(realm, (AddOn) realmObject, cache);
            } else if (clazz.equals(Form.class)) {
                com_zenrera_soda_data_model_addons_FormRealmProxy.insert(realm, (Form) realmObject, cache);
            } else if (clazz.equals(AddOns.class)) {
                com_zenrera_soda_data_model_addons_AddOnsRealmProxy.insert(realm, (AddOns) realmObject, cache);
            } else if (clazz.equals(AppVersion.class)) {
                com_zenrera_soda_data_model_versions_AppVersionRealmProxy.insert(realm, (AppVersion) realmObject, cache);
            } else if (clazz.equals(QueuedFormSubmission.class)) {
                com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.insert(realm, (QueuedFormSubmission) realmObject, cache);
            } else if (clazz.equals(FormQueue.class)) {
                com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxy.insert(realm, (FormQueue) realmObject, cache);
            } else if (clazz.equals(Menu.class)) {
                com_zenrera_soda_data_model_menu_MenuRealmProxy.insert(realm, (Menu) realmObject, cache);
            } else if (clazz.equals(MenuItem.class)) {
                com_zenrera_soda_data_model_menu_MenuItemRealmProxy.insert(realm, (MenuItem) realmObject, cache);
            } else if (clazz.equals(FileDownload.class)) {
                com_zenrera_soda_data_model_files_FileDownloadRealmProxy.insert(realm, (FileDownload) realmObject, cache);
            } else if (clazz.equals(ModuleLinkFromModule.class)) {
                com_zenrera_soda_data_model_modulelinks_ModuleLinkFromModuleRealmProxy.insert(realm, (ModuleLinkFromModule) realmObject, cache);
            } else if (clazz.equals(ModuleLinkButton.class)) {
                com_zenrera_soda_data_model_modulelinks_ModuleLinkButtonRealmProxy.insert(realm, (ModuleLinkButton) realmObject, cache);
            } else if (clazz.equals(ModuleLink.class)) {
                com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxy.insert(realm, (ModuleLink) realmObject, cache);
            } else if (clazz.equals(ModuleLinkToModule.class)) {
                com_zenrera_soda_data_model_modulelinks_ModuleLinkToModuleRealmProxy.insert(realm, (ModuleLinkToModule) realmObject, cache);
            } else {
                // An unknown first class throws here before this method has inserted anything. The
                // collection is rejected as a whole at that point, and no later element is
                // reached.
                throw getMissingProxyClassException(clazz);
            }

            // Worked example: for a list [a, b, c] of Menu objects, a was inserted above and this
            // check sees b. Menu's iterator-based insert then receives an iterator that yields b
            // and then c. For a one-element list hasNext is false here and the second chain is
            // skipped.
            if (iterator.hasNext()) {
                if (clazz.equals(LocationLinkCircularRegion.class)) {
                    // This overload takes the iterator rather than the collection. It continues
                    // from where this method stopped and receives the same cache the first insert
                    // was given.
                    com_zenrera_soda_data_model_locationlinks_LocationLinkCircularRegionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(LocationLinkModuleLink.class)) {
                    com_zenrera_soda_data_model_locationlinks_LocationLinkModuleLinkRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(LocationLinkMonitoringSettings.class)) {
                    com_zenrera_soda_data_model_locationlinks_LocationLinkMonitoringSettingsRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(LocationLinkBeaconRegion.class)) {
                    com_zenrera_soda_data_model_locationlinks_LocationLinkBeaconRegionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(LocationLinkNotification.class)) {
                    com_zenrera_soda_data_model_locationlinks_LocationLinkNotificationRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(LocationLink.class)) {
                    com_zenrera_soda_data_model_locationlinks_LocationLinkRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(AppAccess.class)) {
                    com_zenrera_soda_data_model_access_AppAccessRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(User.class)) {
                    com_zenrera_soda_data_model_access_UserRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(EntityData.class)) {
                    com_zenrera_soda_data_model_entity_EntityDataRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(LastModifiedDataItem.class)) {
                    com_zenrera_soda_data_model_entity_LastModifiedDataItemRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(LastModifiedDataModule.class)) {
                    com_zenrera_soda_data_model_entity_LastModifiedDataModuleRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(LastModifiedDataModuleHash.class)) {
                    com_zenrera_soda_data_model_entity_LastModifiedDataModuleHashRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(EntityDatabase.class)) {
                    com_zenrera_soda_data_model_entity_EntityDatabaseRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ModuleInfo.class)) {
                    com_zenrera_soda_data_model_module_ModuleInfoRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ModuleContactDataItem.class)) {
                    com_zenrera_soda_data_model_module_ModuleContactDataItemRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(OptionDataItem.class)) {
                    com_zenrera_soda_data_model_module_OptionDataItemRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ModuleContactData.class)) {
                    com_zenrera_soda_data_model_module_ModuleContactDataRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ModuleDataItem.class)) {
                    com_zenrera_soda_data_model_module_ModuleDataItemRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ModuleData.class)) {
                    com_zenrera_soda_data_model_module_ModuleDataRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ModuleFieldValue.class)) {
                    com_zenrera_soda_data_model_module_ModuleFieldValueRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(OptionData.class)) {
                    com_zenrera_soda_data_model_module_OptionDataRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ModuleSetting.class)) {
                    com_zenrera_soda_data_model_module_ModuleSettingRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ModuleRecord.class)) {
                    com_zenrera_soda_data_model_module_ModuleRecordRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Module.class)) {
                    com_zenrera_soda_data_model_module_ModuleRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ModuleField.class)) {
                    com_zenrera_soda_data_model_module_ModuleFieldRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ElementProps.class)) {
                    com_zenrera_soda_data_model_module_ElementPropsRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ModuleGroup.class)) {
                    com_zenrera_soda_data_model_module_ModuleGroupRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ModuleFieldDependency.class)) {
                    com_zenrera_soda_data_model_module_ModuleFieldDependencyRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(AddOn.class)) {
                    com_zenrera_soda_data_model_module_AddOnRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Form.class)) {
                    com_zenrera_soda_data_model_addons_FormRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(AddOns.class)) {
                    com_zenrera_soda_data_model_addons_AddOnsRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(AppVersion.class)) {
                    com_zenrera_soda_data_model_versions_AppVersionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(QueuedFormSubmission.class)) {
                    com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(FormQueue.class)) {
                    com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Menu.class)) {
                    com_zenrera_soda_data_model_menu_MenuRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(MenuItem.class)) {
                    com_zenrera_soda_data_model_menu_MenuItemRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(FileDownload.class)) {
                    com_zenrera_soda_data_model_files_FileDownloadRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ModuleLinkFromModule.class)) {
                    com_zenrera_soda_data_model_modulelinks_ModuleLinkFromModuleRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ModuleLinkButton.class)) {
                    com_zenrera_soda_data_model_modulelinks_ModuleLinkButtonRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ModuleLink.class)) {
                    com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ModuleLinkToModule.class)) {
                    com_zenrera_soda_data_model_modulelinks_ModuleLinkToModuleRealmProxy.insert(realm, iterator, cache);
                } else {
                    // clazz has already matched a branch in the first chain, or the method would
                    // have thrown there. This else can therefore be reached only if the two chains
                    // stop listing the same classes, so keep them in step when adding a model.
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Same shape as insert(Realm, RealmModel, Map), but it calls each proxy's insertOrUpdate
     * instead of insert. Unwrapping, cache handling and the exception for an unknown class are the
     * same; only the proxy method differs across all 41 branches.
     */
    @Override
    public void insertOrUpdate(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // clazz is derived on each call. Two consecutive calls, one with a managed object and one
        // with an unmanaged object of the same model, take the same branch.
        Class clazz = object instanceof RealmObjectProxy ? object.getClass().getSuperclass() : object.getClass();

        if (clazz.equals(LocationLinkCircularRegion.class)) {
            // The Long values in cache are whatever the proxy stores. This method only forwards
            // the map and never looks inside it.
            com_zenrera_soda_data_model_locationlinks_LocationLinkCircularRegionRealmProxy.insertOrUpdate(realm, (LocationLinkCircularRegion) object, cache);
        } else if (clazz.equals(LocationLinkModuleLink.class)) {
            com_zenrera_soda_data_model_locationlinks_LocationLinkModuleLinkRealmProxy.insertOrUpdate(realm, (LocationLinkModuleLink) object, cache);
        } else if (clazz.equals(LocationLinkMonitoringSettings.class)) {
            com_zenrera_soda_data_model_locationlinks_LocationLinkMonitoringSettingsRealmProxy.insertOrUpdate(realm, (LocationLinkMonitoringSettings) object, cache);
        } else if (clazz.equals(LocationLinkBeaconRegion.class)) {
            com_zenrera_soda_data_model_locationlinks_LocationLinkBeaconRegionRealmProxy.insertOrUpdate(realm, (LocationLinkBeaconRegion) object, cache);
        } else if (clazz.equals(LocationLinkNotification.class)) {
            com_zenrera_soda_data_model_locationlinks_LocationLinkNotificationRealmProxy.insertOrUpdate(realm, (LocationLinkNotification) object, cache);
        } else if (clazz.equals(LocationLink.class)) {
            com_zenrera_soda_data_model_locationlinks_LocationLinkRealmProxy.insertOrUpdate(realm, (LocationLink) object, cache);
        } else if (clazz.equals(AppAccess.class)) {
            com_zenrera_soda_data_model_access_AppAccessRealmProxy.insertOrUpdate(realm, (AppAccess) object, cache);
        } else if (clazz.equals(User.class)) {
            com_zenrera_soda_data_model_access_UserRealmProxy.insertOrUpdate(realm, (User) object, cache);
        } else if (clazz.equals(EntityData.class)) {
            com_zenrera_soda_data_model_entity_EntityDataRealmProxy.insertOrUpdate(realm, (EntityData) object, cache);
        } else if (clazz.equals(LastModifiedDataItem.class)) {
            com_zenrera_soda_data_model_entity_LastModifiedDataItemRealmProxy.insertOrUpdate(realm, (LastModifiedDataItem) object, cache);
        } else if (clazz.equals(LastModifiedDataModule.class)) {
            com_zenrera_soda_data_model_entity_LastModifiedDataModuleRealmProxy.insertOrUpdate(realm, (LastModifiedDataModule) object, cache);
        } else if (clazz.equals(LastModifiedDataModuleHash.class)) {
            com_zenrera_soda_data_model_entity_LastModifiedDataModuleHashRealmProxy.insertOrUpdate(realm, (LastModifiedDataModuleHash) object, cache);
        } else if (clazz.equals(EntityDatabase.class)) {
            com_zenrera_soda_data_model_entity_EntityDatabaseRealmProxy.insertOrUpdate(realm, (EntityDatabase) object, cache);
        } else if (clazz.equals(ModuleInfo.class)) {
            com_zenrera_soda_data_model_module_ModuleInfoRealmProxy.insertOrUpdate(realm, (ModuleInfo) object, cache);
        } else if (clazz.equals(ModuleContactDataItem.class)) {
            com_zenrera_soda_data_model_module_ModuleContactDataItemRealmProxy.insertOrUpdate(realm, (ModuleContactDataItem) object, cache);
        } else if (clazz.equals(OptionDataItem.class)) {
            com_zenrera_soda_data_model_module_OptionDataItemRealmProxy.insertOrUpdate(realm, (OptionDataItem) object, cache);
        } else if (clazz.equals(ModuleContactData.class)) {
            com_zenrera_soda_data_model_module_ModuleContactDataRealmProxy.insertOrUpdate(realm, (ModuleContactData) object, cache);
        } else if (clazz.equals(ModuleDataItem.class)) {
            com_zenrera_soda_data_model_module_ModuleDataItemRealmProxy.insertOrUpdate(realm, (ModuleDataItem) object, cache);
        } else if (clazz.equals(ModuleData.class)) {
            com_zenrera_soda_data_model_module_ModuleDataRealmProxy.insertOrUpdate(realm, (ModuleData) object, cache);
        } else if (clazz.equals(ModuleFieldValue.class)) {
            com_zenrera_soda_data_model_module_ModuleFieldValueRealmProxy.insertOrUpdate(realm, (ModuleFieldValue) object, cache);
        } else if (clazz.equals(OptionData.class)) {
            com_zenrera_soda_data_model_module_OptionDataRealmProxy.insertOrUpdate(realm, (OptionData) object, cache);
        } else if (clazz.equals(ModuleSetting.class)) {
            com_zenrera_soda_data_model_module_ModuleSettingRealmProxy.insertOrUpdate(realm, (ModuleSetting) object, cache);
        } else if (clazz.equals(ModuleRecord.class)) {
            com_zenrera_soda_data_model_module_ModuleRecordRealmProxy.insertOrUpdate(realm, (ModuleRecord) object, cache);
        } else if (clazz.equals(Module.class)) {
            com_zenrera_soda_data_model_module_ModuleRealmProxy.insertOrUpdate(realm, (Module) object, cache);
        } else if (clazz.equals(ModuleField.class)) {
            com_zenrera_soda_data_model_module_ModuleFieldRealmProxy.insertOrUpdate(realm, (ModuleField) object, cache);
        } else if (clazz.equals(ElementProps.class)) {
            com_zenrera_soda_data_model_module_ElementPropsRealmProxy.insertOrUpdate(realm, (ElementProps) object, cache);
        } else if (clazz.equals(ModuleGroup.class)) {
            com_zenrera_soda_data_model_module_ModuleGroupRealmProxy.insertOrUpdate(realm, (ModuleGroup) object, cache);
        } else if (clazz.equals(ModuleFieldDependency.class)) {
            com_zenrera_soda_data_model_module_ModuleFieldDependencyRealmProxy.insertOrUpdate(realm, (ModuleFieldDependency) object, cache);
        } else if (clazz.equals(AddOn.class)) {
            com_zenrera_soda_data_model_module_AddOnRealmProxy.insertOrUpdate(realm, (AddOn) object, cache);
        } else if (clazz.equals(Form.class)) {
            com_zenrera_soda_data_model_addons_FormRealmProxy.insertOrUpdate(realm, (Form) object, cache);
        } else if (clazz.equals(AddOns.class)) {
            com_zenrera_soda_data_model_addons_AddOnsRealmProxy.insertOrUpdate(realm, (AddOns) object, cache);
        } else if (clazz.equals(AppVersion.class)) {
            com_zenrera_soda_data_model_versions_AppVersionRealmProxy.insertOrUpdate(realm, (AppVersion) object, cache);
        } else if (clazz.equals(QueuedFormSubmission.class)) {
            com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.insertOrUpdate(realm, (QueuedFormSubmission) object, cache);
        } else if (clazz.equals(FormQueue.class)) {
            com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxy.insertOrUpdate(realm, (FormQueue) object, cache);
        } else if (clazz.equals(Menu.class)) {
            com_zenrera_soda_data_model_menu_MenuRealmProxy.insertOrUpdate(realm, (Menu) object, cache);
        } else if (clazz.equals(MenuItem.class)) {
            com_zenrera_soda_data_model_menu_MenuItemRealmProxy.insertOrUpdate(realm, (MenuItem) object, cache);
        } else if (clazz.equals(FileDownload.class)) {
            com_zenrera_soda_data_model_files_FileDownloadRealmProxy.insertOrUpdate(realm, (FileDownload) object, cache);
        } else if (clazz.equals(ModuleLinkFromModule.class)) {
            com_zenrera_soda_data_model_modulelinks_ModuleLinkFromModuleRealmProxy.insertOrUpdate(realm, (ModuleLinkFromModule) object, cache);
        } else if (clazz.equals(ModuleLinkButton.class)) {
            com_zenrera_soda_data_model_modulelinks_ModuleLinkButtonRealmProxy.insertOrUpdate(realm, (ModuleLinkButton) object, cache);
        } else if (clazz.equals(ModuleLink.class)) {
            com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxy.insertOrUpdate(realm, (ModuleLink) object, cache);
        } else if (clazz.equals(ModuleLinkToModule.class)) {
            com_zenrera_soda_data_model_modulelinks_ModuleLinkToModuleRealmProxy.insertOrUpdate(realm, (ModuleLinkToModule) object, cache);
        } else {
            // Reached only for a class outside the 41, before any proxy has been called for this
            // object.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Built differently from insert(Realm, Collection). The first element's class is stored in
     * firstClass, and the second dispatch sits outside the first if, guarded by its own hasNext
     * check. The outcome is the same: the first element goes through the single-object upsert, the
     * rest go through the proxy's iterator overload, and all of them share one cache.
     */
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        // Same sizing rule as in the insert variant: objects.size() is only the starting capacity,
        // and the map grows as needed.
        HashMap<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // Class of the first element; it decides which proxy handles the remaining elements.
        Class firstClass = null;

        // For an empty collection this block is skipped and firstClass stays null.
        if (iterator.hasNext()) {
            RealmModel realmObject = iterator.next();
            // This local clazz exists only inside the block. It is copied to firstClass after the
            // first upsert so that the dispatch outside the block can still use it.
            Class clazz = realmObject instanceof RealmObjectProxy ? realmObject.getClass().getSuperclass() : realmObject.getClass();
            if (clazz.equals(LocationLinkCircularRegion.class)) {
                // The first element is upserted on its own with the single-object overload, the
                // same route that insertOrUpdate(Realm, RealmModel, Map) takes, before any other
                // element is touched.
                com_zenrera_soda_data_model_locationlinks_LocationLinkCircularRegionRealmProxy.insertOrUpdate(realm, (LocationLinkCircularRegion) realmObject, cache);
            } else if (clazz.equals(LocationLinkModuleLink.class)) {
                com_zenrera_soda_data_model_locationlinks_LocationLinkModuleLinkRealmProxy.insertOrUpdate(realm, (LocationLinkModuleLink) realmObject, cache);
            } else if (clazz.equals(LocationLinkMonitoringSettings.class)) {
                com_zenrera_soda_data_model_locationlinks_LocationLinkMonitoringSettingsRealmProxy.insertOrUpdate(realm, (LocationLinkMonitoringSettings) realmObject, cache);
            } else if (clazz.equals(LocationLinkBeaconRegion.class)) {
                com_zenrera_soda_data_model_locationlinks_LocationLinkBeaconRegionRealmProxy.insertOrUpdate(realm, (LocationLinkBeaconRegion) realmObject, cache);
            } else if (clazz.equals(LocationLinkNotification.class)) {
                com_zenrera_soda_data_model_locationlinks_LocationLinkNotificationRealmProxy.insertOrUpdate(realm, (LocationLinkNotification) realmObject, cache);
            } else if (clazz.equals(LocationLink.class)) {
                com_zenrera_soda_data_model_locationlinks_LocationLinkRealmProxy.insertOrUpdate(realm, (LocationLink) realmObject, cache);
            } else if (clazz.equals(AppAccess.class)) {
                com_zenrera_soda_data_model_access_AppAccessRealmProxy.insertOrUpdate(realm, (AppAccess) realmObject, cache);
            } else if (clazz.equals(User.class)) {
                com_zenrera_soda_data_model_access_UserRealmProxy.insertOrUpdate(realm, (User) realmObject, cache);
            } else if (clazz.equals(EntityData.class)) {
                com_zenrera_soda_data_model_entity_EntityDataRealmProxy.insertOrUpdate(realm, (EntityData) realmObject, cache);
            } else if (clazz.equals(LastModifiedDataItem.class)) {
                com_zenrera_soda_data_model_entity_LastModifiedDataItemRealmProxy.insertOrUpdate(realm, (LastModifiedDataItem) realmObject, cache);
            } else if (clazz.equals(LastModifiedDataModule.class)) {
                com_zenrera_soda_data_model_entity_LastModifiedDataModuleRealmProxy.insertOrUpdate(realm, (LastModifiedDataModule) realmObject, cache);
            } else if (clazz.equals(LastModifiedDataModuleHash.class)) {
                com_zenrera_soda_data_model_entity_LastModifiedDataModuleHashRealmProxy.insertOrUpdate(realm, (LastModifiedDataModuleHash) realmObject, cache);
            } else if (clazz.equals(EntityDatabase.class)) {
                com_zenrera_soda_data_model_entity_EntityDatabaseRealmProxy.insertOrUpdate(realm, (EntityDatabase) realmObject, cache);
            } else if (clazz.equals(ModuleInfo.class)) {
                com_zenrera_soda_data_model_module_ModuleInfoRealmProxy.insertOrUpdate(realm, (ModuleInfo) realmObject, cache);
            } else if (clazz.equals(ModuleContactDataItem.class)) {
                com_zenrera_soda_data_model_module_ModuleContactDataItemRealmProxy.insertOrUpdate(realm, (ModuleContactDataItem) realmObject, cache);
            } else if (clazz.equals(OptionDataItem.class)) {
                com_zenrera_soda_data_model_module_OptionDataItemRealmProxy.insertOrUpdate(realm, (OptionDataItem) realmObject, cache);
            } else if (clazz.equals(ModuleContactData.class)) {
                com_zenrera_soda_data_model_module_ModuleContactDataRealmProxy.insertOrUpdate(realm, (ModuleContactData) realmObject, cache);
            } else if (clazz.equals(ModuleDataItem.class)) {
                com_zenrera_soda_data_model_module_ModuleDataItemRealmProxy.insertOrUpdate(realm, (ModuleDataItem) realmObject, cache);
            } else if (clazz.equals(ModuleData.class)) {
                com_zenrera_soda_data_model_module_ModuleDataRealmProxy.insertOrUpdate(realm, (ModuleData) realmObject, cache);
            } else if (clazz.equals(ModuleFieldValue.class)) {
                com_zenrera_soda_data_model_module_ModuleFieldValueRealmProxy.insertOrUpdate(realm, (ModuleFieldValue) realmObject, cache);
            } else if (clazz.equals(OptionData.class)) {
                com_zenrera_soda_data_model_module_OptionDataRealmProxy.insertOrUpdate(realm, (OptionData) realmObject, cache);
            } else if (clazz.equals(ModuleSetting.class)) {
                com_zenrera_soda_data_model_module_ModuleSettingRealmProxy.insertOrUpdate(realm, (ModuleSetting) realmObject, cache);
            } else if (clazz.equals(ModuleRecord.class)) {
                com_zenrera_soda_data_model_module_ModuleRecordRealmProxy.insertOrUpdate(realm, (ModuleRecord) realmObject, cache);
            } else if (clazz.equals(Module.class)) {
                com_zenrera_soda_data_model_module_ModuleRealmProxy.insertOrUpdate(realm, (Module) realmObject, cache);
            } else if (clazz.equals(ModuleField.class)) {
                com_zenrera_soda_data_model_module_ModuleFieldRealmProxy.insertOrUpdate(realm, (ModuleField) realmObject, cache);
            } else if (clazz.equals(ElementProps.class)) {
                com_zenrera_soda_data_model_module_ElementPropsRealmProxy.insertOrUpdate(realm, (ElementProps) realmObject, cache);
            } else if (clazz.equals(ModuleGroup.class)) {
                com_zenrera_soda_data_model_module_ModuleGroupRealmProxy.insertOrUpdate(realm, (ModuleGroup) realmObject, cache);
            } else if (clazz.equals(ModuleFieldDependency.class)) {
                com_zenrera_soda_data_model_module_ModuleFieldDependencyRealmProxy.insertOrUpdate(realm, (ModuleFieldDependency) realmObject, cache);
            } else if (clazz.equals(AddOn.class)) {
                com_zenrera_soda_data_model_module_AddOnRealmProxy.insertOrUpdate(realm, (AddOn) realmObject, cache);
            } else if (clazz.equals(Form.class)) {
                com_zenrera_soda_data_model_addons_FormRealmProxy.insertOrUpdate(realm, (Form) realmObject, cache);
            } else if (clazz.equals(AddOns.class)) {
                com_zenrera_soda_data_model_addons_AddOnsRealmProxy.insertOrUpdate(realm, (AddOns) realmObject, cache);
            } else if (clazz.equals(AppVersion.class)) {
                com_zenrera_soda_data_model_versions_AppVersionRealmProxy.insertOrUpdate(realm, (AppVersion) realmObject, cache);
            } else if (clazz.equals(QueuedFormSubmission.class)) {
                com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.insertOrUpdate(realm, (QueuedFormSubmission) realmObject, cache);
            } else if (clazz.equals(FormQueue.class)) {
                com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxy.insertOrUpdate(realm, (FormQueue) realmObject, cache);
            } else if (clazz.equals(Menu.class)) {
                com_zenrera_soda_data_model_menu_MenuRealmProxy.insertOrUpdate(realm, (Menu) realmObject, cache);
            } else if (clazz.equals(MenuItem.class)) {
                com_zenrera_soda_data_model_menu_MenuItemRealmProxy.insertOrUpdate(realm, (MenuItem) realmObject, cache);
            } else if (clazz.equals(FileDownload.class)) {
                com_zenrera_soda_data_model_files_FileDownloadRealmProxy.insertOrUpdate(realm, (FileDownload) realmObject, cache);
            } else if (clazz.equals(ModuleLinkFromModule.class)) {
                com_zenrera_soda_data_model_modulelinks_ModuleLinkFromModuleRealmProxy.insertOrUpdate(realm, (ModuleLinkFromModule) realmObject, cache);
            } else if (clazz.equals(ModuleLinkButton.class)) {
                com_zenrera_soda_data_model_modulelinks_ModuleLinkButtonRealmProxy.insertOrUpdate(realm, (ModuleLinkButton) realmObject, cache);
            } else if (clazz.equals(ModuleLink.class)) {
                com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxy.insertOrUpdate(realm, (ModuleLink) realmObject, cache);
            } else if (clazz.equals(ModuleLinkToModule.class)) {
                com_zenrera_soda_data_model_modulelinks_ModuleLinkToModuleRealmProxy.insertOrUpdate(realm, (ModuleLinkToModule) realmObject, cache);
            } else {
                // If this throws, firstClass is never assigned. The exception leaves the method
                // before the hasNext check below can run.
                throw getMissingProxyClassException(clazz);
            }

            // This assignment happens only after the first element's upsert has returned normally.
            // From here on firstClass is non-null and equals one of the 41 classes.
            firstClass = clazz;
        }

        // This check is what keeps firstClass from being dereferenced while it is null. With an
        // empty collection the iterator has no elements, so hasNext is false and firstClass.equals
        // is never reached. With exactly one element it is false as well, because that element was
        // consumed above.
        if (iterator.hasNext()) {
            // The test uses firstClass, not a fresh class per element. Every remaining element is
            // therefore handed to the first element's proxy.
            if (firstClass.equals(LocationLinkCircularRegion.class)) {
                // The iterator overload continues from the second element, and the cache passed in
                // is the same one the first upsert used.
                com_zenrera_soda_data_model_locationlinks_LocationLinkCircularRegionRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(LocationLinkModuleLink.class)) {
                com_zenrera_soda_data_model_locationlinks_LocationLinkModuleLinkRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(LocationLinkMonitoringSettings.class)) {
                com_zenrera_soda_data_model_locationlinks_LocationLinkMonitoringSettingsRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(LocationLinkBeaconRegion.class)) {
                com_zenrera_soda_data_model_locationlinks_LocationLinkBeaconRegionRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(LocationLinkNotification.class)) {
                com_zenrera_soda_data_model_locationlinks_LocationLinkNotificationRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(LocationLink.class)) {
                com_zenrera_soda_data_model_locationlinks_LocationLinkRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(AppAccess.class)) {
                com_zenrera_soda_data_model_access_AppAccessRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(User.class)) {
                com_zenrera_soda_data_model_access_UserRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(EntityData.class)) {
                com_zenrera_soda_data_model_entity_EntityDataRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(LastModifiedDataItem.class)) {
                com_zenrera_soda_data_model_entity_LastModifiedDataItemRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(LastModifiedDataModule.class)) {
                com_zenrera_soda_data_model_entity_LastModifiedDataModuleRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(LastModifiedDataModuleHash.class)) {
                com_zenrera_soda_data_model_entity_LastModifiedDataModuleHashRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(EntityDatabase.class)) {
                com_zenrera_soda_data_model_entity_EntityDatabaseRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(ModuleInfo.class)) {
                com_zenrera_soda_data_model_module_ModuleInfoRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(ModuleContactDataItem.class)) {
                com_zenrera_soda_data_model_module_ModuleContactDataItemRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(OptionDataItem.class)) {
                com_zenrera_soda_data_model_module_OptionDataItemRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(ModuleContactData.class)) {
                com_zenrera_soda_data_model_module_ModuleContactDataRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(ModuleDataItem.class)) {
                com_zenrera_soda_data_model_module_ModuleDataItemRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(ModuleData.class)) {
                com_zenrera_soda_data_model_module_ModuleDataRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(ModuleFieldValue.class)) {
                com_zenrera_soda_data_model_module_ModuleFieldValueRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(OptionData.class)) {
                com_zenrera_soda_data_model_module_OptionDataRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(ModuleSetting.class)) {
                com_zenrera_soda_data_model_module_ModuleSettingRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(ModuleRecord.class)) {
                com_zenrera_soda_data_model_module_ModuleRecordRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(Module.class)) {
                com_zenrera_soda_data_model_module_ModuleRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(ModuleField.class)) {
                com_zenrera_soda_data_model_module_ModuleFieldRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(ElementProps.class)) {
                com_zenrera_soda_data_model_module_ElementPropsRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(ModuleGroup.class)) {
                com_zenrera_soda_data_model_module_ModuleGroupRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(ModuleFieldDependency.class)) {
                com_zenrera_soda_data_model_module_ModuleFieldDependencyRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(AddOn.class)) {
                com_zenrera_soda_data_model_module_AddOnRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(Form.class)) {
                com_zenrera_soda_data_model_addons_FormRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(AddOns.class)) {
                com_zenrera_soda_data_model_addons_AddOnsRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(AppVersion.class)) {
                com_zenrera_soda_data_model_versions_AppVersionRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(QueuedFormSubmission.class)) {
                com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(FormQueue.class)) {
                com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(Menu.class)) {
                com_zenrera_soda_data_model_menu_MenuRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(MenuItem.class)) {
                com_zenrera_soda_data_model_menu_MenuItemRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(FileDownload.class)) {
                com_zenrera_soda_data_model_files_FileDownloadRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(ModuleLinkFromModule.class)) {
                com_zenrera_soda_data_model_modulelinks_ModuleLinkFromModuleRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(ModuleLinkButton.class)) {
                com_zenrera_soda_data_model_modulelinks_ModuleLinkButtonRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(ModuleLink.class)) {
                com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (firstClass.equals(ModuleLinkToModule.class)) {
                com_zenrera_soda_data_model_modulelinks_ModuleLinkToModuleRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else {
                // Reachable only if this chain lists a class that the first chain does not. It
                // throws with firstClass, the first element's unwrapped class.
                throw getMissingProxyClassException(firstClass);
            }
        }
    }

    /**
     * Creates or updates one object of clazz from an org.json JSONObject through the proxy. update
     * is passed on unchanged, and a JSONException from the proxy propagates to the caller. The
     * caller names the class explicitly, so no proxy unwrapping is needed here.
     */
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update) throws JSONException {
        // The shared up-front check runs before the JSON is handed to any proxy. A rejected class
        // therefore leaves json unread.
        checkClass(clazz);

        if (clazz.equals(LocationLinkCircularRegion.class)) {
            // clazz.cast gives the result the requested static type. It throws ClassCastException
            // if the proxy returned anything that is not a LocationLinkCircularRegion.
            return clazz.cast(com_zenrera_soda_data_model_locationlinks_LocationLinkCircularRegionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(LocationLinkModuleLink.class)) {
            return clazz.cast(com_zenrera_soda_data_model_locationlinks_LocationLinkModuleLinkRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(LocationLinkMonitoringSettings.class)) {
            return clazz.cast(com_zenrera_soda_data_model_locationlinks_LocationLinkMonitoringSettingsRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(LocationLinkBeaconRegion.class)) {
            return clazz.cast(com_zenrera_soda_data_model_locationlinks_LocationLinkBeaconRegionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(LocationLinkNotification.class)) {
            return clazz.cast(com_zenrera_soda_data_model_locationlinks_LocationLinkNotificationRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(LocationLink.class)) {
            return clazz.cast(com_zenrera_soda_data_model_locationlinks_LocationLinkRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(AppAccess.class)) {
            return clazz.cast(com_zenrera_soda_data_model_access_AppAccessRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(User.class)) {
            return clazz.cast(com_zenrera_soda_data_model_access_UserRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(EntityData.class)) {
            return clazz.cast(com_zenrera_soda_data_model_entity_EntityDataRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(LastModifiedDataItem.class)) {
            return clazz.cast(com_zenrera_soda_data_model_entity_LastModifiedDataItemRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(LastModifiedDataModule.class)) {
            return clazz.cast(com_zenrera_soda_data_model_entity_LastModifiedDataModuleRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(LastModifiedDataModuleHash.class)) {
            return clazz.cast(com_zenrera_soda_data_model_entity_LastModifiedDataModuleHashRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(EntityDatabase.class)) {
            return clazz.cast(com_zenrera_soda_data_model_entity_EntityDatabaseRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ModuleInfo.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleInfoRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ModuleContactDataItem.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleContactDataItemRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(OptionDataItem.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_OptionDataItemRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ModuleContactData.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleContactDataRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ModuleDataItem.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleDataItemRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ModuleData.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleDataRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ModuleFieldValue.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleFieldValueRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(OptionData.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_OptionDataRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ModuleSetting.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleSettingRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ModuleRecord.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleRecordRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Module.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ModuleField.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleFieldRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ElementProps.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ElementPropsRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ModuleGroup.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleGroupRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ModuleFieldDependency.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleFieldDependencyRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(AddOn.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_AddOnRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Form.class)) {
            return clazz.cast(com_zenrera_soda_data_model_addons_FormRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(AddOns.class)) {
            return clazz.cast(com_zenrera_soda_data_model_addons_AddOnsRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(AppVersion.class)) {
            return clazz.cast(com_zenrera_soda_data_model_versions_AppVersionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(QueuedFormSubmission.class)) {
            return clazz.cast(com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(FormQueue.class)) {
            return clazz.cast(com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Menu.class)) {
            return clazz.cast(com_zenrera_soda_data_model_menu_MenuRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(MenuItem.class)) {
            return clazz.cast(com_zenrera_soda_data_model_menu_MenuItemRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(FileDownload.class)) {
            return clazz.cast(com_zenrera_soda_data_model_files_FileDownloadRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ModuleLinkFromModule.class)) {
            return clazz.cast(com_zenrera_soda_data_model_modulelinks_ModuleLinkFromModuleRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ModuleLinkButton.class)) {
            return clazz.cast(com_zenrera_soda_data_model_modulelinks_ModuleLinkButtonRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ModuleLink.class)) {
            return clazz.cast(com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ModuleLinkToModule.class)) {
            return clazz.cast(com_zenrera_soda_data_model_modulelinks_ModuleLinkToModuleRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            // An unknown class throws here before any JSON has been read or written.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Reads one object from an Android JsonReader through the proxy. This variant has no update
     * flag, and an IOException from the reader or the proxy propagates to the caller.
     */
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader) throws IOException {
        // As in the JSONObject variant, the check comes first, so a rejected class consumes
        // nothing from the reader.
        checkClass(clazz);

        if (clazz.equals(LocationLinkCircularRegion.class)) {
            // The reader object itself is handed to the proxy. Whatever the proxy consumes is gone
            // from the caller's reader, which matters when one stream carries several objects read
            // one after another.
            return clazz.cast(com_zenrera_soda_data_model_locationlinks_LocationLinkCircularRegionRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(LocationLinkModuleLink.class)) {
            return clazz.cast(com_zenrera_soda_data_model_locationlinks_LocationLinkModuleLinkRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(LocationLinkMonitoringSettings.class)) {
            return clazz.cast(com_zenrera_soda_data_model_locationlinks_LocationLinkMonitoringSettingsRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(LocationLinkBeaconRegion.class)) {
            return clazz.cast(com_zenrera_soda_data_model_locationlinks_LocationLinkBeaconRegionRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(LocationLinkNotification.class)) {
            return clazz.cast(com_zenrera_soda_data_model_locationlinks_LocationLinkNotificationRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(LocationLink.class)) {
            return clazz.cast(com_zenrera_soda_data_model_locationlinks_LocationLinkRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(AppAccess.class)) {
            return clazz.cast(com_zenrera_soda_data_model_access_AppAccessRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(User.class)) {
            return clazz.cast(com_zenrera_soda_data_model_access_UserRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(EntityData.class)) {
            return clazz.cast(com_zenrera_soda_data_model_entity_EntityDataRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(LastModifiedDataItem.class)) {
            return clazz.cast(com_zenrera_soda_data_model_entity_LastModifiedDataItemRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(LastModifiedDataModule.class)) {
            return clazz.cast(com_zenrera_soda_data_model_entity_LastModifiedDataModuleRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(LastModifiedDataModuleHash.class)) {
            return clazz.cast(com_zenrera_soda_data_model_entity_LastModifiedDataModuleHashRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(EntityDatabase.class)) {
            return clazz.cast(com_zenrera_soda_data_model_entity_EntityDatabaseRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ModuleInfo.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleInfoRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ModuleContactDataItem.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleContactDataItemRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(OptionDataItem.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_OptionDataItemRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ModuleContactData.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleContactDataRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ModuleDataItem.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleDataItemRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ModuleData.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleDataRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ModuleFieldValue.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleFieldValueRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(OptionData.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_OptionDataRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ModuleSetting.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleSettingRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ModuleRecord.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleRecordRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Module.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ModuleField.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleFieldRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ElementProps.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ElementPropsRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ModuleGroup.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleGroupRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ModuleFieldDependency.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleFieldDependencyRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(AddOn.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_AddOnRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Form.class)) {
            return clazz.cast(com_zenrera_soda_data_model_addons_FormRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(AddOns.class)) {
            return clazz.cast(com_zenrera_soda_data_model_addons_AddOnsRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(AppVersion.class)) {
            return clazz.cast(com_zenrera_soda_data_model_versions_AppVersionRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(QueuedFormSubmission.class)) {
            return clazz.cast(com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(FormQueue.class)) {
            return clazz.cast(com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Menu.class)) {
            return clazz.cast(com_zenrera_soda_data_model_menu_MenuRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(MenuItem.class)) {
            return clazz.cast(com_zenrera_soda_data_model_menu_MenuItemRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(FileDownload.class)) {
            return clazz.cast(com_zenrera_soda_data_model_files_FileDownloadRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ModuleLinkFromModule.class)) {
            return clazz.cast(com_zenrera_soda_data_model_modulelinks_ModuleLinkFromModuleRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ModuleLinkButton.class)) {
            return clazz.cast(com_zenrera_soda_data_model_modulelinks_ModuleLinkButtonRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ModuleLink.class)) {
            return clazz.cast(com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ModuleLinkToModule.class)) {
            return clazz.cast(com_zenrera_soda_data_model_modulelinks_ModuleLinkToModuleRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            // Throwing here leaves the reader where it was, since no proxy has read from it.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Produces a detached copy of a managed object through its class's proxy. maxDepth and cache
     * are passed through unchanged.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Only managed proxies are detached here, so the superclass is always the model class.
        Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        // (Class<E>) is an unchecked cast, so nothing verifies it until the clazz.cast in the
        // matching branch. The exact-equality test then applies to the superclass, so a proxy of
        // User selects the User branch.
        if (clazz.equals(LocationLinkCircularRegion.class)) {
            // The literal 0 passed before maxDepth is the current depth for the top-level object.
            // The caller supplies only maxDepth, and nested levels are counted inside the proxy
            // from this starting value.
            return clazz.cast(com_zenrera_soda_data_model_locationlinks_LocationLinkCircularRegionRealmProxy.createDetachedCopy((LocationLinkCircularRegion) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(LocationLinkModuleLink.class)) {
            return clazz.cast(com_zenrera_soda_data_model_locationlinks_LocationLinkModuleLinkRealmProxy.createDetachedCopy((LocationLinkModuleLink) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(LocationLinkMonitoringSettings.class)) {
            return clazz.cast(com_zenrera_soda_data_model_locationlinks_LocationLinkMonitoringSettingsRealmProxy.createDetachedCopy((LocationLinkMonitoringSettings) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(LocationLinkBeaconRegion.class)) {
            return clazz.cast(com_zenrera_soda_data_model_locationlinks_LocationLinkBeaconRegionRealmProxy.createDetachedCopy((LocationLinkBeaconRegion) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(LocationLinkNotification.class)) {
            return clazz.cast(com_zenrera_soda_data_model_locationlinks_LocationLinkNotificationRealmProxy.createDetachedCopy((LocationLinkNotification) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(LocationLink.class)) {
            return clazz.cast(com_zenrera_soda_data_model_locationlinks_LocationLinkRealmProxy.createDetachedCopy((LocationLink) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(AppAccess.class)) {
            return clazz.cast(com_zenrera_soda_data_model_access_AppAccessRealmProxy.createDetachedCopy((AppAccess) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(User.class)) {
            return clazz.cast(com_zenrera_soda_data_model_access_UserRealmProxy.createDetachedCopy((User) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(EntityData.class)) {
            return clazz.cast(com_zenrera_soda_data_model_entity_EntityDataRealmProxy.createDetachedCopy((EntityData) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(LastModifiedDataItem.class)) {
            return clazz.cast(com_zenrera_soda_data_model_entity_LastModifiedDataItemRealmProxy.createDetachedCopy((LastModifiedDataItem) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(LastModifiedDataModule.class)) {
            return clazz.cast(com_zenrera_soda_data_model_entity_LastModifiedDataModuleRealmProxy.createDetachedCopy((LastModifiedDataModule) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(LastModifiedDataModuleHash.class)) {
            return clazz.cast(com_zenrera_soda_data_model_entity_LastModifiedDataModuleHashRealmProxy.createDetachedCopy((LastModifiedDataModuleHash) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(EntityDatabase.class)) {
            return clazz.cast(com_zenrera_soda_data_model_entity_EntityDatabaseRealmProxy.createDetachedCopy((EntityDatabase) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ModuleInfo.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleInfoRealmProxy.createDetachedCopy((ModuleInfo) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ModuleContactDataItem.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleContactDataItemRealmProxy.createDetachedCopy((ModuleContactDataItem) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(OptionDataItem.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_OptionDataItemRealmProxy.createDetachedCopy((OptionDataItem) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ModuleContactData.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleContactDataRealmProxy.createDetachedCopy((ModuleContactData) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ModuleDataItem.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleDataItemRealmProxy.createDetachedCopy((ModuleDataItem) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ModuleData.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleDataRealmProxy.createDetachedCopy((ModuleData) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ModuleFieldValue.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleFieldValueRealmProxy.createDetachedCopy((ModuleFieldValue) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(OptionData.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_OptionDataRealmProxy.createDetachedCopy((OptionData) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ModuleSetting.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleSettingRealmProxy.createDetachedCopy((ModuleSetting) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ModuleRecord.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleRecordRealmProxy.createDetachedCopy((ModuleRecord) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Module.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleRealmProxy.createDetachedCopy((Module) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ModuleField.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleFieldRealmProxy.createDetachedCopy((ModuleField) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ElementProps.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ElementPropsRealmProxy.createDetachedCopy((ElementProps) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ModuleGroup.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleGroupRealmProxy.createDetachedCopy((ModuleGroup) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ModuleFieldDependency.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_ModuleFieldDependencyRealmProxy.createDetachedCopy((ModuleFieldDependency) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(AddOn.class)) {
            return clazz.cast(com_zenrera_soda_data_model_module_AddOnRealmProxy.createDetachedCopy((AddOn) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Form.class)) {
            return clazz.cast(com_zenrera_soda_data_model_addons_FormRealmProxy.createDetachedCopy((Form) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(AddOns.class)) {
            return clazz.cast(com_zenrera_soda_data_model_addons_AddOnsRealmProxy.createDetachedCopy((AddOns) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(AppVersion.class)) {
            return clazz.cast(com_zenrera_soda_data_model_versions_AppVersionRealmProxy.createDetachedCopy((AppVersion) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(QueuedFormSubmission.class)) {
            return clazz.cast(com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.createDetachedCopy((QueuedFormSubmission) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(FormQueue.class)) {
            return clazz.cast(com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxy.createDetachedCopy((FormQueue) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Menu.class)) {
            return clazz.cast(com_zenrera_soda_data_model_menu_MenuRealmProxy.createDetachedCopy((Menu) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(MenuItem.class)) {
            return clazz.cast(com_zenrera_soda_data_model_menu_MenuItemRealmProxy.createDetachedCopy((MenuItem) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(FileDownload.class)) {
            return clazz.cast(com_zenrera_soda_data_model_files_FileDownloadRealmProxy.createDetachedCopy((FileDownload) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ModuleLinkFromModule.class)) {
            return clazz.cast(com_zenrera_soda_data_model_modulelinks_ModuleLinkFromModuleRealmProxy.createDetachedCopy((ModuleLinkFromModule) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ModuleLinkButton.class)) {
            return clazz.cast(com_zenrera_soda_data_model_modulelinks_ModuleLinkButtonRealmProxy.createDetachedCopy((ModuleLinkButton) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ModuleLink.class)) {
            return clazz.cast(com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxy.createDetachedCopy((ModuleLink) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ModuleLinkToModule.class)) {
            return clazz.cast(com_zenrera_soda_data_model_modulelinks_ModuleLinkToModuleRealmProxy.createDetachedCopy((ModuleLinkToModule) realmObject, 0, maxDepth, cache));
        } else {
            // Reached when the superclass of realmObject's class is none of the 41 model classes.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Answers the base mediator's query with a constant. Nothing in this class changes the answer,
     * so every call returns true.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
