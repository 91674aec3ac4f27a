/*
 * Backs the Menu model with a row in a Realm table: each accessor reads or writes one column of
 * the row held in proxyState, using column indexes resolved once into MenuColumnInfo. The static
 * methods move Menu data into and out of a Realm in several ways. They build objects from a
 * JSONObject or a JsonReader stream, copy unmanaged objects with copy and copyOrUpdate, and
 * bulk-insert through native table calls with insert and insertOrUpdate. They also produce
 * unmanaged detached copies down to a depth limit. Entries of the compiled_menu list are handed to
 * the MenuItem proxy's matching method. An identity cache passed through each call lets a repeated
 * object map to one row or copy. A proxy needs its context injected before any accessor runs,
 * because every accessor dereferences proxyState and columnInfo.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.zenrera.soda.data.model.menu.Menu;
import com.zenrera.soda.data.model.menu.MenuItem;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Managed subclass of Menu whose getters and setters go to the database row instead of Java
 * fields. Equality and hashing compare the Realm path, the table name and the row index, not field
 * values. Two proxies over the same row are therefore equal even when their instances differ.
 */
@SuppressWarnings("all")
public class com_zenrera_soda_data_model_menu_MenuRealmProxy extends Menu
    implements RealmObjectProxy, com_zenrera_soda_data_model_menu_MenuRealmProxyInterface {

    /**
     * Holds the column index of each persisted Menu property, read from the live schema, so
     * accessors never look a column up by name on each call.
     */
    static final class MenuColumnInfo extends ColumnInfo {
        long displayModeRawIndex;
        long buttonsModeRawIndex;
        long accessTypeRawIndex;
        long access_module_idIndex;
        long footer_module_idIndex;
        long compiled_menuIndex;
        /**
         * Highest column index in the schema; copy passes it to OsObjectBuilder when it starts a
         * new row.
         */
        long maxColumnIndexValue;

        MenuColumnInfo(OsSchemaInfo schemaInfo) {
            // The 6 passed here matches the six addColumnDetails calls below; a property added to
            // the model needs both a new field and a new call, and this count must change with it.
            super(6);
            // "Menu" must match the class name used in createExpectedObjectSchemaInfo,
            // getSimpleClassName and ClassNameHelper, or the lookup finds a different table
            // description.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("Menu");
            // Each call pairs the Java field name with the stored column name, identical here, and
            // returns the index that the accessors later pass to Row and Table.
            this.displayModeRawIndex = addColumnDetails("displayModeRaw", "displayModeRaw", objectSchemaInfo);
            this.buttonsModeRawIndex = addColumnDetails("buttonsModeRaw", "buttonsModeRaw", objectSchemaInfo);
            this.accessTypeRawIndex = addColumnDetails("accessTypeRaw", "accessTypeRaw", objectSchemaInfo);
            this.access_module_idIndex = addColumnDetails("access_module_id", "access_module_id", objectSchemaInfo);
            this.footer_module_idIndex = addColumnDetails("footer_module_id", "footer_module_id", objectSchemaInfo);
            this.compiled_menuIndex = addColumnDetails("compiled_menu", "compiled_menu", objectSchemaInfo);
            this.maxColumnIndexValue = objectSchemaInfo.getMaxColumnIndex();
        }

        /**
         * Copy constructor reached through copy(boolean); the base constructor runs first and then
         * copy(src, this) carries over every index field.
         */
        MenuColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            // Returns a new instance rather than this, so the caller can get a mutable or
            // immutable copy independent of the original.
            return new MenuColumnInfo(this, mutable);
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final MenuColumnInfo src = (MenuColumnInfo) rawSrc;
            final MenuColumnInfo dst = (MenuColumnInfo) rawDst;
            dst.displayModeRawIndex = src.displayModeRawIndex;
            dst.buttonsModeRawIndex = src.buttonsModeRawIndex;
            dst.accessTypeRawIndex = src.accessTypeRawIndex;
            dst.access_module_idIndex = src.access_module_idIndex;
            dst.footer_module_idIndex = src.footer_module_idIndex;
            dst.compiled_menuIndex = src.compiled_menuIndex;
            dst.maxColumnIndexValue = src.maxColumnIndexValue;
        }
    }

    /**
     * Built once when the class loads. It describes the table this proxy expects: five string
     * columns and one list column linking to MenuItem.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Set by realm$injectObjectContext; every accessor reads its indexes from here.
     */
    private MenuColumnInfo columnInfo;
    /**
     * Null until realm$injectObjectContext runs; holds the Realm, the row, the default-value flag
     * and the excluded field names for this proxy.
     */
    private ProxyState<Menu> proxyState;
    /**
     * Lazily created wrapper over the row's compiled_menu list, kept so repeated getter calls
     * return the same RealmList instance.
     */
    private RealmList<MenuItem> compiled_menuRealmList;

    /**
     * proxyState is dereferenced here, so it must already have been set by
     * realm$injectObjectContext, the only shown method that assigns it. Marking construction
     * finished ends the phase in which the setters treat writes as default values through
     * isUnderConstruction.
     */
    com_zenrera_soda_data_model_menu_MenuRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // A second call returns at once, so the first injected context is kept and never
        // overwritten by a later one.
        if (this.proxyState != null) {
            return;
        }

        // Reads the thread-local context that newProxyInstance fills just before constructing a
        // proxy and clears right after, so this must run inside that window to see the row.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (MenuColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<Menu>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // Decides whether setter calls made while the object is still under construction are
        // written; newProxyInstance passes false, so those writes are dropped for proxies made
        // there.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @SuppressWarnings("cast")
    public String realmGet$displayModeRaw() {
        // Validity is checked on every read, and the value comes straight from the row each time,
        // so a change made elsewhere to the same row shows up on the next call.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.displayModeRawIndex);
    }

    /**
     * During construction the value is written only if default values are accepted, and it goes
     * through the table with the trailing flag set to true. After construction the Realm is
     * checked first and the row is written directly. In both phases a null value clears the column
     * with setNull instead of storing a string.
     */
    public void realmSet$displayModeRaw(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                // The table is used rather than the row here so the write can carry the true flag
                // that marks it as a default value.
                row.getTable().setNull(columnInfo.displayModeRawIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.displayModeRawIndex, row.getIndex(), value, true);
            }
            return;
        }

        // Reached only after construction has finished; a closed or otherwise unusable Realm fails
        // here before the row is touched.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.displayModeRawIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.displayModeRawIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public String realmGet$buttonsModeRaw() {
        // Same read path as realmGet$displayModeRaw, on the buttonsModeRaw column.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.buttonsModeRawIndex);
    }

    /**
     * Follows the two-phase pattern of realmSet$displayModeRaw: default values are handled during
     * construction, and validity-checked direct writes after it, with null mapped to setNull.
     */
    public void realmSet$buttonsModeRaw(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.buttonsModeRawIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.buttonsModeRawIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.buttonsModeRawIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.buttonsModeRawIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public String realmGet$accessTypeRaw() {
        // Reads the accessTypeRaw column from the live row after the validity check.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.accessTypeRawIndex);
    }

    /**
     * Two-phase setter as in realmSet$displayModeRaw; the value is stored as given, and no
     * conversion or check of its content happens here.
     */
    public void realmSet$accessTypeRaw(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.accessTypeRawIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.accessTypeRawIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.accessTypeRawIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.accessTypeRawIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public String realmGet$access_module_id() {
        // Reads the access_module_id column straight from the row, with no caching.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.access_module_idIndex);
    }

    /**
     * Same pattern as the other string setters: a default-value write during construction, or a
     * checked direct write afterwards, with null clearing the column.
     */
    public void realmSet$access_module_id(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.access_module_idIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.access_module_idIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.access_module_idIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.access_module_idIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public String realmGet$footer_module_id() {
        // Reads the footer_module_id column straight from the row after the validity check.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.footer_module_idIndex);
    }

    /**
     * Same two-phase string setter pattern, applied to the footer_module_id column.
     */
    public void realmSet$footer_module_id(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.footer_module_idIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.footer_module_idIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.footer_module_idIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.footer_module_idIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public RealmList<MenuItem> realmGet$compiled_menu() {
        // Validity is checked even when the cached list is returned, so a closed Realm fails here
        // rather than through a stale wrapper.
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (compiled_menuRealmList != null) {
            return compiled_menuRealmList;
        } else {
            // First call only: wraps the row's native list for this column, and later calls reuse
            // the wrapper.
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.compiled_menuIndex);
            compiled_menuRealmList = new RealmList<MenuItem>(MenuItem.class, osList, proxyState.getRealm$realm());
            return compiled_menuRealmList;
        }
    }

    /**
     * During construction the write is skipped when default values are not accepted, or when the
     * field is listed in excludeFields. createOrUpdateUsingJsonObject adds it there when the JSON
     * carries compiled_menu, so the JSON content wins. An unmanaged list is then rebuilt: managed
     * and null items are kept, and unmanaged ones are copied into the Realm with copyToRealm.
     * Execution then falls through to the shared write below.
     */
    public void realmSet$compiled_menu(RealmList<MenuItem> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("compiled_menu")) {
                return;
            }
            // A managed list already refers to rows, so only an unmanaged one needs its items
            // copied into the Realm first.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<MenuItem> original = value;
                value = new RealmList<MenuItem>();
                for (MenuItem item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.compiled_menuIndex);
        // When the sizes match, each slot is overwritten in place with setRow; for example, three
        // new items over three existing entries give three setRow calls and no removals. Any other
        // case, including null, clears the list and appends in order, so null leaves the list
        // empty.
        if (value != null && value.size() == osList.size()) {
            // For lists of equal size, overwrite existing entries in the list.
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                MenuItem linkedObject = value.get(i);
                // Each item must be a managed proxy, because its row index is read through a cast
                // to RealmObjectProxy; checkValidObject runs on it first.
                proxyState.checkValidObject(linkedObject);
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            // Otherwise, remove existing entries and add all the new ones.
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                MenuItem linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * Describes the table layout this proxy works with. The 6 given to the builder matches the six
     * properties added, and their order matches the addColumnDetails calls in MenuColumnInfo.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("Menu", 6, 0);
        builder.addPersistedProperty("displayModeRaw", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("buttonsModeRaw", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("accessTypeRaw", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("access_module_id", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("footer_module_id", RealmFieldType.STRING, false, false, false);
        // compiled_menu is a LIST column whose entries link to rows of the "MenuItem" table.
        builder.addPersistedLinkProperty("compiled_menu", RealmFieldType.LIST, "MenuItem");
        return builder.build();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        // Returns the single instance built when the class loaded, not a new one.
        return expectedObjectSchemaInfo;
    }

    public static MenuColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        // Resolves the column indexes against the given schema; the result depends on that schema,
        // not on expectedObjectSchemaInfo.
        return new MenuColumnInfo(schemaInfo);
    }

    public static String getSimpleClassName() {
        // Must match the table name used in the schema info and in ClassNameHelper.
        return "Menu";
    }

    public static final class ClassNameHelper {
        /**
         * Exposes the internal table name as a compile-time constant for code that needs it
         * without calling a method.
         */
        public static final String INTERNAL_CLASS_NAME = "Menu";
    }

    @SuppressWarnings("cast")
    public static Menu createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // compiled_menu is excluded from defaults only when the JSON has that key. Without the
        // key, any default list the constructor sets is still written.
        final List<String> excludeFields = new ArrayList<String>(1);
        if (json.has("compiled_menu")) {
            excludeFields.add("compiled_menu");
        }
        // The managed object exists from here on, so the setters below write straight to its row
        // inside the caller's transaction.
        Menu obj = realm.createObjectInternal(Menu.class, true, excludeFields);

        final com_zenrera_soda_data_model_menu_MenuRealmProxyInterface objProxy = (com_zenrera_soda_data_model_menu_MenuRealmProxyInterface) obj;
        // Only keys present in the JSON are set. For example {"displayModeRaw":null} clears that
        // column, while {} leaves every column as the new object received it.
        if (json.has("displayModeRaw")) {
            if (json.isNull("displayModeRaw")) {
                objProxy.realmSet$displayModeRaw(null);
            } else {
                objProxy.realmSet$displayModeRaw((String) json.getString("displayModeRaw"));
            }
        }
        if (json.has("buttonsModeRaw")) {
            if (json.isNull("buttonsModeRaw")) {
                objProxy.realmSet$buttonsModeRaw(null);
            } else {
                objProxy.realmSet$buttonsModeRaw((String) json.getString("buttonsModeRaw"));
            }
        }
        if (json.has("accessTypeRaw")) {
            if (json.isNull("accessTypeRaw")) {
                objProxy.realmSet$accessTypeRaw(null);
            } else {
                objProxy.realmSet$accessTypeRaw((String) json.getString("accessTypeRaw"));
            }
        }
        if (json.has("access_module_id")) {
            if (json.isNull("access_module_id")) {
                objProxy.realmSet$access_module_id(null);
            } else {
                objProxy.realmSet$access_module_id((String) json.getString("access_module_id"));
            }
        }
        if (json.has("footer_module_id")) {
            if (json.isNull("footer_module_id")) {
                objProxy.realmSet$footer_module_id(null);
            } else {
                objProxy.realmSet$footer_module_id((String) json.getString("footer_module_id"));
            }
        }
        // A JSON null clears the list through the setter. An array replaces its contents: the list
        // is cleared, then each element is created by the MenuItem proxy and appended in array
        // order. A non-array value makes getJSONArray throw JSONException.
        if (json.has("compiled_menu")) {
            if (json.isNull("compiled_menu")) {
                objProxy.realmSet$compiled_menu(null);
            } else {
                objProxy.realmGet$compiled_menu().clear();
                JSONArray array = json.getJSONArray("compiled_menu");
                for (int i = 0; i < array.length(); i++) {
                    // update is forwarded only to the MenuItem calls; none of the Menu fields
                    // above looks up an existing Menu row.
                    MenuItem item = com_zenrera_soda_data_model_menu_MenuItemRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$compiled_menu().add(item);
                }
            }
        }
        return obj;
    }

    @SuppressWarnings("cast")
    public static Menu createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        // Parses into a plain unmanaged Menu first; the Menu itself is written to the Realm only
        // by copyToRealm at the end.
        Menu obj = new Menu();
        final com_zenrera_soda_data_model_menu_MenuRealmProxyInterface objProxy = (com_zenrera_soda_data_model_menu_MenuRealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("displayModeRaw")) {
                // A JSON null is consumed with skipValue before the field is set, so the reader
                // moves past it exactly as nextString would for a string.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$displayModeRaw((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$displayModeRaw(null);
                }
            } else if (name.equals("buttonsModeRaw")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$buttonsModeRaw((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$buttonsModeRaw(null);
                }
            } else if (name.equals("accessTypeRaw")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$accessTypeRaw((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$accessTypeRaw(null);
                }
            } else if (name.equals("access_module_id")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$access_module_id((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$access_module_id(null);
                }
            } else if (name.equals("footer_module_id")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$footer_module_id((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$footer_module_id(null);
                }
            } else if (name.equals("compiled_menu")) {
                // A null token is consumed and the list set to null. Otherwise a fresh list is
                // attached, each array element is parsed by the MenuItem proxy and appended, and
                // endArray closes the array.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$compiled_menu(null);
                } else {
                    objProxy.realmSet$compiled_menu(new RealmList<MenuItem>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        MenuItem item = com_zenrera_soda_data_model_menu_MenuItemRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$compiled_menu().add(item);
                    }
                    reader.endArray();
                }
            } else {
                // Unknown keys are skipped with their whole value, so extra JSON fields neither
                // fail the parse nor change the object.
                reader.skipValue();
            }
        }
        reader.endObject();
        // copyToRealm returns the managed copy; the unmanaged obj built above is not returned.
        return realm.copyToRealm(obj);
    }

    private static com_zenrera_soda_data_model_menu_MenuRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        // Ignore default values to avoid creating unexpected objects from RealmModel/RealmList fields
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // Loads the row, the Menu column info, a false default-value flag and an empty exclude
        // list into the thread-local context that realm$injectObjectContext reads.
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(Menu.class), false, Collections.<String> emptyList());
        io.realm.com_zenrera_soda_data_model_menu_MenuRealmProxy obj = new io.realm.com_zenrera_soda_data_model_menu_MenuRealmProxy();
        // Clearing right after construction keeps this row out of any later proxy built on the
        // same thread.
        objectContext.clear();
        return obj;
    }

    /**
     * A proxy already in this Realm file is returned unchanged. One owned by a Realm on another
     * thread throws IllegalArgumentException. One from another file, or an unmanaged object, goes
     * on to the cache check and then copy. A cache hit returns the copy made earlier in the same
     * operation.
     */
    public static Menu copyOrUpdate(Realm realm, MenuColumnInfo columnInfo, Menu object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            final RealmObjectProxy proxy = (RealmObjectProxy) object;
            final BaseRealm otherRealm = (proxy).realmGet$proxyState().getRealm$realm();
            if (otherRealm != null) {
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // The comparison uses the file path, so a proxy from another Realm instance opened
                // on the same file counts as already present.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (Menu) cachedRealmObject;
        } else {
            return copy(realm, columnInfo, object, update, cache, flags);
        }
    }

    /**
     * Each call that reaches the builder creates a new row, because no existing Menu row is looked
     * up; update only travels on to MenuItem copies. The scalar strings go into the builder first,
     * then the row and its proxy are made and cached, and the list is filled last.
     */
    public static Menu copy(Realm realm, MenuColumnInfo columnInfo, Menu newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (Menu) cachedRealmObject;
        }

        com_zenrera_soda_data_model_menu_MenuRealmProxyInterface realmObjectSource = (com_zenrera_soda_data_model_menu_MenuRealmProxyInterface) newObject;
        Table table = realm.getTable(Menu.class);
        // The flags are handed to the builder unchanged; this method does not inspect them.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

        // Add all non-"object reference" fields
        builder.addString(columnInfo.displayModeRawIndex, realmObjectSource.realmGet$displayModeRaw());
        builder.addString(columnInfo.buttonsModeRawIndex, realmObjectSource.realmGet$buttonsModeRaw());
        builder.addString(columnInfo.accessTypeRawIndex, realmObjectSource.realmGet$accessTypeRaw());
        builder.addString(columnInfo.access_module_idIndex, realmObjectSource.realmGet$access_module_id());
        builder.addString(columnInfo.footer_module_idIndex, realmObjectSource.realmGet$footer_module_id());

        // Create the underlying object and cache it before setting any object/objectlist references
        // This will allow us to break any circular dependencies by using the object cache.
        Row row = builder.createNewObject();
        io.realm.com_zenrera_soda_data_model_menu_MenuRealmProxy realmObjectCopy = newProxyInstance(realm, row);
        cache.put(newObject, realmObjectCopy);

        // Finally add all fields that reference other Realm Objects, either directly or through a list
        RealmList<MenuItem> compiled_menuList = realmObjectSource.realmGet$compiled_menu();
        // A null source list leaves the new row's list untouched. Otherwise the managed list is
        // cleared and filled in source order, reusing cached copies so an item met twice becomes
        // one row.
        if (compiled_menuList != null) {
            RealmList<MenuItem> compiled_menuManagedList = realmObjectCopy.realmGet$compiled_menu();
            compiled_menuManagedList.clear();
            for (int i = 0; i < compiled_menuList.size(); i++) {
                MenuItem compiled_menuItem = compiled_menuList.get(i);
                MenuItem cachecompiled_menu = (MenuItem) cache.get(compiled_menuItem);
                if (cachecompiled_menu != null) {
                    compiled_menuManagedList.add(cachecompiled_menu);
                } else {
                    // Items not yet in the cache are copied through the MenuItem proxy with the
                    // same cache, update flag and import flags, so nested links keep sharing one
                    // cache.
                    compiled_menuManagedList.add(com_zenrera_soda_data_model_menu_MenuItemRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_menu_MenuItemRealmProxy.MenuItemColumnInfo) realm.getSchema().getColumnInfo(MenuItem.class), compiled_menuItem, update, cache, flags));
                }
            }
        }

        return realmObjectCopy;
    }

    /**
     * Returns the existing row index when the object already belongs to this Realm file, and
     * writes nothing in that case. Otherwise it makes a new row, stores the non-null strings and
     * appends each list item's row index.
     */
    public static long insert(Realm realm, Menu object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().getRealm$realm() != null && proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    return proxy.realmGet$proxyState().getRow$realm().getIndex();
            }
        }
        Table table = realm.getTable(Menu.class);
        // The native table pointer is fetched once and reused by every nativeSetString call for
        // this row.
        long tableNativePtr = table.getNativePtr();
        MenuColumnInfo columnInfo = (MenuColumnInfo) realm.getSchema().getColumnInfo(Menu.class);
        long rowIndex = OsObject.createRow(table);
        // The row is cached before any field or list is written, so a lookup of this object later
        // in the same insert gets this row instead of creating another.
        cache.put(object, rowIndex);
        String realmGet$displayModeRaw = ((com_zenrera_soda_data_model_menu_MenuRealmProxyInterface)object).realmGet$displayModeRaw();
        // A null string is skipped rather than written, so the column keeps the value the new row
        // started with.
        if (realmGet$displayModeRaw != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.displayModeRawIndex, rowIndex, realmGet$displayModeRaw, false);
        }
        String realmGet$buttonsModeRaw = ((com_zenrera_soda_data_model_menu_MenuRealmProxyInterface)object).realmGet$buttonsModeRaw();
        if (realmGet$buttonsModeRaw != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.buttonsModeRawIndex, rowIndex, realmGet$buttonsModeRaw, false);
        }
        String realmGet$accessTypeRaw = ((com_zenrera_soda_data_model_menu_MenuRealmProxyInterface)object).realmGet$accessTypeRaw();
        if (realmGet$accessTypeRaw != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.accessTypeRawIndex, rowIndex, realmGet$accessTypeRaw, false);
        }
        String realmGet$access_module_id = ((com_zenrera_soda_data_model_menu_MenuRealmProxyInterface)object).realmGet$access_module_id();
        if (realmGet$access_module_id != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.access_module_idIndex, rowIndex, realmGet$access_module_id, false);
        }
        String realmGet$footer_module_id = ((com_zenrera_soda_data_model_menu_MenuRealmProxyInterface)object).realmGet$footer_module_id();
        if (realmGet$footer_module_id != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.footer_module_idIndex, rowIndex, realmGet$footer_module_id, false);
        }

        RealmList<MenuItem> realmGet$compiled_menu = ((com_zenrera_soda_data_model_menu_MenuRealmProxyInterface)object).realmGet$compiled_menu();
        // Each list item is looked up in the cache first; an item not found is inserted through
        // the MenuItem proxy, and its returned row index is appended.
        if (realmGet$compiled_menu != null) {
            OsList osList0 = new OsList(table.getUncheckedRow(rowIndex), columnInfo.compiled_menuIndex);
            for (MenuItem compiled_menuItem : realmGet$compiled_menu) {
                Long cacheItemIndexcompiled_menu = cache.get(compiled_menuItem);
                if (cacheItemIndexcompiled_menu == null) {
                    cacheItemIndexcompiled_menu = com_zenrera_soda_data_model_menu_MenuItemRealmProxy.insert(realm, compiled_menuItem, cache);
                }
                osList0.addRow(cacheItemIndexcompiled_menu);
            }
        }

        return rowIndex;
    }

    /**
     * Batch form of insert sharing one cache across all objects. An object already in the cache is
     * skipped, so a duplicate in the iterator is inserted once. An object already in this Realm
     * file is only recorded with its existing row index.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(Menu.class);
        long tableNativePtr = table.getNativePtr();
        MenuColumnInfo columnInfo = (MenuColumnInfo) realm.getSchema().getColumnInfo(Menu.class);
        // Each element is cast to Menu, so the iterator must yield only Menu objects or a
        // ClassCastException stops the loop midway.
        Menu object = null;
        while (objects.hasNext()) {
            object = (Menu) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy) {
                    RealmObjectProxy proxy = (RealmObjectProxy) object;
                    if (proxy.realmGet$proxyState().getRealm$realm() != null && proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        cache.put(object, proxy.realmGet$proxyState().getRow$realm().getIndex());
                        continue;
                    }
                }
                // From here the steps match the single-object insert, run per object with the
                // shared table pointer and column info.
                long rowIndex = OsObject.createRow(table);
                cache.put(object, rowIndex);
                String realmGet$displayModeRaw = ((com_zenrera_soda_data_model_menu_MenuRealmProxyInterface)object).realmGet$displayModeRaw();
                if (realmGet$displayModeRaw != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.displayModeRawIndex, rowIndex, realmGet$displayModeRaw, false);
                }
                String realmGet$buttonsModeRaw = ((com_zenrera_soda_data_model_menu_MenuRealmProxyInterface)object).realmGet$buttonsModeRaw();
                if (realmGet$buttonsModeRaw != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.buttonsModeRawIndex, rowIndex, realmGet$buttonsModeRaw, false);
                }
                String realmGet$accessTypeRaw = ((com_zenrera_soda_data_model_menu_MenuRealmProxyInterface)object).realmGet$accessTypeRaw();
                if (realmGet$accessTypeRaw != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.accessTypeRawIndex, rowIndex, realmGet$accessTypeRaw, false);
                }
                String realmGet$access_module_id = ((com_zenrera_soda_data_model_menu_MenuRealmProxyInterface)object).realmGet$access_module_id();
                if (realmGet$access_module_id != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.access_module_idIndex, rowIndex, realmGet$access_module_id, false);
                }
                String realmGet$footer_module_id = ((com_zenrera_soda_data_model_menu_MenuRealmProxyInterface)object).realmGet$footer_module_id();
                if (realmGet$footer_module_id != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.footer_module_idIndex, rowIndex, realmGet$footer_module_id, false);
                }

                RealmList<MenuItem> realmGet$compiled_menu = ((com_zenrera_soda_data_model_menu_MenuRealmProxyInterface)object).realmGet$compiled_menu();
                if (realmGet$compiled_menu != null) {
                    OsList osList0 = new OsList(table.getUncheckedRow(rowIndex), columnInfo.compiled_menuIndex);
                    for (MenuItem compiled_menuItem : realmGet$compiled_menu) {
                        Long cacheItemIndexcompiled_menu = cache.get(compiled_menuItem);
                        if (cacheItemIndexcompiled_menu == null) {
                            cacheItemIndexcompiled_menu = com_zenrera_soda_data_model_menu_MenuItemRealmProxy.insert(realm, compiled_menuItem, cache);
                        }
                        osList0.addRow(cacheItemIndexcompiled_menu);
                    }
                }

            }
        }
    }

    /**
     * Like insert, but a null string is written as an explicit null, and the list goes through the
     * equal-size overwrite or the clear-and-rebuild logic. Nested items use insertOrUpdate instead
     * of insert. A new row is created for any object not already managed in this Realm file.
     */
    public static long insertOrUpdate(Realm realm, Menu object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().getRealm$realm() != null && proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    return proxy.realmGet$proxyState().getRow$realm().getIndex();
            }
        }
        Table table = realm.getTable(Menu.class);
        long tableNativePtr = table.getNativePtr();
        MenuColumnInfo columnInfo = (MenuColumnInfo) realm.getSchema().getColumnInfo(Menu.class);
        long rowIndex = OsObject.createRow(table);
        cache.put(object, rowIndex);
        String realmGet$displayModeRaw = ((com_zenrera_soda_data_model_menu_MenuRealmProxyInterface)object).realmGet$displayModeRaw();
        // The null branch writes setNull explicitly, so a null field clears the column instead of
        // being left untouched as in insert.
        if (realmGet$displayModeRaw != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.displayModeRawIndex, rowIndex, realmGet$displayModeRaw, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.displayModeRawIndex, rowIndex, false);
        }
        String realmGet$buttonsModeRaw = ((com_zenrera_soda_data_model_menu_MenuRealmProxyInterface)object).realmGet$buttonsModeRaw();
        if (realmGet$buttonsModeRaw != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.buttonsModeRawIndex, rowIndex, realmGet$buttonsModeRaw, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.buttonsModeRawIndex, rowIndex, false);
        }
        String realmGet$accessTypeRaw = ((com_zenrera_soda_data_model_menu_MenuRealmProxyInterface)object).realmGet$accessTypeRaw();
        if (realmGet$accessTypeRaw != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.accessTypeRawIndex, rowIndex, realmGet$accessTypeRaw, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.accessTypeRawIndex, rowIndex, false);
        }
        String realmGet$access_module_id = ((com_zenrera_soda_data_model_menu_MenuRealmProxyInterface)object).realmGet$access_module_id();
        if (realmGet$access_module_id != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.access_module_idIndex, rowIndex, realmGet$access_module_id, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.access_module_idIndex, rowIndex, false);
        }
        String realmGet$footer_module_id = ((com_zenrera_soda_data_model_menu_MenuRealmProxyInterface)object).realmGet$footer_module_id();
        if (realmGet$footer_module_id != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.footer_module_idIndex, rowIndex, realmGet$footer_module_id, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.footer_module_idIndex, rowIndex, false);
        }

        // The native list is opened before the size check, so its current size can be compared
        // with the source list.
        OsList osList0 = new OsList(table.getUncheckedRow(rowIndex), columnInfo.compiled_menuIndex);
        RealmList<MenuItem> realmGet$compiled_menu = ((com_zenrera_soda_data_model_menu_MenuRealmProxyInterface)object).realmGet$compiled_menu();
        // Equal sizes overwrite slot by slot with setRow; a null source or a size mismatch clears
        // the list, then appends the source items in order.
        if (realmGet$compiled_menu != null && realmGet$compiled_menu.size() == osList0.size()) {
            // For lists of equal size, overwrite existing entries in the list.
            int objectCount = realmGet$compiled_menu.size();
            for (int i = 0; i < objectCount; i++) {
                MenuItem compiled_menuItem = realmGet$compiled_menu.get(i);
                Long cacheItemIndexcompiled_menu = cache.get(compiled_menuItem);
                if (cacheItemIndexcompiled_menu == null) {
                    cacheItemIndexcompiled_menu = com_zenrera_soda_data_model_menu_MenuItemRealmProxy.insertOrUpdate(realm, compiled_menuItem, cache);
                }
                osList0.setRow(i, cacheItemIndexcompiled_menu);
            }
        } else {
            // Otherwise, delete the existing list and recreate all the entries.
            osList0.removeAll();
            if (realmGet$compiled_menu != null) {
                for (MenuItem compiled_menuItem : realmGet$compiled_menu) {
                    Long cacheItemIndexcompiled_menu = cache.get(compiled_menuItem);
                    if (cacheItemIndexcompiled_menu == null) {
                        cacheItemIndexcompiled_menu = com_zenrera_soda_data_model_menu_MenuItemRealmProxy.insertOrUpdate(realm, compiled_menuItem, cache);
                    }
                    osList0.addRow(cacheItemIndexcompiled_menu);
                }
            }
        }

        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate: objects already in the cache are skipped, objects in this
     * Realm file are recorded by existing row index, and every other object gets the per-object
     * steps of the single form.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(Menu.class);
        long tableNativePtr = table.getNativePtr();
        MenuColumnInfo columnInfo = (MenuColumnInfo) realm.getSchema().getColumnInfo(Menu.class);
        Menu object = null;
        while (objects.hasNext()) {
            object = (Menu) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy) {
                    RealmObjectProxy proxy = (RealmObjectProxy) object;
                    if (proxy.realmGet$proxyState().getRealm$realm() != null && proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        cache.put(object, proxy.realmGet$proxyState().getRow$realm().getIndex());
                        continue;
                    }
                }
                long rowIndex = OsObject.createRow(table);
                cache.put(object, rowIndex);
                String realmGet$displayModeRaw = ((com_zenrera_soda_data_model_menu_MenuRealmProxyInterface) object).realmGet$displayModeRaw();
                if (realmGet$displayModeRaw != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.displayModeRawIndex, rowIndex, realmGet$displayModeRaw, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.displayModeRawIndex, rowIndex, false);
                }
                String realmGet$buttonsModeRaw = ((com_zenrera_soda_data_model_menu_MenuRealmProxyInterface) object).realmGet$buttonsModeRaw();
                if (realmGet$buttonsModeRaw != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.buttonsModeRawIndex, rowIndex, realmGet$buttonsModeRaw, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.buttonsModeRawIndex, rowIndex, false);
                }
                String realmGet$accessTypeRaw = ((com_zenrera_soda_data_model_menu_MenuRealmProxyInterface) object).realmGet$accessTypeRaw();
                if (realmGet$accessTypeRaw != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.accessTypeRawIndex, rowIndex, realmGet$accessTypeRaw, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.accessTypeRawIndex, rowIndex, false);
                }
                String realmGet$access_module_id = ((com_zenrera_soda_data_model_menu_MenuRealmProxyInterface) object).realmGet$access_module_id();
                if (realmGet$access_module_id != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.access_module_idIndex, rowIndex, realmGet$access_module_id, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.access_module_idIndex, rowIndex, false);
                }
                String realmGet$footer_module_id = ((com_zenrera_soda_data_model_menu_MenuRealmProxyInterface) object).realmGet$footer_module_id();
                if (realmGet$footer_module_id != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.footer_module_idIndex, rowIndex, realmGet$footer_module_id, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.footer_module_idIndex, rowIndex, false);
                }

                // The same list reconciliation as the single insertOrUpdate, applied to each new
                // row in turn.
                OsList osList0 = new OsList(table.getUncheckedRow(rowIndex), columnInfo.compiled_menuIndex);
                RealmList<MenuItem> realmGet$compiled_menu = ((com_zenrera_soda_data_model_menu_MenuRealmProxyInterface) object).realmGet$compiled_menu();
                if (realmGet$compiled_menu != null && realmGet$compiled_menu.size() == osList0.size()) {
                    // For lists of equal size, overwrite existing entries in the list.
                    int objectCount = realmGet$compiled_menu.size();
                    for (int i = 0; i < objectCount; i++) {
                        MenuItem compiled_menuItem = realmGet$compiled_menu.get(i);
                        Long cacheItemIndexcompiled_menu = cache.get(compiled_menuItem);
                        if (cacheItemIndexcompiled_menu == null) {
                            cacheItemIndexcompiled_menu = com_zenrera_soda_data_model_menu_MenuItemRealmProxy.insertOrUpdate(realm, compiled_menuItem, cache);
                        }
                        osList0.setRow(i, cacheItemIndexcompiled_menu);
                    }
                } else {
                    // Otherwise, delete the existing list and recreate all the entries.
                    osList0.removeAll();
                    if (realmGet$compiled_menu != null) {
                        for (MenuItem compiled_menuItem : realmGet$compiled_menu) {
                            Long cacheItemIndexcompiled_menu = cache.get(compiled_menuItem);
                            if (cacheItemIndexcompiled_menu == null) {
                                cacheItemIndexcompiled_menu = com_zenrera_soda_data_model_menu_MenuItemRealmProxy.insertOrUpdate(realm, compiled_menuItem, cache);
                            }
                            osList0.addRow(cacheItemIndexcompiled_menu);
                        }
                    }
                }

            }
        }
    }

    /**
     * Returns null when the object is null or currentDepth exceeds maxDepth. The cache maps each
     * managed object to its unmanaged copy and the shallowest depth it was filled at. A hit at the
     * same or a greater depth returns the existing copy. A hit at a smaller depth refills the same
     * copy so its list can reach further.
     */
    public static Menu createDetachedCopy(Menu realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        Menu unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new Menu();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (Menu)cachedObject.object;
            }
            unmanagedObject = (Menu)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        com_zenrera_soda_data_model_menu_MenuRealmProxyInterface unmanagedCopy = (com_zenrera_soda_data_model_menu_MenuRealmProxyInterface) unmanagedObject;
        com_zenrera_soda_data_model_menu_MenuRealmProxyInterface realmSource = (com_zenrera_soda_data_model_menu_MenuRealmProxyInterface) realmObject;
        unmanagedCopy.realmSet$displayModeRaw(realmSource.realmGet$displayModeRaw());
        unmanagedCopy.realmSet$buttonsModeRaw(realmSource.realmGet$buttonsModeRaw());
        unmanagedCopy.realmSet$accessTypeRaw(realmSource.realmGet$accessTypeRaw());
        unmanagedCopy.realmSet$access_module_id(realmSource.realmGet$access_module_id());
        unmanagedCopy.realmSet$footer_module_id(realmSource.realmGet$footer_module_id());

        // Deep copy of compiled_menu
        if (currentDepth == maxDepth) {
            unmanagedCopy.realmSet$compiled_menu(null);
        } else {
            RealmList<MenuItem> managedcompiled_menuList = realmSource.realmGet$compiled_menu();
            RealmList<MenuItem> unmanagedcompiled_menuList = new RealmList<MenuItem>();
            unmanagedCopy.realmSet$compiled_menu(unmanagedcompiled_menuList);
            // Items are copied one level deeper through the MenuItem proxy with the same cache, so
            // shared items become one shared unmanaged copy, and items past the limit come back as
            // null entries.
            int nextDepth = currentDepth + 1;
            int size = managedcompiled_menuList.size();
            for (int i = 0; i < size; i++) {
                MenuItem item = com_zenrera_soda_data_model_menu_MenuItemRealmProxy.createDetachedCopy(managedcompiled_menuList.get(i), nextDepth, maxDepth, cache);
                unmanagedcompiled_menuList.add(item);
            }
        }

        return unmanagedObject;
    }

    @Override
    public String toString() {
        // An invalid proxy returns a fixed text without touching its row, because the getters
        // below would otherwise fail their validity check.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // The output has the form Menu =
        // proxy[{displayModeRaw:x},...,{compiled_menu:RealmList<MenuItem>[3]}], with null fields
        // printed as null.
        StringBuilder stringBuilder = new StringBuilder("Menu = proxy[");
        stringBuilder.append("{displayModeRaw:");
        stringBuilder.append(realmGet$displayModeRaw() != null ? realmGet$displayModeRaw() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{buttonsModeRaw:");
        stringBuilder.append(realmGet$buttonsModeRaw() != null ? realmGet$buttonsModeRaw() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{accessTypeRaw:");
        stringBuilder.append(realmGet$accessTypeRaw() != null ? realmGet$accessTypeRaw() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{access_module_id:");
        stringBuilder.append(realmGet$access_module_id() != null ? realmGet$access_module_id() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{footer_module_id:");
        stringBuilder.append(realmGet$footer_module_id() != null ? realmGet$footer_module_id() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{compiled_menu:");
        // Only the list size is printed, not its items, so the text stays short whatever the list
        // holds.
        stringBuilder.append("RealmList<MenuItem>[").append(realmGet$compiled_menu().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public int hashCode() {
        // The hash comes from the same three values equals compares: the Realm path, the table
        // name and the row index. Changing a field value does not change it.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        // Standard 31-multiplier combination starting from 17; a null path or table name adds 0.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into an int by xoring its halves; for row index 5 the high half
        // is 0, so 5 is added.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes means an unmanaged Menu never equals a proxy, even when its field
        // values match.
        if (o == null || getClass() != o.getClass()) return false;

        com_zenrera_soda_data_model_menu_MenuRealmProxy aMenu = (com_zenrera_soda_data_model_menu_MenuRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aMenu.proxyState.getRealm$realm().getPath();
        // Paths are compared null-safely: two null paths count as equal, and a single null counts
        // as different.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aMenu.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Same path, same table and same row index make two proxies equal, even if they are
        // distinct instances.
        if (proxyState.getRow$realm().getIndex() != aMenu.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }
}
