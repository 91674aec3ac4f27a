/*
 * Decides whether a requested module is shown directly, replaced by an error screen, or gated
 * behind an App Access or Enhanced Access login, and keeps the record of signed-in users in shared
 * preferences. Sign-ins live in three preference formats: a legacy set of authorized module ids
 * with a per-access-module user id key, a map from access module id to user id, and a map from
 * access module id to a JSON EnhancedUser. Reading the older formats migrates them into the JSON
 * map. Enhanced logins are revalidated through an ApiClient request whose callback signs the user
 * out on failure, using the listener, dashboard entry and temporary preferences saved by
 * getAccessFragment. A second request fetches the access list, merges it with the locally known
 * sign-ins and stores its photos as files under the app's files directory.
 */
package com.zenrera.soda.access;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.zenrera.soda.R;
import com.zenrera.soda.api.soda.ApiClient;
import com.zenrera.soda.api.soda.RequestError;
import com.zenrera.soda.api.soda.responses.AccessListResponse;
import com.zenrera.soda.api.soda.responses.BaseResponse;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.data.model.access.AccessListItem;
import com.zenrera.soda.data.model.access.AppAccess;
import com.zenrera.soda.data.model.access.EnhancedUser;
import com.zenrera.soda.data.model.access.User;
import com.zenrera.soda.data.model.access.UserInfo;
import com.zenrera.soda.data.model.entity.EntityDatabase;
import com.zenrera.soda.data.model.menu.Menu;
import com.zenrera.soda.data.model.module.Module;
import com.zenrera.soda.data.model.module.ModuleData;
import com.zenrera.soda.data.model.module.ModuleDataItem;
import com.zenrera.soda.data.model.module.ModuleField;
import com.zenrera.soda.data.model.module.ModuleJsonData.Dashboard.DashboardEntry;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.data.model.module.ModuleSetting;
import com.zenrera.soda.push.PushTokenManager;
import com.zenrera.soda.utils.GeneralUtils;
import com.zenrera.soda.utils.NetworkUtils;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.utils.StringUtils;
import com.zenrera.soda.views.Generic404Fragment;
import com.zenrera.soda.views.LoginFragment;
import com.zenrera.soda.views.OnFragmentEventListener;
import com.zenrera.soda.views.SodaApp;
import com.zenrera.soda.views.SplashActivity;
import com.zenrera.soda.views.modules.BaseModuleFragment;
import com.zenrera.soda.views.modules.EnhancedLoginModuleFragment;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import timber.log.Timber;

/**
 * Singleton that serves as the ApiClient listener for two requests: user validation (SEND_DATA)
 * and the access list (GET_ACCESS_LIST). Each callback branches on the request type, and the
 * instance fields hold what those callbacks need from the call that started the request.
 */
public class AccessManager implements ApiClient.RequestListener {

    /**
     * Combined with an id by getProtectedBackStackName; onRequestFailure pops the back stack entry
     * with that name before re-adding a login screen.
     */
    public static final String ACCESS_BACK_STACK_TAG_PREFIX = "ACCESS_BACK_STACK_TAG_";
    public static final String ARG_EXTERNAL_SIGN_IN_MODULE_ID = "external_sign_in_module_id";
    public static final String ARG_EXTERNAL_SIGN_IN_DATABASE_NAME = "external_sign_in_database_name";
    public static final String ARG_EXTERNAL_SIGN_IN_AUTH_CODE = "external_sign_in_auth_code";
    public static final String ARG_EXTERNAL_SIGN_IN_SUCCESS = "external_sign_in_success";
    public static final String ACTION_EXTERNAL_SIGN_IN_RESULT = "action_external_sign_in_result";
    public static final String ACTION_EXTERNAL_SIGN_OUT_RESULT = "action_external_sign_out_result";

    /**
     * Separates a data URI header such as "data:image/png" from the encoded payload;
     * saveBase64ImageToFile splits on its first occurrence only.
     */
    private static final String BASE64_DELIMITER = ";base64,";
    /**
     * Subdirectory of the app files directory that holds downloaded access list photos;
     * getRefreshedEnhancedAccessList points the temp path at it and cleanUpAccessList deletes it
     * recursively.
     */
    private static final String ACCESS_LIST_DATA_DIR = "access_list_data_temp_dir";
    /**
     * Key used in the authorization maps for App Access sign-ins, in place of a real access module
     * id; any module or menu whose access type is APP_ACCESS resolves to this key.
     */
    public static final String LOCAL_ACCESS_MODULE_ID = "APP_ACCESS_MODULE_ID";

    /**
     * Created eagerly when the class loads, so getInstance never returns null and all callers
     * share the same listener and list state.
     */
    private static AccessManager ourInstance = new AccessManager();

    /**
     * Listener from the most recent getAccessFragment call; onRequestFailure uses it to swap a
     * rejected user's screen for a login screen, so it always refers to the latest caller.
     */
    private OnFragmentEventListener mFragmentEventListener;
    /**
     * At most one pending access list listener; both callbacks clear it after notifying, so each
     * request reports to it once.
     */
    private AccessListRequestListener mAccessListRequestListener;

    /**
     * Merged access list built by onRequestComplete. It is null between cleanUpAccessList and the
     * next reload, which is why getAccessListItem checks for null.
     */
    private List<AccessListItem> mAccessListItems = new ArrayList<>();
    /**
     * Null until getRefreshedEnhancedAccessList sets it; while it is null, onRequestComplete skips
     * saving photos.
     */
    protected String mAccessListTempDirectoryPath;

    /**
     * Dashboard entry of the latest getAccessFragment call, passed to the login fragment that
     * onRequestFailure rebuilds.
     */
    private DashboardEntry mDashboardEntry;

    /**
     * One client reused for every photo download in saveUrlToFile.
     */
    private final OkHttpClient mOKHttpClient = new OkHttpClient();

    public static AccessManager getInstance() {
        return ourInstance;
    }

    private AccessManager() {
    }

    /**
     * Overload for callers without a dashboard entry; it forwards null for that argument.
     */
    public BaseModuleFragment getAccessFragment(Module module, String databaseName, String moduleId,
                                                String externalSignIn,
                                                OnFragmentEventListener fragmentEventListener) {
        return getAccessFragment(module, databaseName, moduleId, externalSignIn, null, fragmentEventListener);
    }

    /**
     * Overload for dashboard entries. The database name comes from the entry, and no module id or
     * external sign-in code is passed. The entry must not be null because its field is read
     * directly.
     */
    public BaseModuleFragment getAccessFragment(Module module, DashboardEntry dashboardEntry,
                                                OnFragmentEventListener fragmentEventListener) {
        return getAccessFragment(module, dashboardEntry.database_name, null, null, dashboardEntry, fragmentEventListener);
    }

    /**
     * True only for a non-null module whose access type is ENHANCED_ACCESS; any other type, or
     * null, gives false.
     */
    public static boolean isEnhancedAccessProtected(Module module) {
        return (module != null && module.getAccessType() == Module.AccessType.ENHANCED_ACCESS);
    }

    /**
     * Determines whether to serve the requested module's screen or a login screen (e.g. APP_ACCESS, ENHANCED_ACCESS).
     *
     * @param module                 Module object
     * @param databaseName           Database name that module contains
     * @param moduleId               Module id
     * @param externalSignIn         External/App Auth Code used for authorizing a APP_ACCESS type module from external app
     * @param dashboardEntry         Dashboard entry
     * @param fragmentEventListener  {@link OnFragmentEventListener}
     * @return Fragment of either requested module or a login fragment depending on whether the module is protected by access or not.
     */
    public BaseModuleFragment getAccessFragment(Module module, String databaseName,
                                                String moduleId, String externalSignIn,
                                                DashboardEntry dashboardEntry,
                                                OnFragmentEventListener fragmentEventListener) {
        Context context = SodaApp.get();

        // Stored before any early return so that a later validation failure reports to the screen
        // that made this request.
        mFragmentEventListener = fragmentEventListener;
        mDashboardEntry = dashboardEntry;

        BaseModuleFragment fragment = null;

        // The three error checks run before authorization, and the null check must come first
        // because the later checks dereference the module. A module without an "offline" setting
        // counts as available offline.
        if (module == null) {
            Timber.e("Error, module not found.");

            return Generic404Fragment.newInstance(context.getString(R.string.general_no_content_generic));
        } else if (!module.realmGet$module_compatible()) {
            Timber.e("Error, module incompatible.");

            return Generic404Fragment.newInstance(context.getString(R.string.general_no_content_generic));
        } else if (!NetworkUtils.isOnline(context) && !isAvailableOffline(module)) {
            Timber.e("Error, module is unavailable offline.");

            return Generic404Fragment.newInstance(context.getString(R.string.fragment_404_error_unavailable_offline));
        }

        // Besides answering, this call can migrate older preference formats into the JSON user map
        // as a side effect.
        boolean isAuthorized = isModuleAuthorized(context, module.realmGet$id());

        // Only already-authorized Enhanced Access modules are revalidated. When online, fragment
        // stays null here and the outcome arrives later through the SEND_DATA callbacks.
        if(isAuthorized && module.getAccessType() == Module.AccessType.ENHANCED_ACCESS) {
            // If Module is protected by ENHANCED_ACCESS, validate user
            if(!NetworkUtils.isOnline(context)) {
                // Offline revalidation is impossible. Access continues unless the access module
                // has an "offline" field whose value parses as false; a missing field counts as
                // allowed, and otherwise an error fragment is returned.
                ModuleField accessModuleOfflineData = DataManager.getInstance().getModuleField( module.realmGet$access_module_id(),
                        "offline" );
                boolean offline = accessModuleOfflineData != null ? StringUtils.booleanValue(accessModuleOfflineData.realmGet$value()) : true;
                if (offline) {
                    Timber.e("Offline and access is availble offline. Not validating user.");
                } else {
                    fragment = Generic404Fragment.newInstance(context.getString(R.string.error_unable_to_validate_access));
                }
            } else {
                // onRequestFailure reads these three preferences to know which module, access
                // module and database to rebuild the login screen for.
                validateUser( module, databaseName );
                SodaSharedPreferences.getInstance().put(context, "pref_temp_module_id", module.realmGet$id() );
                SodaSharedPreferences.getInstance().put(context, "pref_temp_access_module_id", module.realmGet$access_module_id() );
                SodaSharedPreferences.getInstance().put(context, "pref_temp_module_db_name", databaseName );
            }
        }

        // Unauthorized APP_ACCESS modules get the plain login screen. ENHANCED_ACCESS modules that
        // name an access module get the enhanced login, provided the access module exists in the
        // same database with type ENHANCED_ACCESS; otherwise a 404 is returned. Any other access
        // type only logs and leaves the fragment null.
        if (!isAuthorized) {
            Timber.w("Authorization: NOT AUTHORIZED");
            if(module.getAccessType() == Module.AccessType.APP_ACCESS) {
                fragment = LoginFragment.newInstance(module.realmGet$name(), databaseName, module.realmGet$id(),
                        moduleId, externalSignIn, dashboardEntry);
                Timber.i("Access Type: APP_ACCESS");
            } else if(module.getAccessType() == Module.AccessType.ENHANCED_ACCESS
                    && !TextUtils.isEmpty(module.realmGet$access_module_id())) {
                // We didnt find cached data that a user has signed in with this module at this point
                String access_module_id = module.realmGet$access_module_id();
                Module accessModule = DataManager.getInstance().getModule(databaseName, access_module_id );

                if(accessModule == null || accessModule.getType() != Module.Type.ENHANCED_ACCESS){
                    Timber.e("Error, module is not an enhanced access module.");
                    return Generic404Fragment.newInstance(context.getString(R.string.general_no_content_generic));
                } else {
                    fragment = EnhancedLoginModuleFragment.newInstance(
                        databaseName,access_module_id, module.realmGet$id(), moduleId, externalSignIn, dashboardEntry, false );
                    Timber.i("Access Type: ENHANCED_ACCESS");
                }
            } else {
                if (!TextUtils.isEmpty(databaseName) && !TextUtils.isEmpty(module.realmGet$id()) && TextUtils.isEmpty(externalSignIn)) {
                    Timber.i("Access Type: UNDEFINED");
                }
            }
        } else {
            if (!TextUtils.isEmpty(databaseName) && !TextUtils.isEmpty(module.realmGet$id()) && TextUtils.isEmpty(externalSignIn)){
                Timber.i("Authorization: AUTHORIZED");
            }
        }

        // Null when no gate or error screen applies: the module is authorized and either not
        // enhanced or being validated online, or its access type is undefined. Non-null results
        // are login or error fragments.
        return fragment;
    }

    /**
     * Defaults to true, so only a module whose "offline" setting is present and false counts as
     * unavailable offline.
     */
    private boolean isAvailableOffline(Module module) {
        boolean offline = true;
        ModuleSetting moduleSetting = module.getSettingWithKey("offline");
        if (moduleSetting != null) {
            offline = moduleSetting.getBooleanValue();
        }
        return offline;
    }

    /**
     * Sends the stored user id of the module's access module to the validate endpoint, with this
     * instance as the listener. With no stored user id nothing is sent, and the module stays
     * authorized without a callback.
     */
    private void validateUser(Module module, String databaseName) {
        Timber.e( "Validating user ..." );
        Context context = SodaApp.get();
        String userId = getUserId( context, module.realmGet$access_module_id() );

        if (!TextUtils.isEmpty (userId)) {
            Map <String, Object> dataMap = new HashMap <> ();
            dataMap.put (context.getString(R.string.api_user_id), userId);

            ApiClient.getInstance().sendData(databaseName,
                    module.realmGet$access_module_id(),
                    context.getString (R.string.api_enhanced_access_validate), dataMap, this);
        }
    }

    /**
     * A successful SEND_DATA only logs, and the stored authorization stays in place.
     * GET_ACCESS_LIST responses are merged into mAccessListItems.
     */
    @Override
    public void onRequestComplete(APIRequestType apiRequestType, boolean cache, BaseResponse baseResponse) {
        if (apiRequestType == APIRequestType.SEND_DATA) {
            Timber.e("User Valid");
        } else if (apiRequestType == APIRequestType.GET_ACCESS_LIST) {
            //------------------------------------------------
            // Get reference to previously signed in items
            mAccessListItems = getOfflineAccessList();

            //--------------------------------------------------------------
            // Compare list of items -- remove matching items from current list
            AccessListResponse response = (AccessListResponse)baseResponse;
            // Merge rule: rebuild the local list, drop each local item whose access module id
            // matches a server item, then append every server item. Example: local [A, B] and
            // server [B', C] give [A, B', C], so server data replaces local data for the same
            // access module.
            List<AccessListItem> accessListItems = response.items;

            List<AccessListItem> itemsToBeRemoved = new ArrayList<>();
            for (AccessListItem newItem : accessListItems) {
                for (AccessListItem existingItem : mAccessListItems) {
                    if(existingItem.access_module_id.equals(newItem.access_module_id)) {
                        itemsToBeRemoved.add(existingItem);
                        break;
                    }
                }
            }
            mAccessListItems.removeAll(itemsToBeRemoved);

            //------------------------------------------------
            // Download and save Photo Access List items as local files
            if (mAccessListTempDirectoryPath != null ) {
                // Photo values in each server item are rewritten in place to local file paths
                // before the items join the merged list. Items without a module, fields or at
                // least one record are left untouched.
                for (AccessListItem item : accessListItems) {
                    if (item.module != null &&
                            item.module.realmGet$fields() != null &&
                            item.module.realmGet$records() != null &&
                            !item.module.realmGet$records().isEmpty() ) {

                        // Only the first record of the item's module supplies photo values.
                        ModuleRecord listRecord = item.module.realmGet$records().get( 0 );
                        if (listRecord != null && listRecord.realmGet$data() != null ) {
                            ModuleData listModuleData = listRecord.realmGet$data();

                            for ( ModuleField moduleField : item.module.realmGet$fields() ) {
                                if ( moduleField.getType() == ModuleField.Type.PHOTO || moduleField.getType() == ModuleField.Type.MULTI_PHOTO ) {
                                    // Per-user directory named <temp>/<database_name>_<user_id>,
                                    // for example <temp>/shop_42. The containment check skips
                                    // fields whose database name or user id would make the path
                                    // resolve outside the temp directory, such as one containing
                                    // "../".
                                    String targetFilePath = mAccessListTempDirectoryPath + "/" + item.database_name + "_" + item.user_id;
                                    if ( listModuleData.hasDataItem(moduleField.realmGet$key())
                                            && isInsideDirectory(new File(mAccessListTempDirectoryPath), new File(targetFilePath)) ) {
                                        File outputDir = new File( targetFilePath );
                                        if ( !outputDir.exists() ) {
                                            outputDir.mkdirs();
                                        }

                                        ModuleDataItem moduleDataItem = listModuleData.getDataItem( moduleField.realmGet$key() );
                                        if ( moduleDataItem != null ) {
                                            String value = moduleDataItem.realmGet$value();
                                            if ( value != null ) {
                                                if (moduleField.getType() == ModuleField.Type.PHOTO) {
                                                    // A single photo is saved as the field key plus "1",
                                                    // e.g. key "avatar" becomes avatar1.<ext>. A failed
                                                    // save yields null, which is stored as "" so the
                                                    // remote value is not kept.
                                                    value = saveAccessListImageFileValue(SodaApp.get().getApplicationContext(), value,
                                                            targetFilePath, moduleField.realmGet$key() + String.valueOf(1));
                                                    if ( value == null ) value = "";
                                                    moduleDataItem.realmSet$value(value);
                                                } else { // MULTI_PHOTO: save each photo of the JSON list
                                                    try {
                                                        // The value must be a JSON list of strings. Each
                                                        // entry is saved as key plus its 1-based position,
                                                        // and failed entries are left out of the new array.
                                                        // For three photos where the second fails, the
                                                        // result holds only the files ending in 1 and 3.
                                                        // Invalid JSON is logged and the value is left
                                                        // unchanged.
                                                        List<String> valueList = new Gson().fromJson(value, new TypeToken<List<String>>(){}.getType());
                                                        JsonArray valueJSONArray = new JsonArray();
                                                        int i = 1;
                                                        for ( String valueListPhoto : valueList ) {
                                                            String downloadedPhotoFileName = saveAccessListImageFileValue(SodaApp.get().getApplicationContext(),
                                                                    valueListPhoto, targetFilePath, moduleField.realmGet$key() + String.valueOf(i));
                                                            if ( !TextUtils.isEmpty( downloadedPhotoFileName ) ) {
                                                                valueJSONArray.add( downloadedPhotoFileName );
                                                            }
                                                            i++;
                                                        }
                                                        moduleDataItem.realmSet$value(valueJSONArray.toString());
                                                    } catch (Throwable t) {
                                                        Timber.w(t.getLocalizedMessage() + " - default value contains invalid JSON: " + value);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            //------------------------------------------------
            // New list is complete add items back
            mAccessListItems.addAll(accessListItems);

            // The listener is notified once and then cleared, so a repeated callback cannot reach
            // it again.
            if (mAccessListRequestListener != null) {
                mAccessListRequestListener.onAccessListRequestComplete(mAccessListItems);
                mAccessListRequestListener = null;
            }
        }
    }

    /**
     * Access List Modules currently return Image values saved as either URLs or a Base64 string
     */
    private String saveAccessListImageFileValue(Context context, String value, String targetFilePath, String targetIndexFileName) {
        // A value that passes the URL check is downloaded; anything else is treated as a base64
        // data URI. The result is the local file path, or null on failure.
        if (StringUtils.isValidURL(value)) {
            value = saveUrlToFile(value, targetFilePath, targetIndexFileName);
        } else {
            value = saveBase64ImageToFile(context, value, targetFilePath, targetIndexFileName);
        }
        return value;
    }

    /**
     * A SEND_DATA failure other than throttling is treated as an invalid user. The access module
     * is signed out, push registration is resent, and the login screen replaces the protected
     * screen. Throttling errors leave the sign-in alone. A failure of any other request goes to
     * the access list listener.
     */
    @Override
    public void onRequestFailure(APIRequestType apiRequestType, RequestError requestError) {
        if (apiRequestType == APIRequestType.SEND_DATA) {
            if (requestError.getType() != RequestError.Type.THROTTLEERROR) {
                SodaApp app = SodaApp.get();

                Timber.e("User not valid");

                // These values were stored by getAccessFragment just before validation; each
                // defaults to "" if missing.
                String dbName = SodaSharedPreferences.getInstance().get(app, "pref_temp_module_db_name", "" );
                String moduleId = SodaSharedPreferences.getInstance().get(app, "pref_temp_module_id", "" );
                String accessModuleId = SodaSharedPreferences.getInstance().get(app, "pref_temp_access_module_id", "" );

                // getInstance() is this same singleton. Clearing the access module removes it from
                // all three preference formats.
                getInstance().unsetAuthorizedAccessModule( app, accessModuleId );
                // Resent after the sign-in state changes, as the other sign-out paths here also
                // do.
                PushTokenManager.getInstance().sendRegistrationToServer();

                if ( mFragmentEventListener != null ) {
                    // The tag is built from the module id saved for this validation. The login
                    // fragment is added only if the pop succeeded. It is created for the access
                    // module without a module id or external sign-in code, and it reuses the last
                    // dashboard entry.
                    String protectedBackStackTag = AccessManager.getProtectedBackStackName( moduleId );
                    // pops the enhanced login, we'll create with newInstance in next statement
                    boolean isPoppedBackStack = mFragmentEventListener.onPopBackStackImmediate( protectedBackStackTag, 1 );

                    // Re-add the enhanced login once the protected back stack was popped
                    if ( isPoppedBackStack ) {
                        EnhancedLoginModuleFragment loginFragment =
                                EnhancedLoginModuleFragment.newInstance( dbName, accessModuleId,
                                        moduleId, null, null, mDashboardEntry, false );
                        mFragmentEventListener.onNewFragment( loginFragment, accessModuleId, true );
                    }
                }
            }
        } else {
            // Any failure other than SEND_DATA is the access list request, reported once and then
            // cleared.
            if (mAccessListRequestListener != null) {
                mAccessListRequestListener.onAccessListRequestFailure(requestError);
                mAccessListRequestListener = null;
            }
        }
    }

    /**
     * Simple concatenation; for example, the id "m1" gives "ACCESS_BACK_STACK_TAG_m1".
     */
    public static String getProtectedBackStackName( String accessModuleId ) {
        return ACCESS_BACK_STACK_TAG_PREFIX + accessModuleId;
    }

    /**
     * Builds one UserInfo per signed-in access module. The JSON user map is read first, then the
     * id-only map, skipping ids already taken from the JSON map so no access module appears twice.
     * The legacy module set is not read. Local access entries need both a stored user in the
     * database and an AppAccess container. Enhanced entries need the database that contains the
     * access module. Entries failing these lookups are left out.
     */
    public List<UserInfo> getListOfSignInUserInfo(){
        SodaApp app = SodaApp.get();

        SodaSharedPreferences sp = SodaSharedPreferences.getInstance();

        List<UserInfo> userInfoList = new ArrayList<>();

        Map<String, String> moduleIdToUsersMap =
                sp.get(app, "pref_authorized_access_module_user_object_map",
                        new HashMap<String, String>());
        for (Map.Entry<String, String> moduleIdToUserInfo : moduleIdToUsersMap.entrySet()) {
            String accessModuleId = moduleIdToUserInfo.getKey();

            // Parses the same JSON entry from the user object map that this loop is iterating.
            EnhancedUser enhancedUserObject = getEnhancedUserObject( app, accessModuleId );

            if (accessModuleId.equals(LOCAL_ACCESS_MODULE_ID)) {
                //Local Access UserInfo
                User dbUser = DataManager.getInstance().getUserByUserId(enhancedUserObject.user_id);
                Timber.d("Local Access saved user Id = " + dbUser);

                if (dbUser != null) {
                    AppAccess appAccess =
                            DataManager.getInstance().getAppAccessContainerUserId(enhancedUserObject.user_id);
                    if (appAccess != null) {
                        userInfoList.add(new UserInfo(dbUser.realmGet$_id(), appAccess.realmGet$id(), appAccess.realmGet$database_name()));
                    }
                }
            } else {
                //Enhanced Access UserInfo
                EntityDatabase entityDatabase = DataManager.getInstance().getDataBaseContainerModule(accessModuleId);
                if (entityDatabase != null) {
                    userInfoList.add(new UserInfo(enhancedUserObject.user_id, accessModuleId,
                            entityDatabase.realmGet$database_name()));
                }
            }
        }

        Map<String, String> accessModuleIdToUserIdMap =
                sp.get(app, "pref_authorized_access_module_map", new HashMap<String, String>());

        for (Map.Entry<String, String> accessModuleIdToUserId : accessModuleIdToUserIdMap.entrySet()) {

            String accessModuleId = accessModuleIdToUserId.getKey();
            String userId = accessModuleIdToUserId.getValue();

            // Already listed from the JSON map, which takes precedence over the id-only map.
            if (moduleIdToUsersMap.containsKey(accessModuleId)) {
                continue;
            }

            if (accessModuleId.equals(LOCAL_ACCESS_MODULE_ID)) {
                //Local Access UserInfo
                User dbUser = DataManager.getInstance().getUserByUserId(userId);
                Timber.d("Local Access saved user Id = " + userId);

                if (dbUser != null) {
                    AppAccess appAccess =
                            DataManager.getInstance().getAppAccessContainerUserId(userId);
                    if (appAccess != null) {
                        userInfoList.add(new UserInfo(dbUser.realmGet$_id(), appAccess.realmGet$id(), appAccess.realmGet$database_name()));
                    }
                }
            } else {
                //Enhanced Access UserInfo
                EntityDatabase entityDatabase = DataManager.getInstance().getDataBaseContainerModule(accessModuleId);
                if (entityDatabase != null) {
                    userInfoList.add(new UserInfo(userId, accessModuleId,
                            entityDatabase.realmGet$database_name()));
                }
            }
        }

        return userInfoList;
    }

    /**
     * Gson serializes the list as a JSON array of UserInfo objects; with no sign-ins it is "[]".
     */
    public String getSignedInUsersJsonString() {
        List<UserInfo> signedInUsers = getListOfSignInUserInfo();
        return new Gson().toJson(signedInUsers);
    }

    /**
     * Signs out App Access when its stored user no longer exists in the local user database. The
     * id-only map is copied and the JSON-stored local user, if any, overrides its local entry. The
     * loop stops at the local entry, so enhanced entries are never checked here. Reading the local
     * user may itself migrate an id-only entry into the JSON map.
     */
    public void checkLoggedInLocalAccessUsers() {
        SodaApp app = SodaApp.get();
        SodaSharedPreferences sp = SodaSharedPreferences.getInstance();
        Map<String, String> accessModuleIdToUserIdMap =
                new HashMap<>(sp.get(app, "pref_authorized_access_module_map", new HashMap<String, String>()));
        EnhancedUser localUser = getEnhancedUserObject(app, LOCAL_ACCESS_MODULE_ID);
        if (localUser != null) {
            accessModuleIdToUserIdMap.put(LOCAL_ACCESS_MODULE_ID, localUser.user_id);
        }

        for (Map.Entry<String, String> accessModuleIdToUserId : accessModuleIdToUserIdMap.entrySet()) {

            String accessModuleId = accessModuleIdToUserId.getKey();
            String userId = accessModuleIdToUserId.getValue();
            if (accessModuleId.equals(LOCAL_ACCESS_MODULE_ID)) {
                User user = DataManager.getInstance().getUserByUserId(userId);
                if (user == null) {
                    //user was deleted from remote app user db
                    unsetAuthorizedAccessModule(app, AccessManager.LOCAL_ACCESS_MODULE_ID);
                    PushTokenManager.getInstance().sendRegistrationToServer();
                    Timber.d("Local Access invalidated user Id = " + userId);
                }
                break;
            }
        }
    }

    public void unsetAuthorizedAccessModule(Context context, String accessModuleId) {
        SodaSharedPreferences sodaSharedPreferences = SodaSharedPreferences.getInstance();
        // The access module id itself is also a preference key holding a user id in the single-key
        // format read by isModuleAuthorized; it is blanked, and the modules of this access module
        // are removed from the authorized modules set, so that format no longer authorizes them.
        sodaSharedPreferences.put(context, accessModuleId, "");
        // The legacy set is copied, and a module id is kept unless it resolves to the access
        // module being cleared. Ids that cannot be resolved give null and are kept. Example: {m1,
        // m2} where m1 resolves to A, cleared for A, gives {m2}. The set is written back only when
        // something was removed.
        Set<String> legacyModules = new HashSet<>(sodaSharedPreferences.get(context, "pref_authorized_modules", new HashSet<String>()));
        Set<String> remainingModules = new HashSet<>();
        for (String legacyModuleId : legacyModules) {
            if (!accessModuleId.equals(getLegacyAccessModuleId(legacyModuleId))) {
                remainingModules.add(legacyModuleId);
            }
        }
        if (remainingModules.size() != legacyModules.size()) {
            sodaSharedPreferences.put(context, "pref_authorized_modules", remainingModules);
        }
        // Removes the access module from both maps, so isModuleAuthorized no longer finds it in
        // any format.
        sodaSharedPreferences.removeObjectFromMap(context, "pref_authorized_access_module_map", accessModuleId);
        sodaSharedPreferences.removeObjectFromMap(context, "pref_authorized_access_module_user_object_map", accessModuleId);
    }

    /**
     * Resolves the access module id the same way step 1 of isModuleAuthorized does.
     * "APP_MODULE_ID" uses the app menu, APP_ACCESS maps to the local key, and other types use
     * access_module_id. Returns null when the entity data, menu or module is missing.
     */
    private String getLegacyAccessModuleId(String moduleId) {
        if (moduleId.equals("APP_MODULE_ID")) {
            if (DataManager.getInstance().getEntityData() == null) return null;
            Menu menu = DataManager.getInstance().getEntityData().realmGet$menu();
            if (menu == null) return null;
            return menu.getAccessType() != Module.AccessType.APP_ACCESS ? menu.realmGet$access_module_id() : LOCAL_ACCESS_MODULE_ID;
        }
        Module module = DataManager.getInstance().getModule(moduleId);
        if (module == null) return null;
        return module.getAccessType() != Module.AccessType.APP_ACCESS ? module.realmGet$access_module_id() : LOCAL_ACCESS_MODULE_ID;
    }

    /**
     * @param userId - App Access, save user id so then we can it reference it when posting data
     */
    public void setAuthorizedAccessModule(Context context, String accessModuleId, String userId, String signInAs) {
        String databaseName = "";
        EntityDatabase dataBase = DataManager.getInstance().getDataBaseContainerModule( accessModuleId );
        if ( dataBase != null ) {
            databaseName = dataBase.realmGet$database_name();
        }
        setAuthorizedAccessModule( context, databaseName, accessModuleId, userId, signInAs );
    }

    /**
     * Enhanced Access, save User id + signInAs value (value that user used to sign in) together as an Object to reference later
     */
    public void setAuthorizedAccessModule(Context context, String databaseName, String accessModuleId, String userId, String signInAs) {
        EnhancedUser enhancedUser = new EnhancedUser();
        enhancedUser.user_id = userId;
        enhancedUser.database_name = databaseName;
        enhancedUser.access_module_id = accessModuleId;
        enhancedUser.sign_in_as = signInAs;
        setAuthorizedAccessModule(context, accessModuleId, enhancedUser);
    }

    /**
     * For internal module referencing to pass to access id API calls if needed
     * As well as used when app needs to reference signInAsValue used for a module for a given user
     *
     * @param accessModuleId - some module that uses the access_module_id field in the module object
     * @param enhancedUser - the user id related to login for a Access identifier (email, phone, etc) + tag identifier, a way you want to uniquely identify the user
     */
    private void setAuthorizedAccessModule(Context context, String accessModuleId, EnhancedUser enhancedUser) {
        SodaSharedPreferences sodaSharedPreferences = SodaSharedPreferences.getInstance();
        Map<String,String> accessModuleUserMap = sodaSharedPreferences.get(context, "pref_authorized_access_module_user_object_map", new HashMap<String, String>());
        String jsonUser = new Gson().toJson(enhancedUser);

        accessModuleUserMap.put(accessModuleId, jsonUser);

        sodaSharedPreferences.put(context, "pref_authorized_access_module_user_object_map", accessModuleUserMap);
        sodaSharedPreferences.get(context, "pref_authorized_access_module_map", new HashMap<String, String>()).remove(accessModuleId);
    }

    /**
     * Backwards compatible.
     *
     * @param moduleId Module id to check.
     * @return <b>true</b> if module is an access module that is authorized; <b>false</b> otherwise.
     */
    public boolean isModuleAuthorized(Context context, String moduleId) {
        SodaSharedPreferences sodaSharedPreferences = SodaSharedPreferences.getInstance();

        String accessModuleId = null;

        // 1. Determine if module id is an access module
        if (moduleId.equals("APP_MODULE_ID")) {
            if (DataManager.getInstance().getEntityData() != null) {
                Menu menu = DataManager.getInstance().getEntityData().realmGet$menu();
                if (menu.getAccessType() != Module.AccessType.APP_ACCESS) {
                    accessModuleId = menu.realmGet$access_module_id();
                } else {
                    accessModuleId = LOCAL_ACCESS_MODULE_ID;
                }
            }
        } else {
            Module module = DataManager.getInstance().getModule(moduleId);
            if (module != null) {
                if (module.getAccessType() != Module.AccessType.APP_ACCESS) {
                    accessModuleId = module.realmGet$access_module_id();
                } else {
                    accessModuleId = LOCAL_ACCESS_MODULE_ID;
                }
            }
        }

        // 2. Check if is access module and if it's authorized or not.
        if (!TextUtils.isEmpty(accessModuleId)) {
            // Check Currently Logged in User Objects for signed in Users
            Map<String, String> accessModuleIdUserMap =
                    sodaSharedPreferences.get(context, "pref_authorized_access_module_user_object_map", new HashMap<String, String>());
            if (accessModuleIdUserMap.containsKey(accessModuleId)) {
                return true;
            }

            // Check Currently Logged in Users in Map
            Map<String, String> accessModuleIdToUserIdMap =
                    sodaSharedPreferences.get(context, "pref_authorized_access_module_map", new HashMap<String, String>());
            // Migration: the user's email becomes the sign-in-as value, or "" if the user is not
            // in the local database. Authorization is granted whether or not the user id was
            // empty.
            if (accessModuleIdToUserIdMap.containsKey(accessModuleId)) {

                // Retro-fits method to use or enhanced access id's and use a 'signed-in-as' value associated with it, we don't do this in this context, but in the next conditional
                // so just keep the map data and keep a user object map with email not yet synced
                String userId = accessModuleIdToUserIdMap.get(accessModuleId);
                if (!TextUtils.isEmpty(userId)) {
                    User user = DataManager.getInstance().getUserByUserId(userId);
                    if (user != null) {
                        setAuthorizedAccessModule(context, accessModuleId, userId, user.realmGet$email());
                    } else {
                        setAuthorizedAccessModule(context, accessModuleId, userId, "");
                    }
                }
                return true;
            }

            // Check to see if we've gotten old version of single user/preference data still stored anywhere for this
            String authorizedModulesKey = "pref_authorized_modules";
            // Oldest format: a set of authorized module ids, with the user id stored under a
            // preference key equal to the access module id. unsetAuthorizedAccessModule blanks
            // that key.
            Set<String> userModuleSet = sodaSharedPreferences.get(context, authorizedModulesKey, new HashSet<String>());

            // If Module is authorized but Access Module is not
            if (userModuleSet.contains(moduleId))  {
                // Check If user_id single Object type data was saved and we can store that same way, if not bother with it
                String userId = sodaSharedPreferences.get(context, accessModuleId, "");

                // Migrated only when that key holds a user id. The module still counts as
                // authorized by the set check below even if it holds none.
                if (!TextUtils.isEmpty(userId)) {
                    User user = DataManager.getInstance().getUserByUserId(userId);
                    if (user != null) {
                        setAuthorizedAccessModule(context, accessModuleId, userId, user.realmGet$email());
                    } else {
                        setAuthorizedAccessModule(context, accessModuleId, userId, "");
                    }
                }
            }

            // Check to see if we've gotten old version of single user/preference data still stored anywhere for this
            // If Module is authorized but Access Module is not
            if (userModuleSet.contains(moduleId))  {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns "" rather than null when no user is stored, which is what validateUser tests for.
     */
    public String getUserId(Context context, String accessModuleId) {
        EnhancedUser enhancedUser = getEnhancedUserObject(context, accessModuleId);
        if (enhancedUser != null) {
            return enhancedUser.user_id;
        }
        return "";
    }

    /**
     * Looks in the JSON user map first. Invalid JSON there is logged and treated as missing, so
     * lookup falls through to the id-only map. A non-empty id there is turned into an EnhancedUser
     * with the user's email, or "", and persisted to the JSON map, with no database name set.
     * Returns null when neither map yields a user; the legacy module set is not consulted.
     */
    public EnhancedUser getEnhancedUserObject(Context context, String accessModuleId) {
        SodaSharedPreferences sodaSharedPreferences = SodaSharedPreferences.getInstance();

        // Check Currently Logged in User Objects for signed in Users
        EnhancedUser enhancedUser = null;

        Map<String, String> accessModuleIdUserMap = sodaSharedPreferences.get(context, "pref_authorized_access_module_user_object_map", new HashMap<String, String>());
        Gson gson = new Gson();
        if (accessModuleIdUserMap.containsKey(accessModuleId)) {

            String jsonStr = accessModuleIdUserMap.get(accessModuleId);
            try {
                enhancedUser = gson.fromJson(jsonStr, EnhancedUser.class);
            } catch (Throwable t) {
                Timber.e(t.getLocalizedMessage() + " - EnhancedUser data contains invalid JSON: " + jsonStr);
            }
        }
        if (enhancedUser != null) return enhancedUser;

        // Check Currently Logged in Users in Map
        Map<String, String> accessModuleIdToUserIdMap = sodaSharedPreferences.get(context, "pref_authorized_access_module_map", new HashMap<String, String>());

        if (accessModuleIdToUserIdMap.containsKey(accessModuleId)) {
            String userStr = accessModuleIdToUserIdMap.get(accessModuleId);
            if (!TextUtils.isEmpty(userStr)) {

                enhancedUser = new EnhancedUser();
                enhancedUser.user_id = userStr;
                enhancedUser.access_module_id = accessModuleId;

                User user = DataManager.getInstance().getUserByUserId(userStr);
                if (user != null) {
                    enhancedUser.sign_in_as = user.realmGet$email();
                } else {
                    enhancedUser.sign_in_as = "";
                }
                // Retro-fits method to use or enhanced access id's and use a 'signed-in-as' value associated with it, we don't do this in this context, but in the next conditional
                // so just keep the map data and keep a user object map with email not yet synced

                setAuthorizedAccessModule(context, accessModuleId, enhancedUser);
            }
        }

        return enhancedUser;
    }

    /**
     * Authorization is read before clearing, since afterwards the check would always be false. All
     * three preference stores are emptied. Per-access-module user id keys remain, but they only
     * authorize through the legacy set, which is now empty. Goes to the splash screen in a fresh
     * task only if the app menu was authorized and forwardToSplash is true.
     */
    public void signOutAllUsers(boolean forwardToSplash) {
        Context context = SodaApp.get().getApplicationContext();
        boolean wasAuthorized = isModuleAuthorized(context, "APP_MODULE_ID");

        SodaSharedPreferences.getInstance().put(context, "pref_authorized_modules", new HashSet<String>());
        SodaSharedPreferences.getInstance().put(context, "pref_authorized_access_module_map", new HashMap<String, String>());
        SodaSharedPreferences.getInstance().put(context, "pref_authorized_access_module_user_object_map", new HashMap<String, String>());
        PushTokenManager.getInstance().sendRegistrationToServer();

        if (wasAuthorized && forwardToSplash) {
            Intent splashScreen = new Intent(context, SplashActivity.class);
            splashScreen.putExtra("ARG_USER_TRIGGERED", true);
            splashScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(splashScreen);
        }
    }

    /**
     * Restarts at the splash screen only when this sign-out turned app-level authorization from
     * true to false. Signing out an access module that does not gate the menu keeps the current
     * screen.
     */
    public void signOutUser(String accessModuleId) {
        Context context = SodaApp.get().getApplicationContext();

        boolean wasAuthorized = isModuleAuthorized(context, "APP_MODULE_ID");
        unsetAuthorizedAccessModule(context, accessModuleId);
        PushTokenManager.getInstance().sendRegistrationToServer();

        if (wasAuthorized && !isModuleAuthorized(context, "APP_MODULE_ID")) {
            Intent splashScreen = new Intent(context, SplashActivity.class);
            splashScreen.putExtra("ARG_USER_TRIGGERED", true);
            splashScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(splashScreen);
        }
    }

    /**
     * Order matters. First the temp path is set so the response handler saves photos. Then old
     * photos and the list are cleared, the list is rebuilt from local sign-ins, and the signed-in
     * user info is sent. The listener is stored for the callback, replacing any earlier one.
     */
    public void getRefreshedEnhancedAccessList(Context context, AccessListRequestListener accessListRequestListener) {
        mAccessListTempDirectoryPath = context.getFilesDir() + "/" + ACCESS_LIST_DATA_DIR;
        cleanUpAccessList(context);
        mAccessListItems = getOfflineAccessList();

        Map <String, Object> dataMap = new HashMap <> ();
        dataMap.put ("user_info", getListOfSignInUserInfo());

        ApiClient.getInstance().getAccessList (dataMap, this);
        mAccessListRequestListener = accessListRequestListener;
    }

    /**
     * One item per signed-in UserInfo whose access module is found. An empty database name means
     * the module is looked up by id alone. An email is filled in only for modules of type
     * APP_ACCESS whose user exists locally, and "" otherwise.
     */
    public List<AccessListItem> getOfflineAccessList() {

        DataManager dataManager = DataManager.getInstance();
        List<AccessListItem> accessList = new ArrayList<>();

        List<UserInfo> userInfoList = AccessManager.getInstance().getListOfSignInUserInfo();
        for (UserInfo userInfo : userInfoList) {
            if (userInfo != null) {
                String accessModuleId = userInfo.access_module_id;
                String databaseName = userInfo.database_name;
                if (!TextUtils.isEmpty(accessModuleId)) {
                    Module accessModule = null;
                    if (TextUtils.isEmpty(databaseName)) { // Local Access Users have no database name, will need to get module by id only
                        accessModule = dataManager.getModule( accessModuleId );
                    } else {
                        accessModule = dataManager.getModule( databaseName, accessModuleId );
                    }

                    String userId = userInfo.user_id;
                    String emailId = "";

                    if (accessModule != null && accessModule.getType() == Module.Type.APP_ACCESS) {
                        User user = dataManager.getUserByUserId(userId);
                        if (user != null) {
                            emailId = user.realmGet$email();
                        }
                    }

                    if (accessModule != null) {
                        accessList.add(new AccessListItem(userId, accessModule.realmGet$id(), databaseName, emailId, false));
                    }
                }
            }
        }

        return accessList;
    }

    /**
     * Returns the first item matching both ids. It returns null when the list is null, for example
     * after cleanUpAccessList, or when nothing matches. Items with an empty access module id or
     * user id never match.
     */
    public AccessListItem getAccessListItem(String userId, String accessModuleId) {
        if (mAccessListItems != null) {
            for (AccessListItem accessListItem : mAccessListItems) {
                if (!TextUtils.isEmpty(accessListItem.access_module_id) && accessListItem.access_module_id.equals(accessModuleId)) {
                    if (!TextUtils.isEmpty(accessListItem.user_id) && accessListItem.user_id.equals(userId)) {
                        return accessListItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Resets the in-memory list to null and deletes the directory of downloaded photos.
     */
    public void cleanUpAccessList(Context context) {
        mAccessListItems = null;
        String targetFilePath = context.getFilesDir() + "/" + ACCESS_LIST_DATA_DIR;
        GeneralUtils.deleteDirectoryRecursive( new File( targetFilePath ) );
    }

    /**
     * Copy the URL to a targeted path
     */
    private String saveUrlToFile(String urlStr, String targetDir, String filename) {
        Timber.d("Image is from URL = " + urlStr);
        Request request = new Request.Builder().url(urlStr).build();
        Response response = null;
        try {
            response = mOKHttpClient.newCall(request).execute();
        } catch (IOException e) {
            Timber.d(e, "Image File could not be downloaded. " + urlStr);
        }

        // Keep the file extension of the URL
        String filenameWithExtension = filename + "." + MimeTypeMap.getFileExtensionFromUrl(urlStr);
        File targetFile = new File(targetDir, filenameWithExtension);

        if (response != null && response.body() != null) {
            if (response.isSuccessful()) {
                try {
                    targetFile.createNewFile();
                    BufferedSink sink = Okio.buffer(Okio.sink(targetFile));
                    sink.writeAll(response.body().source());
                    sink.close();

                    Timber.d("Image is from URL -- file path = " + targetFile.getPath());
                    return targetFile.getPath();
                } catch (Exception e) {
                    Timber.d(e, "Image could not be saved. " + urlStr);
                }
            } else {
                Timber.d("Image data could not be downloaded. " + urlStr);
            }
        } else {
            Timber.d("Image download : response is null. " + urlStr);
        }
        return null;
    }

    /**
     * Convert bas64 to image file and save in the target directory
     */
    private String saveBase64ImageToFile(Context context, String base64Data, String targetDir, String filename) {
        Timber.d("Image is based64 encoded");
        String photoUriStr = null;

        if (base64Data != null) {
            try {
                if (!TextUtils.isEmpty(targetDir) && !TextUtils.isEmpty(filename)) {
                    List<String> valueKeys = new ArrayList(Arrays.asList(base64Data.split(BASE64_DELIMITER, 2)));
                    Timber.d("Image is based64 encoded -- valueKeys size = " + valueKeys.size());

                    if (valueKeys.size() == 2) {
                        String imageType = valueKeys.get(0).replace("data:image/", "");
                        String encodedBase64 = valueKeys.get(1);
                        String filePath = targetDir + "/" + filename + "." + imageType;
                        File photoFile = new File(filePath);
                        if (!isInsideDirectory(new File(targetDir), photoFile)) {
                            Timber.e("Image file path is outside the target directory: " + filePath);
                            return null;
                        }
                        photoFile.createNewFile();
                        FileOutputStream fileOutputStream = new FileOutputStream(photoFile, false);

                        try {
                            fileOutputStream.write(Base64.decode(encodedBase64, Base64.DEFAULT));
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            photoUriStr = filePath;
                            Timber.d("Image is based64 encoded -- file path = " + photoUriStr);
                        } catch (Exception e) {
                            Timber.e(e.getMessage());
                        }
                    }
                }
            } catch (Exception e) {
                Timber.e(e.getMessage());
            }
        }
        return photoUriStr;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
     * excludes both the base directory itself and siblings sharing its prefix: with base /files/d,
     * /files/d/x passes, but /files/d/../x and /files/dX fail. Any IOException counts as outside.
     */
    private static boolean isInsideDirectory(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    //----------------------------------------------------
    // Access list request listener interface
    //----------------------------------------------------
    public interface AccessListRequestListener {
        /**
         * Receives the merged list of local and server items once per
         * getRefreshedEnhancedAccessList call; the listener is dropped afterwards.
         */
        void onAccessListRequestComplete(List<AccessListItem> accessListItems);
        /**
         * Called for a failure of any request other than SEND_DATA, then the listener is dropped.
         */
        void onAccessListRequestFailure(RequestError requestError);
    }
}
