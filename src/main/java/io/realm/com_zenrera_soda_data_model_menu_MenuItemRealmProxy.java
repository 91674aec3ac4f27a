/*
 * Backs the MenuItem model with a Realm table: each proxy instance reads and writes one row
 * through its ProxyState, using column indexes that MenuItemColumnInfo resolves from the live
 * schema. The static helpers create managed rows from a JSONObject, from a streaming JsonReader,
 * from an unmanaged object (copyOrUpdate and copy) or from iterators of objects (insert and
 * insertOrUpdate). createDetachedCopy goes the other way and turns a managed row into a plain
 * object. Eleven properties are nullable strings and children is a list of links back to MenuItem,
 * so each static helper that fills children re-enters the same helpers for every child. copy,
 * insert, insertOrUpdate and createDetachedCopy take a caller-supplied cache keyed by source
 * object, so an object reached twice becomes one row or one copy, and an item that links back to
 * an ancestor does not recurse forever. A proxy works only after its object context has been
 * injected, which newProxyInstance sets up before construction.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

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

/** A Realm proxy for MenuItem. */
@SuppressWarnings("all")
public class com_zenrera_soda_data_model_menu_MenuItemRealmProxy extends MenuItem
          implements RealmObjectProxy, com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface {

    /**
     * Holds the table column index of each MenuItem property as it exists in the opened file's
     * schema. Every getter, setter and static helper reads its column through these fields and
     * never by name, so the indexes must be filled before any row access. They are set once by the
     * schema constructor and carried over unchanged by the copy methods.
     */
    static final class MenuItemColumnInfo extends ColumnInfo {
        long typeRawIndex;
        long nameIndex;
        long database_nameIndex;
        long module_idIndex;
        long record_idIndex;
        long icon_urlIndex;
        long icon_colorIndex;
        long icon_typeIndex;
        long column_widthIndex;
        long is_groupIndex;
        long childrenIndex;
        long menuItemIdIndex;
        /**
         * Highest column index in the schema. copy passes it to OsObjectBuilder as the column
         * bound, so it must be carried along with the per-property indexes.
         */
        long maxColumnIndexValue;

        MenuItemColumnInfo(OsSchemaInfo schemaInfo) {
            // Twelve is the number of column entries registered below. It has to match the twelve
            // addColumnDetails calls and the twelve properties declared in
            // createExpectedObjectSchemaInfo.
            super(12);
            // Looks up the object schema under the internal name "MenuItem", the same name
            // returned by getSimpleClassName and ClassNameHelper.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("MenuItem");
            // addColumnDetails records the mapping from the Java field name to the column name and
            // returns the column index. Here both names are identical for every property.
            this.typeRawIndex = addColumnDetails("typeRaw", "typeRaw", objectSchemaInfo);
            this.nameIndex = addColumnDetails("name", "name", objectSchemaInfo);
            this.database_nameIndex = addColumnDetails("database_name", "database_name", objectSchemaInfo);
            this.module_idIndex = addColumnDetails("module_id", "module_id", objectSchemaInfo);
            this.record_idIndex = addColumnDetails("record_id", "record_id", objectSchemaInfo);
            this.icon_urlIndex = addColumnDetails("icon_url", "icon_url", objectSchemaInfo);
            this.icon_colorIndex = addColumnDetails("icon_color", "icon_color", objectSchemaInfo);
            this.icon_typeIndex = addColumnDetails("icon_type", "icon_type", objectSchemaInfo);
            this.column_widthIndex = addColumnDetails("column_width", "column_width", objectSchemaInfo);
            this.is_groupIndex = addColumnDetails("is_group", "is_group", objectSchemaInfo);
            this.childrenIndex = addColumnDetails("children", "children", objectSchemaInfo);
            this.menuItemIdIndex = addColumnDetails("menuItemId", "menuItemId", objectSchemaInfo);
            // Read after all properties are registered so that it reflects the full schema,
            // including any columns the file has beyond these twelve.
            this.maxColumnIndexValue = objectSchemaInfo.getMaxColumnIndex();
        }

        /**
         * Snapshot constructor used by copy(boolean). The base class copies its own details first,
         * then copy(src, this) brings over the thirteen index fields that only this subclass knows
         * about.
         */
        MenuItemColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            // Lets the schema hand out a mutable or immutable duplicate without knowing the
            // concrete subclass.
            return new MenuItemColumnInfo(this, mutable);
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final MenuItemColumnInfo src = (MenuItemColumnInfo) rawSrc;
            final MenuItemColumnInfo dst = (MenuItemColumnInfo) rawDst;
            dst.typeRawIndex = src.typeRawIndex;
            dst.nameIndex = src.nameIndex;
            dst.database_nameIndex = src.database_nameIndex;
            dst.module_idIndex = src.module_idIndex;
            dst.record_idIndex = src.record_idIndex;
            dst.icon_urlIndex = src.icon_urlIndex;
            dst.icon_colorIndex = src.icon_colorIndex;
            dst.icon_typeIndex = src.icon_typeIndex;
            dst.column_widthIndex = src.column_widthIndex;
            dst.is_groupIndex = src.is_groupIndex;
            dst.childrenIndex = src.childrenIndex;
            dst.menuItemIdIndex = src.menuItemIdIndex;
            // Without this line a copied column info would give OsObjectBuilder in copy a bound of
            // zero.
            dst.maxColumnIndexValue = src.maxColumnIndexValue;
        }
    }

    /**
     * Built once when the class loads. It describes the shape the model expects: eleven nullable
     * string properties plus a link list named children, with no computed properties.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Assigned only in realm$injectObjectContext. Every accessor dereferences it, so a proxy whose
     * context was never injected fails on first use.
     */
    private MenuItemColumnInfo columnInfo;
    /**
     * Binds this proxy to its Realm instance, its row, the default-value policy and the excluded
     * field list. It is also what the static helpers read from other proxies through
     * realmGet$proxyState.
     */
    private ProxyState<com.zenrera.soda.data.model.menu.MenuItem> proxyState;
    /**
     * Lazily created wrapper around the link list of this row. realmGet$children creates it once
     * and hands the same instance back on every later call.
     */
    private RealmList<com.zenrera.soda.data.model.menu.MenuItem> childrenRealmList;

    /**
     * proxyState has no field initializer, so it is non-null here only if
     * realm$injectObjectContext already ran during superclass construction. Marking construction
     * finished switches every setter from the default-value path to the normal write path.
     */
    com_zenrera_soda_data_model_menu_MenuItemRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        // Cast without checking: the context must have been filled with the column info of
        // MenuItem or this throws ClassCastException.
        this.columnInfo = (MenuItemColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<com.zenrera.soda.data.model.menu.MenuItem>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // false here makes the setters ignore the defaults assigned while the superclass
        // constructor runs, so an existing row keeps its stored values.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        // Names of fields whose setter must not write during construction.
        // createOrUpdateUsingJsonObject uses this to keep children untouched until its JSON array
        // is read.
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    public String realmGet$typeRaw() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.typeRawIndex);
    }

    @Override
    public void realmSet$typeRaw(String value) {
        if (proxyState.isUnderConstruction()) {
            // copy and newProxyInstance construct proxies with default values turned off, so any
            // initial value the model assigns does not overwrite data that is already in the row.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                // The trailing true marks the write as a default value, not an explicit user
                // change.
                row.getTable().setNull(columnInfo.typeRawIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.typeRawIndex, row.getIndex(), value, true);
            }
            // Returning here stops the construction-time value from being written a second time
            // through the checked path below.
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        // A null argument becomes a stored null rather than an empty string; every string column
        // in this schema is nullable.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.typeRawIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.typeRawIndex, value);
        }
    }

    @Override
    public String realmGet$name() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.nameIndex);
    }

    @Override
    public void realmSet$name(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.nameIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.nameIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.nameIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.nameIndex, value);
        }
    }

    @Override
    public String realmGet$database_name() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.database_nameIndex);
    }

    @Override
    public void realmSet$database_name(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.database_nameIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.database_nameIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.database_nameIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.database_nameIndex, value);
        }
    }

    @Override
    public String realmGet$module_id() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.module_idIndex);
    }

    @Override
    public void realmSet$module_id(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.module_idIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.module_idIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.module_idIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.module_idIndex, value);
        }
    }

    @Override
    public String realmGet$record_id() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.record_idIndex);
    }

    @Override
    public void realmSet$record_id(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.record_idIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.record_idIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.record_idIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.record_idIndex, value);
        }
    }

    @Override
    public String realmGet$icon_url() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.icon_urlIndex);
    }

    @Override
    public void realmSet$icon_url(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.icon_urlIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.icon_urlIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.icon_urlIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.icon_urlIndex, value);
        }
    }

    @Override
    public String realmGet$icon_color() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.icon_colorIndex);
    }

    @Override
    public void realmSet$icon_color(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.icon_colorIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.icon_colorIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.icon_colorIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.icon_colorIndex, value);
        }
    }

    @Override
    public String realmGet$icon_type() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.icon_typeIndex);
    }

    @Override
    public void realmSet$icon_type(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.icon_typeIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.icon_typeIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.icon_typeIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.icon_typeIndex, value);
        }
    }

    @Override
    public String realmGet$column_width() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.column_widthIndex);
    }

    @Override
    public void realmSet$column_width(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.column_widthIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.column_widthIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.column_widthIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.column_widthIndex, value);
        }
    }

    @Override
    public String realmGet$is_group() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.is_groupIndex);
    }

    @Override
    public void realmSet$is_group(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.is_groupIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.is_groupIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.is_groupIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.is_groupIndex, value);
        }
    }

    @Override
    public RealmList<com.zenrera.soda.data.model.menu.MenuItem> realmGet$children() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (childrenRealmList != null) {
            return childrenRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.childrenIndex);
            // Builds the list for the MenuItem class over the native list of this row and this
            // proxy's Realm, so items read from it are managed proxies of the same Realm.
            childrenRealmList = new RealmList<com.zenrera.soda.data.model.menu.MenuItem>(com.zenrera.soda.data.model.menu.MenuItem.class, osList, proxyState.getRealm$realm());
            return childrenRealmList;
        }
    }

    @Override
    public void realmSet$children(RealmList<com.zenrera.soda.data.model.menu.MenuItem> value) {
        // Unlike the string setters, the construction path here does not return after handling the
        // value; it falls through to the checked list write below.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            // createOrUpdateUsingJsonObject puts "children" in the excluded list when its JSON
            // contains that key, so the default list assigned during construction is not written
            // and the JSON array fills the list afterwards.
            if (proxyState.getExcludeFields$realm().contains("children")) {
                return;
            }
            // unmanaged items in an unmanaged list are copied into the Realm first
            if (value != null && !value.isManaged()) {
                // The cast to Realm means this copying branch assumes a Realm instance, not
                // another BaseRealm subtype.
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<MenuItem> original = value;
                value = new RealmList<MenuItem>();
                for (MenuItem item : original) {
                    // A null entry or an item that is already managed is kept as it is. Only
                    // unmanaged items are copied with copyToRealm, which creates new rows.
                    if (item != null && !RealmObject.isManaged(item)) {
                        value.add(realm.copyToRealm(item));
                    } else {
                        value.add(item);
                    }
                }
            }
        }
        proxyState.getRealm$realm().checkIfValid();
        OsList links = proxyState.getRow$realm().getModelList(columnInfo.childrenIndex);
        // Null counts as zero objects, so a null value with an empty native list takes the
        // removeAll branch and returns.
        int objects = (value == null) ? 0 : value.size();
        // When sizes match, links are overwritten in place with setRow. For example, three stored
        // links and a new list of three give three setRow calls and no removal. Any size
        // difference, such as three stored and two new, clears the list and appends the two with
        // addRow.
        if (value != null && value.size() == links.size()) {
            // For lists of equal lengths, each element is set directly.
            for (int i = 0; i < objects; i++) {
                com.zenrera.soda.data.model.menu.MenuItem linkedObject = value.get(i);
                // Each element is validated before its row index is read; the cast on the next
                // line needs a proxy with a row, so an unmanaged item here fails.
                proxyState.checkValidObject(linkedObject);
                // The link is stored as the target row's index, so the linked item must live in
                // the same table of the same Realm.
                links.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            // Clearing first means a null value leaves the list empty, not unchanged.
            links.removeAll();
            if (value == null) {
                return;
            }
            for (int i = 0; i < objects; i++) {
                com.zenrera.soda.data.model.menu.MenuItem linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                links.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    @Override
    public String realmGet$menuItemId() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.menuItemIdIndex);
    }

    @Override
    public void realmSet$menuItemId(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.menuItemIdIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.menuItemIdIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.menuItemIdIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.menuItemIdIndex, value);
        }
    }

    /**
     * The three false flags of each addPersistedProperty mark the property as not a primary key,
     * not indexed and not required, so all string columns accept null. With no primary key, rows
     * are never matched by a key and are always created new.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // Twelve persisted properties and zero computed ones; the count must match the properties
        // added below.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("MenuItem", 12, 0);
        builder.addPersistedProperty("typeRaw", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("name", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("database_name", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("module_id", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("record_id", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("icon_url", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("icon_color", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("icon_type", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("column_width", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("is_group", RealmFieldType.STRING, false, false, false);
        // Declares children as a link list whose target class is MenuItem itself, which lets items
        // form a tree or a cycle.
        builder.addPersistedLinkProperty("children", RealmFieldType.LIST, "MenuItem");
        builder.addPersistedProperty("menuItemId", RealmFieldType.STRING, false, false, false);
        return builder.build();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        // Returns the instance built at class load, so repeated calls share one schema object.
        return expectedObjectSchemaInfo;
    }

    public static MenuItemColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        // Resolves the column indexes against the given schema. The result is only valid for the
        // file that schema was read from.
        return new MenuItemColumnInfo(schemaInfo);
    }

    public static String getSimpleClassName() {
        // Same string as the internal class name used for the schema lookup and the table.
        return "MenuItem";
    }

    public static final class ClassNameHelper {
        /**
         * Exposes the table's internal name as a constant that needs no method call.
         */
        public static final String INTERNAL_CLASS_NAME = "MenuItem";
    }

    @SuppressWarnings("cast")
    public static com.zenrera.soda.data.model.menu.MenuItem createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        final List<String> excludeFields = new ArrayList<String>(1);
        // Only excluded when the key is present. Without a children key, the default list set
        // during construction is kept.
        if (json.has("children")) {
            excludeFields.add("children");
        }
        // The new object is managed from the start, so each setter call below writes to its row
        // immediately.
        com.zenrera.soda.data.model.menu.MenuItem obj = realm.createObjectInternal(com.zenrera.soda.data.model.menu.MenuItem.class, true, excludeFields);

        final com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface objProxy = (com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) obj;
        if (json.has("typeRaw")) {
            if (json.isNull("typeRaw")) {
                objProxy.realmSet$typeRaw(null);
            } else {
                // Casting the result of getString to String has no effect; the value is already a
                // string.
                objProxy.realmSet$typeRaw((String) json.getString("typeRaw"));
            }
        }
        if (json.has("name")) {
            if (json.isNull("name")) {
                objProxy.realmSet$name(null);
            } else {
                objProxy.realmSet$name((String) json.getString("name"));
            }
        }
        if (json.has("database_name")) {
            if (json.isNull("database_name")) {
                objProxy.realmSet$database_name(null);
            } else {
                objProxy.realmSet$database_name((String) json.getString("database_name"));
            }
        }
        if (json.has("module_id")) {
            if (json.isNull("module_id")) {
                objProxy.realmSet$module_id(null);
            } else {
                objProxy.realmSet$module_id((String) json.getString("module_id"));
            }
        }
        if (json.has("record_id")) {
            if (json.isNull("record_id")) {
                objProxy.realmSet$record_id(null);
            } else {
                objProxy.realmSet$record_id((String) json.getString("record_id"));
            }
        }
        if (json.has("icon_url")) {
            if (json.isNull("icon_url")) {
                objProxy.realmSet$icon_url(null);
            } else {
                objProxy.realmSet$icon_url((String) json.getString("icon_url"));
            }
        }
        if (json.has("icon_color")) {
            if (json.isNull("icon_color")) {
                objProxy.realmSet$icon_color(null);
            } else {
                objProxy.realmSet$icon_color((String) json.getString("icon_color"));
            }
        }
        if (json.has("icon_type")) {
            if (json.isNull("icon_type")) {
                objProxy.realmSet$icon_type(null);
            } else {
                objProxy.realmSet$icon_type((String) json.getString("icon_type"));
            }
        }
        if (json.has("column_width")) {
            if (json.isNull("column_width")) {
                objProxy.realmSet$column_width(null);
            } else {
                objProxy.realmSet$column_width((String) json.getString("column_width"));
            }
        }
        if (json.has("is_group")) {
            if (json.isNull("is_group")) {
                objProxy.realmSet$is_group(null);
            } else {
                objProxy.realmSet$is_group((String) json.getString("is_group"));
            }
        }
        if (json.has("children")) {
            if (json.isNull("children")) {
                objProxy.realmSet$children(null);
            } else {
                // Cleared first so entries written during construction do not stay ahead of the
                // JSON items.
                objProxy.realmGet$children().clear();
                JSONArray array = json.getJSONArray("children");
                // getJSONObject throws JSONException if an element of the array is not an object.
                // Rows created before the failure are not removed here.
                for (int i = 0; i < array.length(); i++) {
                    // Recursion depth follows the nesting of the JSON. Each element becomes a new
                    // row even if an equal item already exists.
                    com.zenrera.soda.data.model.menu.MenuItem item = createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$children().add(item);
                }
            }
        }
        if (json.has("menuItemId")) {
            if (json.isNull("menuItemId")) {
                objProxy.realmSet$menuItemId(null);
            } else {
                objProxy.realmSet$menuItemId((String) json.getString("menuItemId"));
            }
        }
        return obj;
    }

    @SuppressWarnings("cast")
    public static com.zenrera.soda.data.model.menu.MenuItem createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        com.zenrera.soda.data.model.menu.MenuItem obj = new com.zenrera.soda.data.model.menu.MenuItem();
        final com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface objProxy = (com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("typeRaw")) {
                // Peeking first is needed because nextString cannot consume a JSON null; skipValue
                // consumes it and null is then set.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$typeRaw((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$typeRaw(null);
                }
            } else if (name.equals("name")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$name((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$name(null);
                }
            } else if (name.equals("database_name")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$database_name((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$database_name(null);
                }
            } else if (name.equals("module_id")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$module_id((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$module_id(null);
                }
            } else if (name.equals("record_id")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$record_id((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$record_id(null);
                }
            } else if (name.equals("icon_url")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$icon_url((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$icon_url(null);
                }
            } else if (name.equals("icon_color")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$icon_color((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$icon_color(null);
                }
            } else if (name.equals("icon_type")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$icon_type((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$icon_type(null);
                }
            } else if (name.equals("column_width")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$column_width((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$column_width(null);
                }
            } else if (name.equals("is_group")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$is_group((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$is_group(null);
                }
            } else if (name.equals("children")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$children(null);
                } else {
                    // A fresh list is set first so the items read below are added to an empty list
                    // and not to any list set during construction.
                    objProxy.realmSet$children(new RealmList<com.zenrera.soda.data.model.menu.MenuItem>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // The recursive call returns a child that is already managed. When the
                        // parent is copied at the end, copyOrUpdate finds that child in the same
                        // Realm and links it without a second copy.
                        com.zenrera.soda.data.model.menu.MenuItem item = createUsingJsonStream(realm, reader);
                        objProxy.realmGet$children().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("menuItemId")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$menuItemId((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$menuItemId(null);
                }
            } else {
                // Consumes the value of any unknown name, including nested objects or arrays, so
                // the reader stays in step for the next name.
                reader.skipValue();
            }
        }
        reader.endObject();
        // Copies this object and its children into the Realm and returns the managed proxy, not
        // the unmanaged object built above.
        return realm.copyToRealm(obj);
    }

    /**
     * The order is required: the context must be set before the constructor runs, because
     * construction injects it into the proxy, and it is cleared afterwards so a later construction
     * on this thread cannot pick up this row.
     */
    private static com_zenrera_soda_data_model_menu_MenuItemRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        // Default values are not accepted for the new proxy
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // false turns off default values and the empty list excludes no fields, so the model's
        // initial values are ignored and the row keeps its contents.
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(com.zenrera.soda.data.model.menu.MenuItem.class), false, Collections.<String> emptyList());
        io.realm.com_zenrera_soda_data_model_menu_MenuItemRealmProxy obj = new io.realm.com_zenrera_soda_data_model_menu_MenuItemRealmProxy();
        objectContext.clear();
        return obj;
    }

    /**
     * An object already managed by a Realm on the same thread and file is returned unchanged. An
     * object from another thread's Realm is rejected with IllegalArgumentException. Anything else
     * is looked up in the cache and otherwise copied, so passing the same source twice in one
     * operation gives one row.
     */
    public static com.zenrera.soda.data.model.menu.MenuItem copyOrUpdate(Realm realm, MenuItemColumnInfo columnInfo, com.zenrera.soda.data.model.menu.MenuItem object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            final RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
            final BaseRealm otherRealm = realmObjectProxy.realmGet$proxyState().getRealm$realm();
            if (otherRealm != null) {
                // Checked before the path comparison, so even an object from the same file is
                // refused when it belongs to an instance on another thread.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // Objects from another file on the same thread fall through and are copied as new
                // rows.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (com.zenrera.soda.data.model.menu.MenuItem) cachedRealmObject;
        } else {
            return copy(realm, columnInfo, object, update, cache, flags);
        }
    }

    public static com.zenrera.soda.data.model.menu.MenuItem copy(Realm realm, MenuItemColumnInfo columnInfo, com.zenrera.soda.data.model.menu.MenuItem newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Checked again here because copy is also called directly and from recursive child copies.
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (com.zenrera.soda.data.model.menu.MenuItem) cachedRealmObject;
        }

        com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface realmObjectSource = (com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) newObject;

        Table table = realm.getTable(com.zenrera.soda.data.model.menu.MenuItem.class);
        // The builder gathers the scalar values first so the row is created with all of them in
        // one step by createNewObject.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

        // Add all non-"object reference" fields
        builder.addString(columnInfo.typeRawIndex, realmObjectSource.realmGet$typeRaw());
        // Each value is read through the source's getters, so a managed source from another Realm
        // is read from its own row.
        builder.addString(columnInfo.nameIndex, realmObjectSource.realmGet$name());
        builder.addString(columnInfo.database_nameIndex, realmObjectSource.realmGet$database_name());
        builder.addString(columnInfo.module_idIndex, realmObjectSource.realmGet$module_id());
        builder.addString(columnInfo.record_idIndex, realmObjectSource.realmGet$record_id());
        builder.addString(columnInfo.icon_urlIndex, realmObjectSource.realmGet$icon_url());
        builder.addString(columnInfo.icon_colorIndex, realmObjectSource.realmGet$icon_color());
        builder.addString(columnInfo.icon_typeIndex, realmObjectSource.realmGet$icon_type());
        builder.addString(columnInfo.column_widthIndex, realmObjectSource.realmGet$column_width());
        builder.addString(columnInfo.is_groupIndex, realmObjectSource.realmGet$is_group());
        builder.addString(columnInfo.menuItemIdIndex, realmObjectSource.realmGet$menuItemId());

        // Create the underlying object and cache it before setting any object/objectlist references
        // This will allow us to break any circular dependencies by using the object cache.
        Row row = builder.createNewObject();
        // The new proxy is built with default values turned off, so its construction does not
        // overwrite the string values the builder just stored.
        io.realm.com_zenrera_soda_data_model_menu_MenuItemRealmProxy realmObjectCopy = newProxyInstance(realm, row);
        // Cached before the children are copied. For example, if A lists B and B lists A, copying
        // A caches A to A', copying B caches B to B', and B's child A is then found in the cache,
        // giving B' a link to A' with no further recursion.
        cache.put(newObject, realmObjectCopy);

        // Finally add all fields that reference other Realm Objects, either directly or through a list
        RealmList<com.zenrera.soda.data.model.menu.MenuItem> childrenList = realmObjectSource.realmGet$children();
        // A null source list leaves the new row's list as it was created; an empty source list
        // clears it and adds nothing.
        if (childrenList != null) {
            RealmList<com.zenrera.soda.data.model.menu.MenuItem> childrenRealmList = realmObjectCopy.realmGet$children();
            // Ensures the copied list holds only the source's items, in the source's order.
            childrenRealmList.clear();
            for (int i = 0; i < childrenList.size(); i++) {
                com.zenrera.soda.data.model.menu.MenuItem childrenItem = childrenList.get(i);
                // Looks the child up in the cache before recursing, so an item listed twice, or
                // already copied elsewhere in this operation, is linked again instead of
                // duplicated.
                com.zenrera.soda.data.model.menu.MenuItem cachechildren = (com.zenrera.soda.data.model.menu.MenuItem) cache.get(childrenItem);
                if (cachechildren != null) {
                    childrenRealmList.add(cachechildren);
                } else {
                    // The column info for MenuItem is read from the schema again for each child
                    // instead of reusing the columnInfo argument.
                    childrenRealmList.add(com_zenrera_soda_data_model_menu_MenuItemRealmProxy.copyOrUpdate(realm, (MenuItemColumnInfo) realm.getSchema().getColumnInfo(com.zenrera.soda.data.model.menu.MenuItem.class), childrenItem, update, cache, flags));
                }
            }
        }

        return realmObjectCopy;
    }

    /**
     * Writes an object and, recursively, its children straight to native tables without building
     * proxies, and returns the object's row key. An object already managed by this same file is
     * not written again; its row index is returned instead.
     */
    public static long insert(Realm realm, com.zenrera.soda.data.model.menu.MenuItem object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(com.zenrera.soda.data.model.menu.MenuItem.class);
        long tableNativePtr = table.getNativePtr();
        MenuItemColumnInfo columnInfo = (MenuItemColumnInfo) realm.getSchema().getColumnInfo(com.zenrera.soda.data.model.menu.MenuItem.class);
        // The new row starts empty; only non-null strings are written below, so null properties
        // stay as the row's initial value.
        long objKey = OsObject.createRow(table);
        // The key is cached before the children are inserted, so a child that links back to this
        // object reuses the key instead of inserting it again.
        cache.put(object, objKey);
        String realmGet$typeRaw = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$typeRaw();
        if (realmGet$typeRaw != null) {
            // The final false marks the write as an explicit value, not a default.
            Table.nativeSetString(tableNativePtr, columnInfo.typeRawIndex, objKey, realmGet$typeRaw, false);
        }
        String realmGet$name = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$name();
        if (realmGet$name != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.nameIndex, objKey, realmGet$name, false);
        }
        String realmGet$database_name = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$database_name();
        if (realmGet$database_name != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.database_nameIndex, objKey, realmGet$database_name, false);
        }
        String realmGet$module_id = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$module_id();
        if (realmGet$module_id != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.module_idIndex, objKey, realmGet$module_id, false);
        }
        String realmGet$record_id = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$record_id();
        if (realmGet$record_id != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.record_idIndex, objKey, realmGet$record_id, false);
        }
        String realmGet$icon_url = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$icon_url();
        if (realmGet$icon_url != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.icon_urlIndex, objKey, realmGet$icon_url, false);
        }
        String realmGet$icon_color = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$icon_color();
        if (realmGet$icon_color != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.icon_colorIndex, objKey, realmGet$icon_color, false);
        }
        String realmGet$icon_type = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$icon_type();
        if (realmGet$icon_type != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.icon_typeIndex, objKey, realmGet$icon_type, false);
        }
        String realmGet$column_width = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$column_width();
        if (realmGet$column_width != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.column_widthIndex, objKey, realmGet$column_width, false);
        }
        String realmGet$is_group = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$is_group();
        if (realmGet$is_group != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.is_groupIndex, objKey, realmGet$is_group, false);
        }
        RealmList<com.zenrera.soda.data.model.menu.MenuItem> childrenList = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$children();
        // A null list is skipped, leaving the new row's list empty.
        if (childrenList != null) {
            OsList childrenOsList = new OsList(table.getUncheckedRow(objKey), columnInfo.childrenIndex);
            for (com.zenrera.soda.data.model.menu.MenuItem childrenItem : childrenList) {
                // Children already inserted during this call tree are linked by their cached key;
                // others are inserted recursively and then linked.
                Long cacheItemIndexchildren = cache.get(childrenItem);
                if (cacheItemIndexchildren == null) {
                    cacheItemIndexchildren = com_zenrera_soda_data_model_menu_MenuItemRealmProxy.insert(realm, childrenItem, cache);
                }
                // The link list keeps the order of the source list, including repeated children.
                childrenOsList.addRow(cacheItemIndexchildren);
            }
        }
        String realmGet$menuItemId = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$menuItemId();
        if (realmGet$menuItemId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.menuItemIdIndex, objKey, realmGet$menuItemId, false);
        }
        // Returns the key so a parent's recursive call can add this row to its own link list.
        return objKey;
    }

    /**
     * Inserts many objects into one table, fetching the table, its native pointer and the column
     * info once for the whole loop. The shared cache makes the result independent of iterator
     * order for shared children: if the iterator yields P and then C, and C is a child of P,
     * inserting P also inserts and caches C, so C is skipped when its turn comes and is stored
     * once.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(com.zenrera.soda.data.model.menu.MenuItem.class);
        long tableNativePtr = table.getNativePtr();
        MenuItemColumnInfo columnInfo = (MenuItemColumnInfo) realm.getSchema().getColumnInfo(com.zenrera.soda.data.model.menu.MenuItem.class);
        com.zenrera.soda.data.model.menu.MenuItem object = null;
        while (objects.hasNext()) {
            object = (com.zenrera.soda.data.model.menu.MenuItem) objects.next();
            // Skips objects already written, either earlier in this iteration or as children of an
            // earlier object.
            if(cache.containsKey(object)) {
                continue;
            }
            // Objects managed by this same file only have their row index recorded, so later
            // children can link to them without copying them.
            if (object instanceof RealmObjectProxy
                    && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                    && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                // Recorded in the cache, not inserted, so a later object that lists this one as a
                // child links to the existing row.
                cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                continue;
            }
            long objKey = OsObject.createRow(table);
            // Cached before its children are written so a cycle back to this object resolves to
            // this key.
            cache.put(object, objKey);
            String realmGet$typeRaw = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$typeRaw();
            if (realmGet$typeRaw != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.typeRawIndex, objKey, realmGet$typeRaw, false);
            }
            String realmGet$name = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$name();
            if (realmGet$name != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.nameIndex, objKey, realmGet$name, false);
            }
            String realmGet$database_name = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$database_name();
            if (realmGet$database_name != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.database_nameIndex, objKey, realmGet$database_name, false);
            }
            String realmGet$module_id = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$module_id();
            if (realmGet$module_id != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.module_idIndex, objKey, realmGet$module_id, false);
            }
            String realmGet$record_id = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$record_id();
            if (realmGet$record_id != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.record_idIndex, objKey, realmGet$record_id, false);
            }
            String realmGet$icon_url = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$icon_url();
            if (realmGet$icon_url != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.icon_urlIndex, objKey, realmGet$icon_url, false);
            }
            String realmGet$icon_color = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$icon_color();
            if (realmGet$icon_color != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.icon_colorIndex, objKey, realmGet$icon_color, false);
            }
            String realmGet$icon_type = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$icon_type();
            if (realmGet$icon_type != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.icon_typeIndex, objKey, realmGet$icon_type, false);
            }
            String realmGet$column_width = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$column_width();
            if (realmGet$column_width != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.column_widthIndex, objKey, realmGet$column_width, false);
            }
            String realmGet$is_group = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$is_group();
            if (realmGet$is_group != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.is_groupIndex, objKey, realmGet$is_group, false);
            }
            RealmList<com.zenrera.soda.data.model.menu.MenuItem> childrenList = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$children();
            if (childrenList != null) {
                // The list view is bound to the row just created; each child key is appended in
                // the source order.
                OsList childrenOsList = new OsList(table.getUncheckedRow(objKey), columnInfo.childrenIndex);
                for (com.zenrera.soda.data.model.menu.MenuItem childrenItem : childrenList) {
                    Long cacheItemIndexchildren = cache.get(childrenItem);
                    if (cacheItemIndexchildren == null) {
                        // The single-object insert handles a child that is not cached, including
                        // its own children, before the key is linked here.
                        cacheItemIndexchildren = com_zenrera_soda_data_model_menu_MenuItemRealmProxy.insert(realm, childrenItem, cache);
                    }
                    childrenOsList.addRow(cacheItemIndexchildren);
                }
            }
            String realmGet$menuItemId = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$menuItemId();
            if (realmGet$menuItemId != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.menuItemIdIndex, objKey, realmGet$menuItemId, false);
            }
        }
    }

    /**
     * Like insert, but every property is written explicitly: null strings are stored with
     * nativeSetNull instead of being skipped. An object managed by this same file returns its row
     * index unchanged. Otherwise a new row is always created, since MenuItem has no primary key to
     * match an existing row.
     */
    public static long insertOrUpdate(Realm realm, com.zenrera.soda.data.model.menu.MenuItem object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(com.zenrera.soda.data.model.menu.MenuItem.class);
        long tableNativePtr = table.getNativePtr();
        MenuItemColumnInfo columnInfo = (MenuItemColumnInfo) realm.getSchema().getColumnInfo(com.zenrera.soda.data.model.menu.MenuItem.class);
        // createRow adds a fresh row, so a second call with an equal unmanaged object produces a
        // second row unless the cache already holds it.
        long objKey = OsObject.createRow(table);
        cache.put(object, objKey);
        String realmGet$typeRaw = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$typeRaw();
        if (realmGet$typeRaw != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.typeRawIndex, objKey, realmGet$typeRaw, false);
        } else {
            // The explicit null keeps this method's behaviour the same whether or not a new row
            // starts out null.
            Table.nativeSetNull(tableNativePtr, columnInfo.typeRawIndex, objKey, false);
        }
        String realmGet$name = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$name();
        if (realmGet$name != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.nameIndex, objKey, realmGet$name, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.nameIndex, objKey, false);
        }
        String realmGet$database_name = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$database_name();
        if (realmGet$database_name != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.database_nameIndex, objKey, realmGet$database_name, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.database_nameIndex, objKey, false);
        }
        String realmGet$module_id = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$module_id();
        if (realmGet$module_id != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.module_idIndex, objKey, realmGet$module_id, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.module_idIndex, objKey, false);
        }
        String realmGet$record_id = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$record_id();
        if (realmGet$record_id != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.record_idIndex, objKey, realmGet$record_id, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.record_idIndex, objKey, false);
        }
        String realmGet$icon_url = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$icon_url();
        if (realmGet$icon_url != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.icon_urlIndex, objKey, realmGet$icon_url, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.icon_urlIndex, objKey, false);
        }
        String realmGet$icon_color = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$icon_color();
        if (realmGet$icon_color != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.icon_colorIndex, objKey, realmGet$icon_color, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.icon_colorIndex, objKey, false);
        }
        String realmGet$icon_type = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$icon_type();
        if (realmGet$icon_type != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.icon_typeIndex, objKey, realmGet$icon_type, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.icon_typeIndex, objKey, false);
        }
        String realmGet$column_width = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$column_width();
        if (realmGet$column_width != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.column_widthIndex, objKey, realmGet$column_width, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.column_widthIndex, objKey, false);
        }
        String realmGet$is_group = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$is_group();
        if (realmGet$is_group != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.is_groupIndex, objKey, realmGet$is_group, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.is_groupIndex, objKey, false);
        }
        // The list belongs to the row created above, so it is empty at this point.
        OsList childrenOsList = new OsList(table.getUncheckedRow(objKey), columnInfo.childrenIndex);
        RealmList<com.zenrera.soda.data.model.menu.MenuItem> childrenList = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$children();
        // Because the list starts empty, the in-place branch only runs for an empty source list
        // and then does nothing; any non-empty list goes through removeAll and addRow.
        if (childrenList != null && childrenList.size() == childrenOsList.size()) {
            // For lists of equal lengths, each element is set directly.
            int objects = childrenList.size();
            for (int i = 0; i < objects; i++) {
                com.zenrera.soda.data.model.menu.MenuItem childrenItem = childrenList.get(i);
                Long cacheItemIndexchildren = cache.get(childrenItem);
                if (cacheItemIndexchildren == null) {
                    // Children are written with insertOrUpdate as well, so their null properties
                    // are also stored explicitly.
                    cacheItemIndexchildren = com_zenrera_soda_data_model_menu_MenuItemRealmProxy.insertOrUpdate(realm, childrenItem, cache);
                }
                childrenOsList.setRow(i, cacheItemIndexchildren);
            }
        } else {
            // Also handles a null source list, which leaves the link list empty.
            childrenOsList.removeAll();
            if (childrenList != null) {
                for (com.zenrera.soda.data.model.menu.MenuItem childrenItem : childrenList) {
                    Long cacheItemIndexchildren = cache.get(childrenItem);
                    if (cacheItemIndexchildren == null) {
                        cacheItemIndexchildren = com_zenrera_soda_data_model_menu_MenuItemRealmProxy.insertOrUpdate(realm, childrenItem, cache);
                    }
                    childrenOsList.addRow(cacheItemIndexchildren);
                }
            }
        }
        String realmGet$menuItemId = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$menuItemId();
        if (realmGet$menuItemId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.menuItemIdIndex, objKey, realmGet$menuItemId, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.menuItemIdIndex, objKey, false);
        }
        // The key is returned so that a parent's recursive call can link to this row.
        return objKey;
    }

    /**
     * Iterator form of insertOrUpdate. It shares the table and column lookups across objects and
     * skips objects already in the cache or already managed by this same file, the same way the
     * bulk insert does.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(com.zenrera.soda.data.model.menu.MenuItem.class);
        long tableNativePtr = table.getNativePtr();
        MenuItemColumnInfo columnInfo = (MenuItemColumnInfo) realm.getSchema().getColumnInfo(com.zenrera.soda.data.model.menu.MenuItem.class);
        com.zenrera.soda.data.model.menu.MenuItem object = null;
        while (objects.hasNext()) {
            object = (com.zenrera.soda.data.model.menu.MenuItem) objects.next();
            // Objects reached earlier as children are skipped, so each is written once per call
            // even if the iterator lists it again.
            if(cache.containsKey(object)) {
                continue;
            }
            if (object instanceof RealmObjectProxy
                    && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                    && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                // The same-file object's own row index is recorded so later objects can link to
                // it.
                cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                continue;
            }
            long objKey = OsObject.createRow(table);
            // Cached before any field is written, so a child that links back resolves to this key.
            cache.put(object, objKey);
            String realmGet$typeRaw = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$typeRaw();
            if (realmGet$typeRaw != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.typeRawIndex, objKey, realmGet$typeRaw, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.typeRawIndex, objKey, false);
            }
            String realmGet$name = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$name();
            if (realmGet$name != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.nameIndex, objKey, realmGet$name, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.nameIndex, objKey, false);
            }
            String realmGet$database_name = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$database_name();
            if (realmGet$database_name != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.database_nameIndex, objKey, realmGet$database_name, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.database_nameIndex, objKey, false);
            }
            String realmGet$module_id = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$module_id();
            if (realmGet$module_id != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.module_idIndex, objKey, realmGet$module_id, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.module_idIndex, objKey, false);
            }
            String realmGet$record_id = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$record_id();
            if (realmGet$record_id != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.record_idIndex, objKey, realmGet$record_id, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.record_idIndex, objKey, false);
            }
            String realmGet$icon_url = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$icon_url();
            if (realmGet$icon_url != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.icon_urlIndex, objKey, realmGet$icon_url, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.icon_urlIndex, objKey, false);
            }
            String realmGet$icon_color = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$icon_color();
            if (realmGet$icon_color != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.icon_colorIndex, objKey, realmGet$icon_color, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.icon_colorIndex, objKey, false);
            }
            String realmGet$icon_type = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$icon_type();
            if (realmGet$icon_type != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.icon_typeIndex, objKey, realmGet$icon_type, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.icon_typeIndex, objKey, false);
            }
            String realmGet$column_width = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$column_width();
            if (realmGet$column_width != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.column_widthIndex, objKey, realmGet$column_width, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.column_widthIndex, objKey, false);
            }
            String realmGet$is_group = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$is_group();
            if (realmGet$is_group != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.is_groupIndex, objKey, realmGet$is_group, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.is_groupIndex, objKey, false);
            }
            OsList childrenOsList = new OsList(table.getUncheckedRow(objKey), columnInfo.childrenIndex);
            RealmList<com.zenrera.soda.data.model.menu.MenuItem> childrenList = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$children();
            // The in-place branch is taken only when the source list is empty, because the freshly
            // created row's list has size zero.
            if (childrenList != null && childrenList.size() == childrenOsList.size()) {
                // For lists of equal lengths, each element is set directly.
                int objectCount = childrenList.size();
                for (int i = 0; i < objectCount; i++) {
                    com.zenrera.soda.data.model.menu.MenuItem childrenItem = childrenList.get(i);
                    Long cacheItemIndexchildren = cache.get(childrenItem);
                    if (cacheItemIndexchildren == null) {
                        cacheItemIndexchildren = com_zenrera_soda_data_model_menu_MenuItemRealmProxy.insertOrUpdate(realm, childrenItem, cache);
                    }
                    childrenOsList.setRow(i, cacheItemIndexchildren);
                }
            } else {
                // Non-empty or null lists clear the new list, then append each child key in order.
                childrenOsList.removeAll();
                if (childrenList != null) {
                    for (com.zenrera.soda.data.model.menu.MenuItem childrenItem : childrenList) {
                        Long cacheItemIndexchildren = cache.get(childrenItem);
                        if (cacheItemIndexchildren == null) {
                            // An uncached child is written through the single-object
                            // insertOrUpdate, which caches it and returns its key.
                            cacheItemIndexchildren = com_zenrera_soda_data_model_menu_MenuItemRealmProxy.insertOrUpdate(realm, childrenItem, cache);
                        }
                        childrenOsList.addRow(cacheItemIndexchildren);
                    }
                }
            }
            String realmGet$menuItemId = ((com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) object).realmGet$menuItemId();
            if (realmGet$menuItemId != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.menuItemIdIndex, objKey, realmGet$menuItemId, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.menuItemIdIndex, objKey, false);
            }
        }
    }

    /**
     * Returns an unmanaged copy of the object, with children copied down to maxDepth levels below
     * the starting depth. The cache maps each managed object to its copy and the smallest depth at
     * which it was copied. Example with maxDepth 2: item X first reached at depth 2 gets children
     * set to null; if X is later reached at depth 1, the cached depth 2 is greater than 1, so the
     * same copy is refilled and now gets its children at depth 2.
     */
    public static com.zenrera.soda.data.model.menu.MenuItem createDetachedCopy(com.zenrera.soda.data.model.menu.MenuItem realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Beyond the depth limit, or for a null source, the result is null rather than an empty
        // object.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        com.zenrera.soda.data.model.menu.MenuItem unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new com.zenrera.soda.data.model.menu.MenuItem();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reusing a copy made at the same or a shallower depth is enough, because that copy
            // already went at least as deep as this call would.
            if (currentDepth >= cachedObject.minDepth) {
                return (com.zenrera.soda.data.model.menu.MenuItem) cachedObject.object;
            }
            unmanagedObject = (com.zenrera.soda.data.model.menu.MenuItem) cachedObject.object;
            // The cached object is refilled in place so every reference already handed out sees
            // the deeper copy.
            cachedObject.minDepth = currentDepth;
        }
        com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface unmanagedCopy = (com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) unmanagedObject;
        com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface realmSource = (com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface) realmObject;
        // Scalars are copied through the source's getters, so they hold the row's values at the
        // moment of the call and do not track later changes.
        unmanagedCopy.realmSet$typeRaw(realmSource.realmGet$typeRaw());
        unmanagedCopy.realmSet$name(realmSource.realmGet$name());
        unmanagedCopy.realmSet$database_name(realmSource.realmGet$database_name());
        unmanagedCopy.realmSet$module_id(realmSource.realmGet$module_id());
        unmanagedCopy.realmSet$record_id(realmSource.realmGet$record_id());
        unmanagedCopy.realmSet$icon_url(realmSource.realmGet$icon_url());
        unmanagedCopy.realmSet$icon_color(realmSource.realmGet$icon_color());
        unmanagedCopy.realmSet$icon_type(realmSource.realmGet$icon_type());
        unmanagedCopy.realmSet$column_width(realmSource.realmGet$column_width());
        unmanagedCopy.realmSet$is_group(realmSource.realmGet$is_group());

        // Deep copy of children
        if (currentDepth == maxDepth) {
            // At the depth limit children becomes null, not an empty list, so callers can tell an
            // unfilled list apart from an item without children.
            unmanagedCopy.realmSet$children(null);
        } else {
            RealmList<com.zenrera.soda.data.model.menu.MenuItem> managedchildrenList = realmSource.realmGet$children();
            RealmList<com.zenrera.soda.data.model.menu.MenuItem> unmanagedchildrenList = new RealmList<com.zenrera.soda.data.model.menu.MenuItem>();
            // The list is set on the copy before it is filled, so a cycle that reaches this copy
            // again through the cache sees the same list object.
            unmanagedCopy.realmSet$children(unmanagedchildrenList);
            int nextDepth = currentDepth + 1;
            int size = managedchildrenList.size();
            for (int i = 0; i < size; i++) {
                // Each child is copied one level deeper; the shared cache makes a child listed
                // twice map to one unmanaged copy.
                com.zenrera.soda.data.model.menu.MenuItem item = createDetachedCopy(managedchildrenList.get(i), nextDepth, maxDepth, cache);
                unmanagedchildrenList.add(item);
            }
        }
        // menuItemId is copied after children; the order has no effect on the result.
        unmanagedCopy.realmSet$menuItemId(realmSource.realmGet$menuItemId());

        return unmanagedObject;
    }

    @Override
    public String toString() {
        // Checked first because the getters below would fail on a deleted object or a closed
        // Realm.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("MenuItem = proxy[");
        stringBuilder.append("{typeRaw:");
        stringBuilder.append(realmGet$typeRaw() != null ? realmGet$typeRaw() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{name:");
        stringBuilder.append(realmGet$name() != null ? realmGet$name() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{database_name:");
        stringBuilder.append(realmGet$database_name() != null ? realmGet$database_name() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{module_id:");
        stringBuilder.append(realmGet$module_id() != null ? realmGet$module_id() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{record_id:");
        stringBuilder.append(realmGet$record_id() != null ? realmGet$record_id() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{icon_url:");
        stringBuilder.append(realmGet$icon_url() != null ? realmGet$icon_url() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{icon_color:");
        stringBuilder.append(realmGet$icon_color() != null ? realmGet$icon_color() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{icon_type:");
        stringBuilder.append(realmGet$icon_type() != null ? realmGet$icon_type() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{column_width:");
        stringBuilder.append(realmGet$column_width() != null ? realmGet$column_width() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{is_group:");
        stringBuilder.append(realmGet$is_group() != null ? realmGet$is_group() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{children:");
        // Calling the getter here creates and caches the list wrapper if it did not exist yet.
        stringBuilder.append("RealmList<MenuItem>[").append(realmGet$children().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{menuItemId:");
        stringBuilder.append(realmGet$menuItemId() != null ? realmGet$menuItemId() : "null");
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
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into an int by mixing its high and low halves, so indexes that
        // differ only above bit 31 still hash differently.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        com_zenrera_soda_data_model_menu_MenuItemRealmProxy aMenuItem = (com_zenrera_soda_data_model_menu_MenuItemRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aMenuItem.proxyState.getRealm$realm().getPath();
        // A null-safe path comparison: two null paths count as equal, and null against a non-null
        // path does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aMenuItem.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Compared last, after file and table, because a row index is only meaningful within one
        // table.
        if (proxyState.getRow$realm().getIndex() != aMenuItem.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }
}
