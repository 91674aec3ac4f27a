/*
 * Manages the app's local store of synced entity data in the default Realm, plus a separate
 * disposable "temp" Realm, through one eagerly created shared instance. It also caches the
 * authentication response, which is persisted as JSON in shared preferences, and the check-version
 * response, which is held in memory only. handleEntityData is the main write path. It either
 * replaces every stored entity table or merges an incremental update section by section. After
 * either path it prunes queued form submissions whose module is gone and re-checks logged-in local
 * access users. The remaining methods are queries and small transaction wrappers on the two
 * Realms.
 */
package com.zenrera.soda.data;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.zenrera.soda.access.AccessManager;
import com.zenrera.soda.api.soda.ApiClient;
import com.zenrera.soda.api.soda.responses.AuthenticateResponse;
import com.zenrera.soda.api.soda.responses.CheckVersionResponse;
import com.zenrera.soda.data.model.access.AppAccess;
import com.zenrera.soda.data.model.access.User;
import com.zenrera.soda.data.model.addons.AddOns;
import com.zenrera.soda.data.model.addons.Form;
import com.zenrera.soda.data.model.entity.Entity;
import com.zenrera.soda.data.model.entity.EntityData;
import com.zenrera.soda.data.model.entity.EntityDatabase;
import com.zenrera.soda.data.model.entity.LastModifiedDataItem;
import com.zenrera.soda.data.model.entity.LastModifiedDataModule;
import com.zenrera.soda.data.model.entity.LastModifiedDataModuleHash;
import com.zenrera.soda.data.model.locationlinks.LocationLink;
import com.zenrera.soda.data.model.locationlinks.LocationLinkBeaconRegion;
import com.zenrera.soda.data.model.locationlinks.LocationLinkCircularRegion;
import com.zenrera.soda.data.model.locationlinks.LocationLinkModuleLink;
import com.zenrera.soda.data.model.locationlinks.LocationLinkMonitoringSettings;
import com.zenrera.soda.data.model.locationlinks.LocationLinkNotification;
import com.zenrera.soda.data.model.menu.Menu;
import com.zenrera.soda.data.model.menu.MenuItem;
import com.zenrera.soda.data.model.module.ElementProps;
import com.zenrera.soda.data.model.module.Module;
import com.zenrera.soda.data.model.module.ModuleContactData;
import com.zenrera.soda.data.model.module.ModuleContactDataItem;
import com.zenrera.soda.data.model.module.ModuleData;
import com.zenrera.soda.data.model.module.ModuleDataItem;
import com.zenrera.soda.data.model.module.ModuleField;
import com.zenrera.soda.data.model.module.ModuleFieldDependency;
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
import com.zenrera.soda.data.model.questions.Question;
import com.zenrera.soda.data.model.queuedsubmissions.FormQueue;
import com.zenrera.soda.data.model.versions.AppVersion;
import com.zenrera.soda.utils.DateUtils;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.views.SodaApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/*
*   Creates and holds entity data objects
 */
public class DataManager
{
    /**
     * The instance is built by the static initializer, so both Realms are opened on whichever
     * thread first touches this class.
     */
    public static DataManager getInstance()
    {
        return ourInstance;
    }

    /**
     * Created during class initialization, which runs the constructor exactly once per process.
     */
    private static DataManager ourInstance = new DataManager();

    /**
     * Kept only in memory, so it is null after a process restart until setCheckVersionResponse is
     * called again.
     */
    private CheckVersionResponse mCheckVersionResponse;

    /**
     * Default Realm holding entity data, module links, location links and skipped app versions.
     */
    private Realm mRealm;
    /**
     * Separate Realm file named "temp", used for module and record copies that live apart from the
     * synced data.
     */
    private Realm mTempRealm;
    /**
     * Either an unmanaged object awaiting copy or a managed row. It can become invalid when its
     * row is deleted, which is why readers check isValid before use.
     */
    private EntityData mEntityData;
    /**
     * Filled lazily from shared preferences by getAuthenticateResponse when it is null.
     */
    private AuthenticateResponse mAuthenticateResponse;

    private DataManager()
    {
        // Only logs which thread is building the manager. The Realms are opened either way, and
        // Realm instances can be used only on the thread that opened them.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            Timber.d("STARTUP SEQUENCE: DataManager on UI thread");
        } else {
            // The stack trace of a fresh exception records the call site that created the manager
            // off the main thread.
            Timber.e(Log.getStackTraceString(new Exception()));
            Timber.e("STARTUP SEQUENCE: DataManager NOT on UI thread");
        }

        mRealm = Realm.getDefaultInstance();
        // deleteRealmIfMigrationNeeded discards the temp file on a schema change instead of
        // migrating it, so nothing in the temp Realm may be relied on across app updates.
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder().name("temp").deleteRealmIfMigrationNeeded().build();
        mTempRealm  = Realm.getInstance(realmConfiguration);
    }

    /**
     * Stores the response in memory and in preferences. When a target database is selected, it
     * also saves that entity's name and sets it as an analytics user property.
     */
    public void setAuthenticateResponse(AuthenticateResponse authenticateResponse)
    {
        mAuthenticateResponse = authenticateResponse;

        Gson gson = new Gson();
        // Gson turns a null response into the text null, which is not empty, so passing null
        // overwrites the stored JSON and getAuthenticateResponse later reads it back as null.
        String json = gson.toJson(mAuthenticateResponse);
        if (!TextUtils.isEmpty(json))
            SodaSharedPreferences.getInstance().put(SodaApp.get(), "pref_authenticate_response", json);

        if (authenticateResponse != null) {
            // The stored selection is used as a database name when looking up the entity in the
            // response.
            String selectedDatabaseName = SodaSharedPreferences.getInstance().get(SodaApp.get(), "pref_selected_target_entity_id", "");
            if (!TextUtils.isEmpty(selectedDatabaseName)) {
                Entity entity = authenticateResponse.getEntityForDatabaseName(selectedDatabaseName);
                // An entity without a name leaves the previously saved name and analytics property
                // unchanged.
                if (entity != null && !TextUtils.isEmpty(entity.name)) {
                    SodaSharedPreferences.getInstance().put(SodaApp.get(), "pref_selected_target_entity_name", entity.name);
                    FirebaseAnalytics instance = FirebaseAnalytics.getInstance(SodaApp.get());
                    instance.setUserProperty("entity_name", entity.name);
                }
            }

        }
    }

    /**
     * Restores the cached response from preferences on first use. With no stored JSON, Gson
     * returns null for the empty string, so the method returns null and tries again on the next
     * call.
     */
    public AuthenticateResponse getAuthenticateResponse()
    {
        if (mAuthenticateResponse == null) {
            String json = SodaSharedPreferences.getInstance().get(SodaApp.get(), "pref_authenticate_response", "");
            Gson gson = new Gson();
            mAuthenticateResponse = gson.fromJson(json, AuthenticateResponse.class);
        }

        return mAuthenticateResponse;
    }

    public void setCheckVersionResponse(CheckVersionResponse checkVersionResponse)
    {
        mCheckVersionResponse = checkVersionResponse;
    }

    /**
     * Null until setCheckVersionResponse has been called in this process.
     */
    public CheckVersionResponse getCheckVersionResponse()
    {
        return mCheckVersionResponse;
    }



    /**
     * With fullSync true, every entity table is replaced, and a null newEntityData then leaves the
     * store empty. With fullSync false, a null newEntityData changes nothing stored, and only the
     * submission pruning and access check below run.
     */
    public void handleEntityData(final EntityData newEntityData, boolean fullSync)
    {
        // The saved menu position and cleared badge module ids are dropped because the menu and
        // modules they refer to may be rebuilt below.
        SodaSharedPreferences.getInstance().clear(SodaApp.get(), "pref_selected_menu_index");
        SodaSharedPreferences.getInstance().clear(SodaApp.get(), "pref_cleared_badge_module_ids");

        if (fullSync) {
            // its a full sync clear existing data
            setEntityData(newEntityData);
        } else if (newEntityData != null) {
            // incremental entity data update
            final EntityData savedEntityData = mRealm.where(EntityData.class).findFirst();
            // With nothing stored yet, there is nothing to merge into, so the incremental update
            // falls back to a full replacement.
            if (savedEntityData != null) {
                // Each merge step below commits in its own transaction, so an exception part way
                // through leaves the earlier steps committed.
                mRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // mark every module dirty; modules still dirty after the merge are deleted
                        for (Module module : mRealm.where(Module.class).findAll()) {
                            module.realmSet$dirty(true);
                        }
                    }
                });

                // merge in new databases if any
                for (final EntityDatabase newEntityDatabase : newEntityData.realmGet$entity_databases()) {
                    // Databases are matched by database_name. An incoming database with no stored
                    // match is appended whole in the else branch.
                    final EntityDatabase entityDatabase = mRealm.where(EntityDatabase.class).equalTo("database_name", newEntityDatabase.realmGet$database_name()).findFirst();
                    if (entityDatabase != null) { // update or add modules
                        for (final Module newModule : newEntityDatabase.realmGet$modules()) {
                            // The module lookup is by id across every stored database, not only
                            // the matched one.
                            final Module module = mRealm.where(Module.class).equalTo("id", newModule.realmGet$id()).findFirst();
                            // A module that is not stored yet is copied and appended to the
                            // matched database.
                            if (module == null) {
                                mRealm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        entityDatabase.realmGet$modules().add(realm.copyToRealm(newModule));
                                    }
                                });
                            } else if (newModule.realmGet$records() == null) {
                                // When the incoming module has no record list, the stored module
                                // is kept with its records and is passed to deepCopyAllButRecords
                                // with the new module instead of being replaced.
                                module.deepCopyAllButRecords(mRealm, newModule);
                            } else {
                                mRealm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        // The old module and its children are removed first. The
                                        // fresh copy then has dirty cleared so the later sweep
                                        // keeps it.
                                        module.cascadeDeleteFromRealm();

                                        // This local name shadows the outer module, which is
                                        // already deleted at this point.
                                        Module module = realm.copyToRealm(newModule);
                                        module.realmSet$dirty(false);

                                        entityDatabase.realmGet$modules().add(module);
                                    }
                                });
                            }
                        }
                    } else {
                        // Modules inside a newly appended database keep whatever dirty value the
                        // incoming objects carry, because the marking pass ran before they
                        // existed.
                        mRealm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                savedEntityData.realmGet$entity_databases().add(realm.copyToRealm(newEntityDatabase));
                            }
                        });
                    }
                }

                // Every module still marked is deleted. For example, with modules A and B stored
                // and only A incoming, B is deleted. Modules of a stored database that is absent
                // from the update are all deleted, but the database row itself stays with an empty
                // module list.
                mRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {

                        for (Module module : mRealm.where(Module.class).equalTo("dirty", true).findAll())
                            module.cascadeDeleteFromRealm();
                    }
                });

                // A null incoming list keeps the stored module links. A non-null list, even an
                // empty one, replaces them all.
                if (newEntityData.realmGet$module_links() != null) {
                    mRealm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {

                            // The loop walks from the end because deleting an object also removes
                            // it from the managed list, which would shift later indexes under a
                            // forward loop.
                            for (int index = savedEntityData.realmGet$module_links().size() - 1; index >= 0; index--) {
                                ModuleRecord moduleRecord = savedEntityData.realmGet$module_links().get(index);
                                if (moduleRecord != null)
                                    moduleRecord.cascadeDeleteFromRealm();
                            }

                            for (ModuleRecord moduleRecord : newEntityData.realmGet$module_links())
                                savedEntityData.realmGet$module_links().add(realm.copyToRealm(moduleRecord));
                        }
                    });
                }

                // Same replace-when-present rule as module links, applied to the location link
                // records.
                if (newEntityData.realmGet$location_links() != null) {
                    mRealm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {

                            for (int index = savedEntityData.realmGet$location_links().size() - 1; index >= 0; index--) {
                                ModuleRecord moduleRecord = savedEntityData.realmGet$location_links().get(index);
                                if (moduleRecord != null)
                                    moduleRecord.cascadeDeleteFromRealm();
                            }

                            for (ModuleRecord moduleRecord : newEntityData.realmGet$location_links())
                                savedEntityData.realmGet$location_links().add(realm.copyToRealm(moduleRecord));
                        }
                    });
                }

                // Same replace-when-present rule, applied to app access entries and their cascaded
                // children.
                if (newEntityData.realmGet$app_access() != null) {
                    mRealm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {

                            for (int index = savedEntityData.realmGet$app_access().size() - 1; index >= 0; index--) {
                                AppAccess appAccess = savedEntityData.realmGet$app_access().get(index);
                                if (appAccess != null)
                                    appAccess.cascadeDeleteFromRealm();
                            }

                            for (AppAccess appAccess : newEntityData.realmGet$app_access())
                                savedEntityData.realmGet$app_access().add(realm.copyToRealm(appAccess));
                        }
                    });
                }

                // The menu is swapped whole when one is sent. Otherwise the stored menu stays.
                if (newEntityData.realmGet$menu() != null) {
                    mRealm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            if (savedEntityData.realmGet$menu() != null)
                                savedEntityData.realmGet$menu().cascadeDeleteFromRealm();
                            // Ids must be set on the unmanaged menu before copyToRealm, because
                            // the managed copy is taken from its state at that moment.
                            preProcessMenu(newEntityData.realmGet$menu());
                            savedEntityData.realmSet$menu(realm.copyToRealm(newEntityData.realmGet$menu()));
                        }
                    });
                }

                // Add-ons follow the same swap-when-present rule as the menu.
                if (newEntityData.realmGet$add_ons() != null) {
                    mRealm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            if (savedEntityData.realmGet$add_ons() != null)
                                savedEntityData.realmGet$add_ons().cascadeDeleteFromRealm();
                            savedEntityData.realmSet$add_ons(realm.copyToRealm(newEntityData.realmGet$add_ons()));
                        }
                    });
                }

                // The stored last-modified entries are replaced only when the update carries a
                // list.
                if (newEntityData.realmGet$last_modified_data() != null) {
                    mRealm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {

                            for (int index = savedEntityData.realmGet$last_modified_data().size() - 1; index >= 0; index--) {
                                LastModifiedDataItem lastModifiedDataItem = savedEntityData.realmGet$last_modified_data().get(index);
                                if (lastModifiedDataItem != null)
                                    lastModifiedDataItem.cascadeDeleteFromRealm();
                            }

                            for (LastModifiedDataItem lastModifiedDataItem : newEntityData.realmGet$last_modified_data())
                                savedEntityData.realmGet$last_modified_data().add(realm.copyToRealm(lastModifiedDataItem));
                        }
                    });
                }

                // The logo is copied unconditionally, so a null logo in the update clears the
                // stored one.
                mRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        savedEntityData.realmSet$app_logo(newEntityData.realmGet$app_logo());
                    }
                });

                // The stamp is the merge time on this device, not a time sent by the server.
                mRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        savedEntityData.realmSet$dateUpdated(GregorianCalendar.getInstance().getTime());
                    }
                });

                // The cache now points at the managed, merged row instead of the incoming
                // unmanaged object.
                mEntityData = savedEntityData;
            } else
            {
                Timber.e("Entity Data in Realm Not Found");
                setEntityData(newEntityData);
            }
        }
        
        // Each queued form whose module id no longer resolves in the default Realm has all its
        // pending submissions deleted, because its module disappeared in this sync.
        QueuedSubmissionManager queuedSubmissionManager = QueuedSubmissionManager.getInstance();
        List<FormQueue> allFormQueues = queuedSubmissionManager.getAllFormQueues();
        if (allFormQueues != null) {
            for (FormQueue formQueue : allFormQueues) {
                String formModuleId = formQueue.realmGet$formModuleId();
                Module module = getModule(formModuleId);
                if (module == null) {
                    queuedSubmissionManager.deleteAllFormSubmissionsForQueue(formModuleId);
                }
            }
        }

        // The access check runs only when an entity is cached, which includes an entity left over
        // from before this call.
        if (mEntityData != null) {
            AccessManager.getInstance().checkLoggedInLocalAccessUsers();
        }
    }

    /**
     * Numbers top-level menu items from 1 in list order and hands each number to
     * populateMenuItemId as the root of its subtree.
     */
    private void preProcessMenu(Menu menu)
    {
        if (menu != null && menu.realmGet$compiled_menu() != null) {
            // set unique menuItemIDs for navigation
            int menuItemNumber = 1;
            for (MenuItem menuItem : menu.realmGet$compiled_menu()) {
                populateMenuItemId(menuItem, String.valueOf(menuItemNumber));
                menuItemNumber++;
            }
        }
    }

    /**
     * Builds path-like ids recursively, so ids are unique across the tree. For example, the second
     * top-level item gets "2", its third child gets "2_3", and that child's first child gets
     * "2_3_1".
     */
    private void populateMenuItemId(MenuItem menuItem, String menuItemId)
    {
        menuItem.realmSet$menuItemId(menuItemId);
        if (menuItem.realmGet$children() != null && menuItem.realmGet$children().size() > 0) {
            int childMenuNumber = 1;
            for (MenuItem childMenuItem : menuItem.realmGet$children()) {
                populateMenuItemId(childMenuItem, menuItemId + "_" + String.valueOf(childMenuNumber));
                childMenuNumber++;
            }
        }
    }

    /**
     * Replaces all stored entity data in one transaction. Module links and location link objects
     * are not among the deleted classes, so they survive a full sync.
     */
    private void setEntityData(final EntityData entityData)
    {
        // Cached before the transaction so the menu and date steps below work on the incoming
        // object.
        mEntityData = entityData;

        if (mEntityData != null) {
            if (mEntityData.realmGet$menu() != null) {
                preProcessMenu(mEntityData.realmGet$menu());
            }
            // Stamped on the incoming object so the stored copy carries the sync time.
            mEntityData.realmSet$dateUpdated(GregorianCalendar.getInstance().getTime());
            Timber.d("Entity Data is not null");
        } else {
            Timber.d("Entity Data is null");
        }

        // Deleting and copying happen in one transaction, so a failure leaves the old data in
        // place.
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // clear out data
                mRealm.delete(EntityData.class);
                mRealm.delete(EntityDatabase.class);
                mRealm.delete(LastModifiedDataItem.class);
                mRealm.delete(LastModifiedDataModule.class);
                mRealm.delete(LastModifiedDataModuleHash.class);
                mRealm.delete(Menu.class);
                mRealm.delete(MenuItem.class);
                mRealm.delete(Module.class);
                mRealm.delete(ModuleData.class);
                mRealm.delete(ModuleDataItem.class);
                mRealm.delete(ModuleField.class);
                mRealm.delete(ElementProps.class);
                mRealm.delete(ModuleFieldDependency.class);
                mRealm.delete(ModuleRecord.class);
                mRealm.delete(ModuleContactData.class);
                mRealm.delete(ModuleContactDataItem.class);
                mRealm.delete(OptionData.class);
                mRealm.delete(OptionDataItem.class);
                mRealm.delete(ModuleSetting.class);
                mRealm.delete(ModuleGroup.class);
                mRealm.delete(ModuleInfo.class);
                mRealm.delete(AddOns.class);
                mRealm.delete(Form.class);
                mRealm.delete(AppAccess.class);
                mRealm.delete(User.class);

                // copyToRealm returns the managed copy. Replacing the cache makes later reads use
                // the stored row. With null input the cache stays null and the tables stay empty.
                if (entityData != null)
                    mEntityData = mRealm.copyToRealm(entityData);
            }
        });
    }

    /**
     * Reloads from the Realm when the cached object is missing or no longer valid, for example
     * after its row was deleted. Returns null when no entity data is stored.
     */
    public EntityData getEntityData()
    {
        if (mEntityData == null || !mEntityData.isValid()) {
            Timber.d("mEntityData not valid, get from Realm");
            mEntityData = mRealm.where(EntityData.class).findFirst();
        }

        return mEntityData;
    }

    /**
     * Checks only the cached object and never reloads, so it can report false while getEntityData
     * would still find a stored row.
     */
    public boolean hasEntityData()
    {
        return mEntityData != null && mEntityData.isValid();
    }

    /**
     * The transaction dereferences the cached object, so it must already be set and managed.
     * Calling getEntityData first ensures that when data is stored.
     */
    public void setEntityDataDateUpdated(final Date date)
    {
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                mEntityData.realmSet$dateUpdated(date);
            }
        });
    }

    /**
     * Returns the shared instance that every method here uses, so it is bound to the thread that
     * created the manager.
     */
    public Realm getRealm()
    {
        return mRealm;
    }

    public Realm getTempRealm()
    {
        return mTempRealm;
    }

    /**
     * Scans one database's modules with a case-insensitive id match. By contrast,
     * getModule(moduleId) matches the id exactly across all databases.
     */
    public Module getModule(String databaseName, String moduleId)
    {
        EntityDatabase entityDatabase = mRealm.where(EntityDatabase.class).equalTo("database_name", databaseName).findFirst();
        if (entityDatabase != null) {
            for (Module module : entityDatabase.realmGet$modules()) {
                if (module.realmGet$id().equalsIgnoreCase(moduleId)) {
                    return module;
                }
            }
        }

        return null;
    }

    /**
     * True when at least one stored module in any database uses either of the two access types.
     */
    public boolean containsAccessModules()
    {
        RealmResults<Module> modules = mRealm.where(Module.class)
                .equalTo("accessTypeRaw", "enhanced_access")
                .or()
                .equalTo("accessTypeRaw", "app_access")
                .findAll();
        return (modules.size() > 0);
    }

    public Module getModule(String moduleId)
    {
        return mRealm.where(Module.class).equalTo("id", moduleId).findFirst();
    }

    public Module getTempModule(String moduleId)
    {
        return mTempRealm.where(Module.class).equalTo("id", moduleId).findFirst();
    }

    /**
     * Returns the first module of that type. When several exist, which one is returned depends on
     * the store's order.
     */
    public Module getLocationLinkModule()
    {
        return mRealm.where(Module.class).equalTo("typeRaw", "location_links").findFirst();
    }

    public List<LocationLink> getLocationLinks()
    {
        return mRealm.where(LocationLink.class).findAll();
    }

    public LocationLink getLocationLink(String locationId)
    {
        return mRealm.where(LocationLink.class).equalTo("id", locationId).findFirst();
    }

    /**
     * With an empty recordId, only links without a record id match, whether null or "". Otherwise,
     * links for that record match as well. For example, recordId "r1" matches record ids null, ""
     * and "r1".
     */
    public List<LocationLink> getLocationLinks(String databaseName, String moduleId, String recordId)
    {
        RealmQuery<LocationLink> realmQuery = mRealm.where(LocationLink.class).equalTo("module_link.database_name", databaseName).equalTo("module_link.module_id", moduleId);
        if (TextUtils.isEmpty(recordId)) {
            realmQuery.beginGroup()
                    .isNull("module_link.record_id")
                    .or().equalTo("module_link.record_id", "")
                    .endGroup();
            return realmQuery.findAll();
        }
        return realmQuery
                .beginGroup()
                .isNull("module_link.record_id")
                .or().equalTo("module_link.record_id", "")
                .or().equalTo("module_link.record_id", recordId)
                .endGroup()
                .findAll();
    }

    /**
     * The match ignores case, so stored values in any letter case are found.
     */
    public List<LocationLink> getGeofenceLocationLinks() {
        return mRealm.where(LocationLink.class).equalTo("monitoringTypeRaw", "geofence", Case.INSENSITIVE).findAll();
    }

    public List<LocationLink> getBeaconLocationLinks() {
        return mRealm.where(LocationLink.class).equalTo("monitoringTypeRaw", "beacon", Case.INSENSITIVE).findAll();
    }

    /**
     * Clears all four module link classes. saveModuleLinks is meant to follow it when the links
     * are replaced.
     */
    public void deleteModuleLinks()
    {
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                mRealm.delete(ModuleLink.class);
                mRealm.delete(ModuleLinkToModule.class);
                mRealm.delete(ModuleLinkFromModule.class);
                mRealm.delete(ModuleLinkButton.class);
            }
        });
    }

    /**
     * Copies the whole list in one transaction, so either all links are stored or none are.
     */
    public void saveModuleLinks(final List<ModuleLink> moduleLinks)
    {
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                DataManager.this.mRealm.copyToRealm(moduleLinks);
            }
        });
    }

    /**
     * Clears every location link class, including the nested region, notification and settings
     * objects.
     */
    public void deleteAllLocationLinks()
    {
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                mRealm.delete(LocationLink.class);
                mRealm.delete(LocationLinkModuleLink.class);
                mRealm.delete(LocationLinkNotification.class);
                mRealm.delete(LocationLinkBeaconRegion.class);
                mRealm.delete(LocationLinkMonitoringSettings.class);
                mRealm.delete(LocationLinkCircularRegion.class);
            }
        });
    }

    /**
     * The objects must be managed rows of the default Realm, because they are deleted inside its
     * transaction. Walking from the end keeps the remaining indexes valid if the passed list is a
     * managed collection that drops deleted objects.
     */
    public void deleteLocationLinks(final List<LocationLink> locationLinks)
    {
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (int i = locationLinks.size() - 1; i >= 0; i--) {
                    LocationLink locationLink = locationLinks.get(i);
                    locationLink.cascadeDeleteFromRealm();
                }
            }
        });
    }

    public void saveLocationLinks(final List<LocationLink> locationLinks)
    {
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                DataManager.this.mRealm.copyToRealm(locationLinks);
            }
        });
    }

    /**
     * With an empty recordId, only record-less links match. Otherwise, links for that record
     * match, along with "__all__" and the current language's wildcard, for example "__all_en__"
     * when the app language is "en". Unlike location links, record-less links do not match in that
     * second case.
     */
    public List<ModuleLink> getModuleLinks(String databaseName, String moduleId, String recordId)
    {
        String currentAppLanguageRecordId = "__all_" + ApiClient.getInstance().getAppLanguage() + "__";
        RealmQuery<ModuleLink> realmQuery = mRealm.where(ModuleLink.class).equalTo("from_module.database_name", databaseName).equalTo("from_module.module_id", moduleId);
        if (TextUtils.isEmpty(recordId)) {
            realmQuery.beginGroup()
                    .isNull("from_module.record_id")
                    .or().equalTo("from_module.record_id", "")
                    .endGroup();
            return realmQuery.findAll();
        }
        return realmQuery
                .beginGroup()
                .equalTo("from_module.record_id", recordId)
                .or().equalTo("from_module.record_id", "__all__")
                .or().equalTo("from_module.record_id", currentAppLanguageRecordId)
                .endGroup()
                .findAll();
    }

    /**
     * Can return several copies, because the temp Realm does not limit how many modules share an
     * id.
     */
    public List<Module> getTempModules(String moduleId)
    {
        return mTempRealm.where(Module.class).equalTo("id", moduleId).findAll();
    }

    public void saveTempModule(final Module tempModule)
    {
        mTempRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                DataManager.this.mTempRealm.copyToRealm(tempModule);
            }
        });
    }

    /**
     * The module must belong to the temp Realm, because its deletion runs inside that Realm's
     * transaction.
     */
    public void deleteTempModule(final Module tempModule)
    {
        mTempRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                tempModule.cascadeDeleteFromRealm();
            }
        });
    }

    /**
     * deleteAll empties every class in the temp Realm, including modules and records.
     */
    public void deleteTempDatabase()
    {
        mTempRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                DataManager.this.mTempRealm.deleteAll();
            }
        });
    }

    /**
     * Returns the database's live managed module list, or null when no database has that name.
     */
    public List<Module> getModules(String databaseName)
    {
        EntityDatabase entityDatabase = mRealm.where(EntityDatabase.class).equalTo("database_name", databaseName).findFirst();
        if (entityDatabase != null) {
            return entityDatabase.realmGet$modules();
        }

        return null;
    }

    /**
     * Does nothing when no entity is cached. It does not reload from the Realm first.
     */
    public void clearLastModifiedDataString()
    {
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                if (mEntityData != null) {
                    mEntityData.realmSet$last_modified_data(null);
                    mRealm.delete(LastModifiedDataItem.class);
                    mRealm.delete(LastModifiedDataModule.class);
                    mRealm.delete(LastModifiedDataModuleHash.class);
                }
            }
        });
    }

    /**
     * Fields come back ordered by group and then by rank within a group. When no module has the
     * id, the null module raises a NullPointerException, which is caught, and an empty list is
     * returned.
     */
    public List<ModuleField> getModuleFields(String moduleId)
    {
        List<ModuleField> moduleFields;
        try {
            Module module = mRealm.where(Module.class).equalTo("id", moduleId).findFirst();
            moduleFields = module.realmGet$fields().sort("group", Sort.ASCENDING, "rank", Sort.ASCENDING);
        } catch (NullPointerException e) {
            Timber.e(e, "Error retrieving module fields for id " + moduleId);
            moduleFields = new ArrayList<>();
        }

        return moduleFields;
    }

    /**
     * Key matching ignores case, and the first matching field wins. Returns null when the module
     * or the key is not found.
     */
    public ModuleField getModuleField(String moduleId, String key)
    {
        ModuleField moduleField = null;
        try {
            Module module = mRealm.where(Module.class).equalTo("id", moduleId).findFirst();
            for (ModuleField field : module.realmGet$fields()) {
                if (field.realmGet$key().equalsIgnoreCase(key)) {
                    moduleField = field;
                    break;
                }
            }
        } catch (NullPointerException e) {
            Timber.e(e, "Error retrieving module fields for id " + moduleId);
        }

        return moduleField;
    }

    /**
     * Returns 0 when no entry exists for the module, which callers cannot tell apart from a stored
     * count of zero.
     */
    public int getLastModifiedDataModuleChangeCount(String moduleId)
    {
        LastModifiedDataModule lastModifiedDataModule = mRealm.where(LastModifiedDataModule.class).equalTo("id", moduleId).findFirst();
        if (lastModifiedDataModule != null)
            return lastModifiedDataModule.realmGet$change_count();

        return 0;
    }

    public ModuleRecord getModuleRecord(String moduleRecordId)
    {
        return mRealm.where(ModuleRecord.class).equalTo("_id", moduleRecordId).findFirst();
    }

    public ModuleRecord getTempModuleRecord(String moduleRecordId)
    {
        return mTempRealm.where(ModuleRecord.class).equalTo("_id", moduleRecordId).findFirst();
    }

    /**
     * System shortcut ids are matched against typeRaw instead of module_id. The shortcut check
     * runs before the empty-id check, so an empty id returns null only when it is not a shortcut.
     */
    public MenuItem getMenuItem(String databaseName, String moduleId)
    {
        if (MenuItem.isModuleIdSysShortCut(moduleId)) {
            return mRealm.where(MenuItem.class).equalTo("database_name", databaseName).equalTo("typeRaw", moduleId).findFirst();
        }

        if (TextUtils.isEmpty(moduleId))
            return null;

        return mRealm.where(MenuItem.class).equalTo("database_name", databaseName).equalTo("module_id", moduleId).findFirst();
    }

    /**
     * Expects ids produced by populateMenuItemId, such as "2_3".
     */
    public MenuItem getMenuItem(String menuItemId)
    {
        if (TextUtils.isEmpty(menuItemId))
            return null;

        return mRealm.where(MenuItem.class).equalTo("menuItemId", menuItemId).findFirst();
    }

    /**
     * All three values must match exactly. An empty recordId does not match a stored null.
     */
    public MenuItem getMenuItem(String databaseName, String moduleId, String recordId)
    {
        return mRealm.where(MenuItem.class).equalTo("database_name", databaseName).equalTo("module_id", moduleId).equalTo("record_id", recordId).findFirst();
    }

    public AppVersion getAppVersion(final String version)
    {
        return mRealm.where(AppVersion.class).equalTo("update_version", version).findFirst();
    }

    /**
     * A record is created only when none exists for the version, and an existing record is left as
     * it is. The write runs asynchronously on a background thread, so getAppVersion right
     * afterwards may still return null.
     */
    public void setAppVersionSkipped(final String version)
    {
        AppVersion appVersion = getAppVersion(version);
        if (appVersion == null)
        {
            mRealm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    AppVersion appVersion = realm.createObject(AppVersion.class, version);
                    appVersion.realmSet$skipped(true);
                }
            });
        }
    }

    /**
     * Returns true when the agreement was never shown, or when either date fails to parse. If it
     * was shown but the server sends no update time, it returns false. Otherwise it shows the
     * agreement unless the update time is strictly earlier than the last-shown time, so equal
     * times still show it.
     */
    private boolean shouldShowAgreement(String lastShownDate, String updatedAt)
    {
        boolean shouldShow = true;
        if (!TextUtils.isEmpty(lastShownDate)) {
            if (!TextUtils.isEmpty(updatedAt)) {
                try {
                    String lastUpdatedString = updatedAt.replaceAll("Z$", "+0000"); // a trailing "Z" is not accepted by the Z pattern
                    SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                    Date updatedDate = iso8601Format.parse(lastUpdatedString);
                    // The remembered date is read with DateUtils' own format, and a value that
                    // does not parse leaves shouldShow true.
                    Date lastShownRemembered = DateUtils.sDateTimeTimezoneFormat.parse(lastShownDate);
                    if (updatedDate.compareTo(lastShownRemembered) < 0)
                    {
                        shouldShow = false;
                    }
                } catch (ParseException e) {
                    Timber.e(e.getLocalizedMessage());
                }
            } else {
                shouldShow = false;
            }
        }
            return shouldShow;
    }

    /**
     * Compares the remembered last-shown date for the privacy policy against the policy's
     * updated_at in the authentication response.
     */
    public boolean shouldShowPrivacyPolicy()
    {
        AuthenticateResponse authenticateResponse = DataManager.getInstance().getAuthenticateResponse();
        final String lastShownDate = SodaSharedPreferences.getInstance().get(SodaApp.get(), "pref_privacy_policy_last_shown_date", "");
        return shouldShowAgreement(lastShownDate, authenticateResponse.privacy_policy.updated_at);
    }

    /**
     * Applies the same rule to the terms and conditions, using their own remembered date.
     */
    public boolean shouldShowEULA()
    {
        AuthenticateResponse authenticateResponse = DataManager.getInstance().getAuthenticateResponse();
        String lastShownDate = SodaSharedPreferences.getInstance().get(SodaApp.get(), "pref_eula_last_shown_date", "");
        return shouldShowAgreement(lastShownDate, authenticateResponse.terms_and_conditions.updated_at);
    }

    /**
     * Builds an object that maps each question id to the selected option keys in option order.
     * Only the keys of the saved answers map are consulted. For example, with saved keys "a" and
     * "c", a question with options a, b and c gets ["a","c"], and a question with only option d
     * gets [""]. Returns null when there is no response or no saved answers.
     */
    public String getStartUpQuestionAnswerJson()
    {
        Map<String, String> answersNotAsList = SodaSharedPreferences.getInstance().get(SodaApp.get(), "pref_selected_answers", new HashMap<String, String>());
        AuthenticateResponse authenticateResponse = getAuthenticateResponse();
        if (authenticateResponse != null && answersNotAsList.size() > 0) {
            JSONObject jsonObject = new JSONObject();
            for (Question question : authenticateResponse.questions) {
                JSONArray jsonArray = new JSONArray();
                List<String> optionKeys = question.getOptionKeys();
                for (int i = 0; i < optionKeys.size(); i++) {
                    String key = optionKeys.get(i);
                    if (answersNotAsList.containsKey(key))
                        jsonArray.put(optionKeys.get(i));
                }
                if (jsonArray.length() == 0)
                    jsonArray.put("");

                try {
                    if (jsonArray.length() > 0)
                        jsonObject.put(question.id, jsonArray);
                } catch (JSONException e) {
                    Timber.w(e);
                }
            }


            String answerJson = jsonObject.toString();
            Timber.d("Saved Start Up Questions JSON: " + answerJson);


            return answerJson;
        }

        return null;
    }

    /**
     * Looks up the user by _id first. Only when that fails does it try the email. In that fallback
     * path, the app access authorization is always cleared, then set again with the found user's
     * id and email when a match exists.
     */
    public User getUserByUserId(String userId)
    {
        User user = mRealm.where(User.class).equalTo("_id", userId).findFirst();
        if (user == null) {
            user = mRealm.where(User.class).equalTo("email", userId).findFirst();
            AccessManager.getInstance().unsetAuthorizedAccessModule(SodaApp.get(), "APP_ACCESS_MODULE_ID");
            if (user != null) {
                AccessManager.getInstance().setAuthorizedAccessModule(SodaApp.get(), "APP_ACCESS_MODULE_ID", user.realmGet$_id(), user.realmGet$email());
            }
        }
        Timber.d("Local Access saved user Id = " + userId);
        return user;
    }

    /**
     * Finds the first app access entry whose users list contains a user with that _id.
     */
    public AppAccess getAppAccessContainerUserId(String userId) {
        return mRealm.where(AppAccess.class).equalTo("users._id", userId).findFirst();
    }

    /**
     * Finds the first database whose modules list contains a module with that id, using an exact
     * match.
     */
    public EntityDatabase getDataBaseContainerModule(String moduleId){
        return mRealm.where(EntityDatabase.class).equalTo("modules.id", moduleId).findFirst();
    }

}
