/*
 * Backs each managed ModuleField with one row of the Realm "ModuleField" table, so that every
 * property read or write becomes a column access on that row through ProxyState and the column
 * indices kept in ModuleFieldColumnInfo. A proxy is only usable once the thread-local object
 * context has been filled, as newProxyInstance does, because realm$injectObjectContext takes the
 * realm, row and column info from it. The static helpers declare the expected schema, create rows
 * from a JSONObject or a JsonReader, copy unmanaged object graphs in, bulk-write them with insert
 * and insertOrUpdate, and detach managed rows with createDetachedCopy. The recursive helpers share
 * an identity cache, so objects reached twice or in cycles map to one row or one copy.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.zenrera.soda.data.model.module.AddOn;
import com.zenrera.soda.data.model.module.ElementProps;
import com.zenrera.soda.data.model.module.ModuleField;
import com.zenrera.soda.data.model.module.ModuleFieldDependency;
import com.zenrera.soda.data.model.module.ModuleFieldValue;
import com.zenrera.soda.data.model.module.OptionData;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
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
 * Subclasses ModuleField so that code holding a ModuleField can be handed this proxy, and every
 * realmGet$/realmSet$ override sends the property to the bound row instead of Java fields. The
 * static helpers cast plain ModuleField instances to the same interface, so they call one set of
 * accessors whether an object is managed or not.
 */
public class com_zenrera_soda_data_model_module_ModuleFieldRealmProxy extends ModuleField implements RealmObjectProxy, com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface {

    /**
     * Maps each of the 24 persisted properties to its column index for one opened schema. The
     * lookup by name happens once, when the info is built, so the accessors never search by name;
     * maxColumnIndexValue sizes the OsObjectBuilder that copy uses.
     */
    static final class ModuleFieldColumnInfo extends ColumnInfo {
        /**
         * Each ...Index field holds the column index that addColumnDetails returned for the
         * property of the same name, and the accessors and static writers pass it straight to Row
         * and Table calls.
         */
        long typeRawIndex;
        long keyIndex;
        long valueIndex;
        long fieldsIndex;
        long valuesIndex;
        long rankIndex;
        long lengthIndex;
        long onlysetupIndex;
        long internal_onlyIndex;
        long use_values_apiIndex;
        long values_api_keyIndex;
        long default_jsonIndex;
        long element_propsIndex;
        long dependenciesIndex;
        long optionalIndex;
        long groupIndex;
        long optionsIndex;
        long fallbackOptionIndex;
        long inputIndex;
        long validationIndex;
        long annotationIndex;
        long profileIndex;
        long auth_urlIndex;
        long add_onsIndex;
        /**
         * Highest column index in the stored schema; copy hands it to OsObjectBuilder as the bound
         * for the indices it may receive.
         */
        long maxColumnIndexValue;

        /**
         * Resolves every column from the schema entry named ModuleField, and super(24) reserves
         * room for the 24 entries registered below. Each name here must match a property declared
         * in createExpectedObjectSchemaInfo, and a new property needs both a field, a line here
         * and a line in copy.
         */
        ModuleFieldColumnInfo(OsSchemaInfo schemaInfo) {
            super(24);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("ModuleField");
            this.typeRawIndex = addColumnDetails("typeRaw", "typeRaw", objectSchemaInfo);
            this.keyIndex = addColumnDetails("key", "key", objectSchemaInfo);
            this.valueIndex = addColumnDetails("value", "value", objectSchemaInfo);
            this.fieldsIndex = addColumnDetails("fields", "fields", objectSchemaInfo);
            this.valuesIndex = addColumnDetails("values", "values", objectSchemaInfo);
            this.rankIndex = addColumnDetails("rank", "rank", objectSchemaInfo);
            this.lengthIndex = addColumnDetails("length", "length", objectSchemaInfo);
            this.onlysetupIndex = addColumnDetails("onlysetup", "onlysetup", objectSchemaInfo);
            this.internal_onlyIndex = addColumnDetails("internal_only", "internal_only", objectSchemaInfo);
            this.use_values_apiIndex = addColumnDetails("use_values_api", "use_values_api", objectSchemaInfo);
            this.values_api_keyIndex = addColumnDetails("values_api_key", "values_api_key", objectSchemaInfo);
            this.default_jsonIndex = addColumnDetails("default_json", "default_json", objectSchemaInfo);
            this.element_propsIndex = addColumnDetails("element_props", "element_props", objectSchemaInfo);
            this.dependenciesIndex = addColumnDetails("dependencies", "dependencies", objectSchemaInfo);
            this.optionalIndex = addColumnDetails("optional", "optional", objectSchemaInfo);
            this.groupIndex = addColumnDetails("group", "group", objectSchemaInfo);
            this.optionsIndex = addColumnDetails("options", "options", objectSchemaInfo);
            this.fallbackOptionIndex = addColumnDetails("fallbackOption", "fallbackOption", objectSchemaInfo);
            this.inputIndex = addColumnDetails("input", "input", objectSchemaInfo);
            this.validationIndex = addColumnDetails("validation", "validation", objectSchemaInfo);
            this.annotationIndex = addColumnDetails("annotation", "annotation", objectSchemaInfo);
            this.profileIndex = addColumnDetails("profile", "profile", objectSchemaInfo);
            this.auth_urlIndex = addColumnDetails("auth_url", "auth_url", objectSchemaInfo);
            this.add_onsIndex = addColumnDetails("add_ons", "add_ons", objectSchemaInfo);
            // Read from the schema rather than counted here, so it reflects the stored table even
            // if the table has more columns than this class registers.
            this.maxColumnIndexValue = objectSchemaInfo.getMaxColumnIndex();
        }

        /**
         * Copy constructor used by copy(boolean): the base class takes the mutable flag, then
         * copy(src, this) transfers every index field.
         */
        ModuleFieldColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        /**
         * Lets the base class clone the info without knowing this subclass; it defers to the copy
         * constructor above.
         */
        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new ModuleFieldColumnInfo(this, mutable);
        }

        /**
         * Copies every index field from src to dst. Both arguments must be ModuleFieldColumnInfo,
         * because the casts throw ClassCastException otherwise; an index field left out here would
         * keep the Java default of 0 in the copy.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final ModuleFieldColumnInfo src = (ModuleFieldColumnInfo) rawSrc;
            final ModuleFieldColumnInfo dst = (ModuleFieldColumnInfo) rawDst;
            dst.typeRawIndex = src.typeRawIndex;
            dst.keyIndex = src.keyIndex;
            dst.valueIndex = src.valueIndex;
            dst.fieldsIndex = src.fieldsIndex;
            dst.valuesIndex = src.valuesIndex;
            dst.rankIndex = src.rankIndex;
            dst.lengthIndex = src.lengthIndex;
            dst.onlysetupIndex = src.onlysetupIndex;
            dst.internal_onlyIndex = src.internal_onlyIndex;
            dst.use_values_apiIndex = src.use_values_apiIndex;
            dst.values_api_keyIndex = src.values_api_keyIndex;
            dst.default_jsonIndex = src.default_jsonIndex;
            dst.element_propsIndex = src.element_propsIndex;
            dst.dependenciesIndex = src.dependenciesIndex;
            dst.optionalIndex = src.optionalIndex;
            dst.groupIndex = src.groupIndex;
            dst.optionsIndex = src.optionsIndex;
            dst.fallbackOptionIndex = src.fallbackOptionIndex;
            dst.inputIndex = src.inputIndex;
            dst.validationIndex = src.validationIndex;
            dst.annotationIndex = src.annotationIndex;
            dst.profileIndex = src.profileIndex;
            dst.auth_urlIndex = src.auth_urlIndex;
            dst.add_onsIndex = src.add_onsIndex;
            dst.maxColumnIndexValue = src.maxColumnIndexValue;
        }
    }

    /**
     * Built once when the class loads and shared by every caller of getExpectedObjectSchemaInfo.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Set by realm$injectObjectContext from the object context; all accessors read their column
     * indices from it.
     */
    private ModuleFieldColumnInfo columnInfo;
    /**
     * Null until realm$injectObjectContext runs. It carries the owning realm, the bound row,
     * whether construction-time values are accepted and the names of excluded fields, all of which
     * steer the setters.
     */
    private ProxyState<ModuleField> proxyState;
    /**
     * Lazily built wrappers for the four list columns. Each is cached so repeated getter calls
     * return the same RealmList instance over the same stored list.
     */
    private RealmList<ModuleField> fieldsRealmList;
    private RealmList<ModuleFieldValue> valuesRealmList;
    private RealmList<ModuleFieldDependency> dependenciesRealmList;
    private RealmList<AddOn> add_onsRealmList;

    /**
     * Package-private, so proxies come from newProxyInstance, which fills the thread-local context
     * first. The body only ends the construction phase, so proxyState must already be non-null
     * here or this line throws NullPointerException; setter calls made before it take the
     * isUnderConstruction branches.
     */
    com_zenrera_soda_data_model_module_ModuleFieldRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Binds the proxy to the realm, row, column info, default-value flag and excluded fields taken
     * from the current thread's object context. The early return makes a second call a no-op, so a
     * proxy stays bound to the row it got first.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }

        // The context is per thread; newProxyInstance fills it right before constructing a proxy
        // and clears it right after, so it is only valid during that window.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (ModuleFieldColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<ModuleField>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Reads the nullable typeRaw string of the bound row. checkIfValid runs first so a call on a
     * closed realm fails instead of reading from a row that is no longer reachable.
     */
    @SuppressWarnings("cast")
    @Override
    public String realmGet$typeRaw() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.typeRawIndex);
    }

    /**
     * Has two paths. While the proxy is still under construction, the value is written as a
     * default value (the trailing true), and only if the context accepts defaults; after
     * construction, the realm is checked and the value written as a normal change. A null clears
     * the column with setNull, which the schema allows because typeRaw is a nullable string.
     */
    @Override
    public void realmSet$typeRaw(String value) {
        if (proxyState.isUnderConstruction()) {
            // With acceptDefaultValue false, as newProxyInstance sets it, writes made during
            // construction are dropped, so wrapping an existing row never overwrites the data
            // already stored in it.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // During construction the row is reached through its table, and the write is made on
            // the table with the row index and the default flag.
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.typeRawIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.typeRawIndex, row.getIndex(), value, true);
            }
            // Returning here skips checkIfValid and the normal write, so a construction-time value
            // is stored once, as a default.
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.typeRawIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.typeRawIndex, value);
        }
    }

    /**
     * Reads the nullable key string column; null means no key was stored, either from a JSON null
     * or because the property was never set.
     */
    @SuppressWarnings("cast")
    @Override
    public String realmGet$key() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.keyIndex);
    }

    /**
     * Same two-path write as realmSet$typeRaw: during construction a default write gated by
     * acceptDefaultValue, afterwards a checked normal write. Null goes to setNull rather than
     * setString because setString takes a non-null value.
     */
    @Override
    public void realmSet$key(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.keyIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.keyIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.keyIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.keyIndex, value);
        }
    }

    /**
     * Returns the value string column of the bound row, null when unset.
     */
    @SuppressWarnings("cast")
    @Override
    public String realmGet$value() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.valueIndex);
    }

    /**
     * The parameter name value and the property name value coincide here, so inside this method
     * value always refers to the new string passed in.
     */
    @Override
    public void realmSet$value(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.valueIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.valueIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.valueIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.valueIndex, value);
        }
    }

    /**
     * Returns a managed RealmList over the row's fields column, a list of links to other
     * ModuleField rows of the same table. The wrapper is created on first use and cached in
     * fieldsRealmList; because it sits on the stored OsList, later changes to that list show
     * through the same instance.
     */
    @Override
    public RealmList<ModuleField> realmGet$fields() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (fieldsRealmList != null) {
            return fieldsRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.fieldsIndex);
            fieldsRealmList = new RealmList<ModuleField>(ModuleField.class, osList, proxyState.getRealm$realm());
            return fieldsRealmList;
        }
    }

    /**
     * Replaces the stored fields list with the given objects. During construction it returns early
     * when defaults are refused or when "fields" is excluded, which createOrUpdateUsingJsonObject
     * does when the JSON supplies the list; otherwise unmanaged items are copied into the realm
     * first. Unlike the scalar setters it does not return after that step but falls through to the
     * normal write below.
     */
    @Override
    public void realmSet$fields(RealmList<ModuleField> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("fields")) {
                return;
            }
            // A list built outside the realm may hold plain objects: each is copied in with
            // copyToRealm, while null and already managed items pass through unchanged, so the
            // rewritten list holds managed objects the loops below can read row indices from.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<ModuleField> original = value;
                value = new RealmList<ModuleField>();
                for (ModuleField item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        // Reached both after construction and at the end of the construction path; a managed list
        // passed in is used directly, and each item goes through checkValidObject before its row
        // index is read.
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.fieldsIndex);
        // For lists of equal lengths, set each element directly instead of clearing the list first.
        if (value != null && value.size() == osList.size()) {
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                ModuleField linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                // The stored list holds row indices, so each element is cast to RealmObjectProxy
                // to reach the row behind it.
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            // Every other case, null included, empties the stored list first, so a null value
            // leaves an empty list rather than a missing one.
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                ModuleField linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * Returns the cached managed view of the values list, whose elements are ModuleFieldValue
     * rows; the first call builds it from the row's list column.
     */
    @Override
    public RealmList<ModuleFieldValue> realmGet$values() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (valuesRealmList != null) {
            return valuesRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.valuesIndex);
            valuesRealmList = new RealmList<ModuleFieldValue>(ModuleFieldValue.class, osList, proxyState.getRealm$realm());
            return valuesRealmList;
        }
    }

    /**
     * Replaces the stored values list. Construction-time calls are skipped when defaults are
     * refused or "values" is excluded, and unmanaged items are copied in with copyToRealm before
     * the shared write path below runs.
     */
    @Override
    public void realmSet$values(RealmList<ModuleFieldValue> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("values")) {
                return;
            }
            // Only an unmanaged list needs rebuilding; a managed list already refers to rows, so
            // it goes straight to the write path.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<ModuleFieldValue> original = value;
                value = new RealmList<ModuleFieldValue>();
                for (ModuleFieldValue item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.valuesIndex);
        // For lists of equal lengths, set each element directly instead of clearing the list first.
        if (value != null && value.size() == osList.size()) {
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                ModuleFieldValue linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            // Also the path taken when value is null, which leaves the stored values list empty.
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                ModuleFieldValue linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * Integer columns hold longs; the cast keeps the low 32 bits, which gives back any value
     * written through realmSet$rank unchanged because that setter only takes ints.
     */
    @Override
    public int realmGet$rank() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.rankIndex);
    }

    /**
     * rank is a required integer column, so there is no null branch; the int widens to long for
     * storage both in the default write and in the normal write.
     */
    @Override
    public void realmSet$rank(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.rankIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.rankIndex, (long) value);
    }

    /**
     * Reads length as a long column narrowed to int, as realmGet$rank does.
     */
    @Override
    public int realmGet$length() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.lengthIndex);
    }

    /**
     * During construction the value is stored as a default only when the context accepts defaults;
     * otherwise the realm is checked and the widened value stored.
     */
    @Override
    public void realmSet$length(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.lengthIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.lengthIndex, (long) value);
    }

    /**
     * Required boolean column, so the getter always yields true or false; there is no null state
     * to report.
     */
    @Override
    public boolean realmGet$onlysetup() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.onlysetupIndex);
    }

    /**
     * Writes onlysetup; no null handling is needed because the schema marks it required and the
     * parameter is primitive.
     */
    @Override
    public void realmSet$onlysetup(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.onlysetupIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.onlysetupIndex, value);
    }

    /**
     * Reads the required internal_only flag from the bound row.
     */
    @Override
    public boolean realmGet$internal_only() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.internal_onlyIndex);
    }

    /**
     * Same two-path write as the other boolean setters: default write during construction when
     * accepted, checked normal write afterwards.
     */
    @Override
    public void realmSet$internal_only(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.internal_onlyIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.internal_onlyIndex, value);
    }

    /**
     * Reads the required use_values_api flag; createOrUpdateUsingJsonObject and
     * createUsingJsonStream both refuse a JSON null for it.
     */
    @Override
    public boolean realmGet$use_values_api() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.use_values_apiIndex);
    }

    /**
     * Construction-time writes are dropped when acceptDefaultValue is false, leaving the flag
     * stored in an existing row untouched.
     */
    @Override
    public void realmSet$use_values_api(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.use_values_apiIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.use_values_apiIndex, value);
    }

    /**
     * Reads the nullable values_api_key string; null when unset.
     */
    @SuppressWarnings("cast")
    @Override
    public String realmGet$values_api_key() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.values_api_keyIndex);
    }

    /**
     * Null clears the column through setNull and a string is stored with setString, both as
     * defaults during construction and as normal writes afterwards.
     */
    @Override
    public void realmSet$values_api_key(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.values_api_keyIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.values_api_keyIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.values_api_keyIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.values_api_keyIndex, value);
        }
    }

    /**
     * Returns default_json as stored; the string is not parsed here.
     */
    @SuppressWarnings("cast")
    @Override
    public String realmGet$default_json() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.default_jsonIndex);
    }

    /**
     * Stores default_json as a plain nullable string, whatever text it holds.
     */
    @Override
    public void realmSet$default_json(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.default_jsonIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.default_jsonIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.default_jsonIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.default_jsonIndex, value);
        }
    }

    /**
     * Returns null for an empty link; otherwise asks the realm for an ElementProps object bound to
     * the linked row index, with default values refused and no excluded fields.
     */
    @Override
    public ElementProps realmGet$element_props() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.element_propsIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(ElementProps.class, proxyState.getRow$realm().getLink(columnInfo.element_propsIndex), false, Collections.<String>emptyList());
    }

    /**
     * During construction the call is skipped when defaults are refused or "element_props" is
     * excluded; otherwise an unmanaged value is copied in with copyToRealm and the link stored as
     * a default. After construction, null clears the link and any other value must pass
     * checkValidObject before its row index is stored.
     */
    @Override
    public void realmSet$element_props(ElementProps value) {
        if (proxyState.isUnderConstruction()) {
            // default value of the field was used already
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("element_props")) {
                return;
            }
            // Copying first means the link can only point at a row; the caller's plain object
            // itself stays unmanaged and the row is linked to its managed copy.
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
            }

            // setLink on the table with the trailing true records the link as a default value, the
            // same marking the scalar setters use during construction.
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.element_propsIndex);
            } else {
                proxyState.checkValidObject(value);
                row.getTable().setLink(columnInfo.element_propsIndex, row.getIndex(), ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex(), true);
            }
            return;
        }

        // The post-construction path does not copy unmanaged values; checkValidObject is the only
        // check before the cast to RealmObjectProxy.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.element_propsIndex);
            return;
        }
        proxyState.checkValidObject(value);
        proxyState.getRow$realm().setLink(columnInfo.element_propsIndex, ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex());
    }

    /**
     * Returns the cached managed view of the dependencies list, building it from the row's list
     * column on first use.
     */
    @Override
    public RealmList<ModuleFieldDependency> realmGet$dependencies() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (dependenciesRealmList != null) {
            return dependenciesRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.dependenciesIndex);
            dependenciesRealmList = new RealmList<ModuleFieldDependency>(ModuleFieldDependency.class, osList, proxyState.getRealm$realm());
            return dependenciesRealmList;
        }
    }

    /**
     * Replaces the stored dependencies list using the same rules as the other list setters:
     * construction-time skips for refused defaults or exclusion, copying of unmanaged items, then
     * an in-place overwrite for equal sizes or a clear-and-append otherwise.
     */
    @Override
    public void realmSet$dependencies(RealmList<ModuleFieldDependency> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("dependencies")) {
                return;
            }
            // Items that are null or already managed are kept as they are; each other item is
            // copied into the realm and the copy takes its place in the new list.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<ModuleFieldDependency> original = value;
                value = new RealmList<ModuleFieldDependency>();
                for (ModuleFieldDependency item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.dependenciesIndex);
        // For lists of equal lengths, set each element directly instead of clearing the list first.
        if (value != null && value.size() == osList.size()) {
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                ModuleFieldDependency linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                ModuleFieldDependency linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * Reads the required optional flag from the bound row.
     */
    @Override
    public boolean realmGet$optional() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.optionalIndex);
    }

    /**
     * Writes the optional flag; like the other primitive setters it has no exclusion check, since
     * excludeFields only names link and list properties.
     */
    @Override
    public void realmSet$optional(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.optionalIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.optionalIndex, value);
    }

    /**
     * Reads group, stored as a long and narrowed to int.
     */
    @Override
    public int realmGet$group() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.groupIndex);
    }

    /**
     * Stores group widened to long; as a required column it never holds null.
     */
    @Override
    public void realmSet$group(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.groupIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.groupIndex, (long) value);
    }

    /**
     * Same as realmGet$element_props, but for the OptionData link in the options column.
     */
    @Override
    public OptionData realmGet$options() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.optionsIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(OptionData.class, proxyState.getRow$realm().getLink(columnInfo.optionsIndex), false, Collections.<String>emptyList());
    }

    /**
     * Same rules as realmSet$element_props, applied to the options link: skipped during
     * construction when defaults are refused or "options" is excluded, unmanaged values copied in,
     * null clears the link.
     */
    @Override
    public void realmSet$options(OptionData value) {
        if (proxyState.isUnderConstruction()) {
            // default value of the field was used already
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("options")) {
                return;
            }
            // Only unmanaged values are copied; a managed value is linked directly after
            // checkValidObject.
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
            }

            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.optionsIndex);
            } else {
                proxyState.checkValidObject(value);
                row.getTable().setLink(columnInfo.optionsIndex, row.getIndex(), ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex(), true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.optionsIndex);
            return;
        }
        proxyState.checkValidObject(value);
        proxyState.getRow$realm().setLink(columnInfo.optionsIndex, ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex());
    }

    /**
     * Reads the nullable fallbackOption string.
     */
    @SuppressWarnings("cast")
    @Override
    public String realmGet$fallbackOption() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.fallbackOptionIndex);
    }

    /**
     * Stores fallbackOption, clearing the column when null.
     */
    @Override
    public void realmSet$fallbackOption(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.fallbackOptionIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.fallbackOptionIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.fallbackOptionIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.fallbackOptionIndex, value);
        }
    }

    /**
     * Reads the required input flag.
     */
    @Override
    public boolean realmGet$input() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.inputIndex);
    }

    /**
     * Writes the input flag with the same construction-time gating as the other boolean setters.
     */
    @Override
    public void realmSet$input(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.inputIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.inputIndex, value);
    }

    /**
     * Reads the validation string as stored; it is not checked or interpreted here.
     */
    @SuppressWarnings("cast")
    @Override
    public String realmGet$validation() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.validationIndex);
    }

    /**
     * Stores validation, with null mapped to setNull.
     */
    @Override
    public void realmSet$validation(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.validationIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.validationIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.validationIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.validationIndex, value);
        }
    }

    /**
     * Reads the nullable annotation string.
     */
    @SuppressWarnings("cast")
    @Override
    public String realmGet$annotation() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.annotationIndex);
    }

    /**
     * Stores annotation, with null mapped to setNull, as a default during construction and as a
     * checked write afterwards.
     */
    @Override
    public void realmSet$annotation(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.annotationIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.annotationIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.annotationIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.annotationIndex, value);
        }
    }

    /**
     * Reads the nullable profile string.
     */
    @SuppressWarnings("cast")
    @Override
    public String realmGet$profile() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.profileIndex);
    }

    /**
     * Stores profile; a construction-time write is dropped when the context refuses defaults.
     */
    @Override
    public void realmSet$profile(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.profileIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.profileIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.profileIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.profileIndex, value);
        }
    }

    /**
     * Reads the auth_url string as stored text; the value is not checked as a URL.
     */
    @SuppressWarnings("cast")
    @Override
    public String realmGet$auth_url() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.auth_urlIndex);
    }

    /**
     * Stores auth_url, with null mapped to setNull.
     */
    @Override
    public void realmSet$auth_url(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.auth_urlIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.auth_urlIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.auth_urlIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.auth_urlIndex, value);
        }
    }

    /**
     * Returns the cached managed view of the add_ons list of AddOn rows, built from the row's list
     * column on first use.
     */
    @Override
    public RealmList<AddOn> realmGet$add_ons() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (add_onsRealmList != null) {
            return add_onsRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.add_onsIndex);
            add_onsRealmList = new RealmList<AddOn>(AddOn.class, osList, proxyState.getRealm$realm());
            return add_onsRealmList;
        }
    }

    /**
     * Replaces the stored add_ons list under the same rules as the other list setters.
     */
    @Override
    public void realmSet$add_ons(RealmList<AddOn> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("add_ons")) {
                return;
            }
            // A plain list from application code is rebuilt so that each unmanaged AddOn is
            // replaced by its managed copy before row indices are read.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<AddOn> original = value;
                value = new RealmList<AddOn>();
                for (AddOn item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.add_onsIndex);
        // For lists of equal lengths, set each element directly instead of clearing the list first.
        if (value != null && value.size() == osList.size()) {
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                AddOn linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                AddOn linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * Declares the 24 persisted properties with their types, in the same order the column info
     * resolves them; link and list properties name their target class. For plain properties the
     * flags leave each one unindexed and not a primary key, and the last flag marks it required:
     * true for the int and boolean properties, false for the strings, which matches the null
     * checks in the JSON readers.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("ModuleField", 24, 0);
        builder.addPersistedProperty("typeRaw", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("key", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("value", RealmFieldType.STRING, false, false, false);
        // fields is a list of links back to this same class, which is why copy, insert and the
        // JSON readers recurse into their own methods for it.
        builder.addPersistedLinkProperty("fields", RealmFieldType.LIST, "ModuleField");
        builder.addPersistedLinkProperty("values", RealmFieldType.LIST, "ModuleFieldValue");
        builder.addPersistedProperty("rank", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("length", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("onlysetup", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("internal_only", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("use_values_api", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("values_api_key", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("default_json", RealmFieldType.STRING, false, false, false);
        builder.addPersistedLinkProperty("element_props", RealmFieldType.OBJECT, "ElementProps");
        builder.addPersistedLinkProperty("dependencies", RealmFieldType.LIST, "ModuleFieldDependency");
        builder.addPersistedProperty("optional", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("group", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedLinkProperty("options", RealmFieldType.OBJECT, "OptionData");
        builder.addPersistedProperty("fallbackOption", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("input", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("validation", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("annotation", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("profile", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("auth_url", RealmFieldType.STRING, false, false, false);
        builder.addPersistedLinkProperty("add_ons", RealmFieldType.LIST, "AddOn");
        return builder.build();
    }

    /**
     * Returns the shared instance built at class load, so every call yields the same object.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Resolves column indices against an opened schema, which must contain a ModuleField class for
     * the lookups to succeed.
     */
    public static ModuleFieldColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new ModuleFieldColumnInfo(schemaInfo);
    }

    /**
     * Class and table name as used in the schema builder and in the column lookup.
     */
    public static String getSimpleClassName() {
        return "ModuleField";
    }

    /**
     * Holds the same name as a compile-time constant for code that needs it without calling a
     * method.
     */
    public static final class ClassNameHelper {
        public static final String INTERNAL_CLASS_NAME = "ModuleField";
    }

    /**
     * Creates one managed ModuleField row and fills it from the JSON keys that are present; absent
     * keys keep whatever was written during construction. The update flag is only forwarded to the
     * nested calls for lists and links. Must run inside a write transaction, since a row is added,
     * and a JSON null for a required int or boolean throws IllegalArgumentException.
     */
    public static ModuleField createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Sized for the six link and list properties. Only those present in the JSON are listed,
        // so construction skips their default values and the JSON values set below are the only
        // ones stored for them.
        final List<String> excludeFields = new ArrayList<String>(6);
        if (json.has("fields")) {
            excludeFields.add("fields");
        }
        if (json.has("values")) {
            excludeFields.add("values");
        }
        if (json.has("element_props")) {
            excludeFields.add("element_props");
        }
        if (json.has("dependencies")) {
            excludeFields.add("dependencies");
        }
        if (json.has("options")) {
            excludeFields.add("options");
        }
        if (json.has("add_ons")) {
            excludeFields.add("add_ons");
        }
        // Creates the row with default values accepted, so construction-time assignments of
        // properties not excluded are stored as defaults and may then be overwritten by the JSON
        // values below.
        ModuleField obj = realm.createObjectInternal(ModuleField.class, true, excludeFields);

        // The interface view gives access to the realmSet$ and realmGet$ methods whatever concrete
        // proxy createObjectInternal returned.
        final com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface objProxy = (com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) obj;
        // Pattern for each nullable string: a missing key leaves the column alone, a JSON null
        // stores null, anything else is stored as the string from getString.
        if (json.has("typeRaw")) {
            if (json.isNull("typeRaw")) {
                objProxy.realmSet$typeRaw(null);
            } else {
                objProxy.realmSet$typeRaw((String) json.getString("typeRaw"));
            }
        }
        if (json.has("key")) {
            if (json.isNull("key")) {
                objProxy.realmSet$key(null);
            } else {
                objProxy.realmSet$key((String) json.getString("key"));
            }
        }
        if (json.has("value")) {
            if (json.isNull("value")) {
                objProxy.realmSet$value(null);
            } else {
                objProxy.realmSet$value((String) json.getString("value"));
            }
        }
        // The list is cleared and rebuilt in JSON order, and each element is made into a managed
        // ModuleField by a recursive call, so nested fields lists are imported to any depth.
        // Example: {"fields":[{"key":"a"},{"key":"b"}]} leaves two new rows linked in that order.
        if (json.has("fields")) {
            // JSON null goes to realmSet$fields(null), which on this already constructed object
            // empties the stored list.
            if (json.isNull("fields")) {
                objProxy.realmSet$fields(null);
            } else {
                objProxy.realmGet$fields().clear();
                JSONArray array = json.getJSONArray("fields");
                for (int i = 0; i < array.length(); i++) {
                    ModuleField item = createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$fields().add(item);
                }
            }
        }
        // Each values element is created by the ModuleFieldValue proxy's own JSON reader and
        // appended in array order after the stored list is cleared.
        if (json.has("values")) {
            if (json.isNull("values")) {
                objProxy.realmSet$values(null);
            } else {
                objProxy.realmGet$values().clear();
                JSONArray array = json.getJSONArray("values");
                for (int i = 0; i < array.length(); i++) {
                    ModuleFieldValue item = com_zenrera_soda_data_model_module_ModuleFieldValueRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$values().add(item);
                }
            }
        }
        // rank is required, so a JSON null is refused with IllegalArgumentException rather than
        // stored as 0; a missing key leaves the constructed value.
        if (json.has("rank")) {
            if (json.isNull("rank")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'rank' to null.");
            } else {
                objProxy.realmSet$rank((int) json.getInt("rank"));
            }
        }
        if (json.has("length")) {
            if (json.isNull("length")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'length' to null.");
            } else {
                objProxy.realmSet$length((int) json.getInt("length"));
            }
        }
        // Pattern for each required boolean: missing key leaves it alone, JSON null throws,
        // otherwise getBoolean supplies the value.
        if (json.has("onlysetup")) {
            if (json.isNull("onlysetup")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'onlysetup' to null.");
            } else {
                objProxy.realmSet$onlysetup((boolean) json.getBoolean("onlysetup"));
            }
        }
        if (json.has("internal_only")) {
            if (json.isNull("internal_only")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'internal_only' to null.");
            } else {
                objProxy.realmSet$internal_only((boolean) json.getBoolean("internal_only"));
            }
        }
        if (json.has("use_values_api")) {
            if (json.isNull("use_values_api")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'use_values_api' to null.");
            } else {
                objProxy.realmSet$use_values_api((boolean) json.getBoolean("use_values_api"));
            }
        }
        if (json.has("values_api_key")) {
            if (json.isNull("values_api_key")) {
                objProxy.realmSet$values_api_key(null);
            } else {
                objProxy.realmSet$values_api_key((String) json.getString("values_api_key"));
            }
        }
        if (json.has("default_json")) {
            if (json.isNull("default_json")) {
                objProxy.realmSet$default_json(null);
            } else {
                objProxy.realmSet$default_json((String) json.getString("default_json"));
            }
        }
        // A JSON object becomes a new managed ElementProps row through its own proxy's reader, and
        // the link then points at that row.
        if (json.has("element_props")) {
            if (json.isNull("element_props")) {
                objProxy.realmSet$element_props(null);
            } else {
                ElementProps element_propsObj = com_zenrera_soda_data_model_module_ElementPropsRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("element_props"), update);
                objProxy.realmSet$element_props(element_propsObj);
            }
        }
        // The stored dependencies are cleared and each array element is imported through the
        // ModuleFieldDependency proxy before being appended.
        if (json.has("dependencies")) {
            if (json.isNull("dependencies")) {
                objProxy.realmSet$dependencies(null);
            } else {
                objProxy.realmGet$dependencies().clear();
                JSONArray array = json.getJSONArray("dependencies");
                for (int i = 0; i < array.length(); i++) {
                    ModuleFieldDependency item = com_zenrera_soda_data_model_module_ModuleFieldDependencyRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$dependencies().add(item);
                }
            }
        }
        if (json.has("optional")) {
            if (json.isNull("optional")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'optional' to null.");
            } else {
                objProxy.realmSet$optional((boolean) json.getBoolean("optional"));
            }
        }
        if (json.has("group")) {
            if (json.isNull("group")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'group' to null.");
            } else {
                objProxy.realmSet$group((int) json.getInt("group"));
            }
        }
        // Same handling as element_props, using the OptionData proxy to create the linked row.
        if (json.has("options")) {
            if (json.isNull("options")) {
                objProxy.realmSet$options(null);
            } else {
                OptionData optionsObj = com_zenrera_soda_data_model_module_OptionDataRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("options"), update);
                objProxy.realmSet$options(optionsObj);
            }
        }
        if (json.has("fallbackOption")) {
            if (json.isNull("fallbackOption")) {
                objProxy.realmSet$fallbackOption(null);
            } else {
                objProxy.realmSet$fallbackOption((String) json.getString("fallbackOption"));
            }
        }
        if (json.has("input")) {
            if (json.isNull("input")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'input' to null.");
            } else {
                objProxy.realmSet$input((boolean) json.getBoolean("input"));
            }
        }
        if (json.has("validation")) {
            if (json.isNull("validation")) {
                objProxy.realmSet$validation(null);
            } else {
                objProxy.realmSet$validation((String) json.getString("validation"));
            }
        }
        if (json.has("annotation")) {
            if (json.isNull("annotation")) {
                objProxy.realmSet$annotation(null);
            } else {
                objProxy.realmSet$annotation((String) json.getString("annotation"));
            }
        }
        if (json.has("profile")) {
            if (json.isNull("profile")) {
                objProxy.realmSet$profile(null);
            } else {
                objProxy.realmSet$profile((String) json.getString("profile"));
            }
        }
        if (json.has("auth_url")) {
            if (json.isNull("auth_url")) {
                objProxy.realmSet$auth_url(null);
            } else {
                objProxy.realmSet$auth_url((String) json.getString("auth_url"));
            }
        }
        // add_ons is rebuilt like the other lists: JSON null empties it, an array replaces it
        // element by element through the AddOn proxy.
        if (json.has("add_ons")) {
            if (json.isNull("add_ons")) {
                objProxy.realmSet$add_ons(null);
            } else {
                objProxy.realmGet$add_ons().clear();
                JSONArray array = json.getJSONArray("add_ons");
                for (int i = 0; i < array.length(); i++) {
                    AddOn item = com_zenrera_soda_data_model_module_AddOnRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$add_ons().add(item);
                }
            }
        }
        return obj;
    }

    /**
     * Streams one JSON object into a plain ModuleField built outside the realm, then copies it in
     * with copyToRealm, so the realm receives a complete object in one step. Nested fields entries
     * are read by recursive calls that each return a managed copy, and unknown names are skipped.
     * The reader must be positioned at the start of an object.
     */
    public static ModuleField createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        final ModuleField obj = new ModuleField();
        final com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface objProxy = (com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("typeRaw")) {
                // peek chooses between nextString and an explicit null; a JSON null must still be
                // consumed with skipValue so the reader moves past it.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$typeRaw((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$typeRaw(null);
                }
            } else if (name.equals("key")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$key((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$key(null);
                }
            } else if (name.equals("value")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$value((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$value(null);
                }
            } else if (name.equals("fields")) {
                // Lists and links check for NULL first, the reverse order of the string branches,
                // but each still consumes the null token before storing null.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$fields(null);
                } else {
                    // A fresh list is installed before the array is read so that realmGet$fields
                    // has a list to append to.
                    objProxy.realmSet$fields(new RealmList<ModuleField>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // The recursive call consumes exactly one array element, from its opening
                        // brace to its closing brace, and returns it already copied into the
                        // realm.
                        ModuleField item = createUsingJsonStream(realm, reader);
                        objProxy.realmGet$fields().add(item);
                    }
                    // endArray closes the array the loop above drained, leaving the reader at the
                    // next name of this object.
                    reader.endArray();
                }
            } else if (name.equals("values")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$values(null);
                } else {
                    objProxy.realmSet$values(new RealmList<ModuleFieldValue>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // Each element is parsed by the ModuleFieldValue proxy's own stream
                        // reader, which consumes one object per call.
                        ModuleFieldValue item = com_zenrera_soda_data_model_module_ModuleFieldValueRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$values().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("rank")) {
                // skipValue consumes the null before the exception is thrown, so a caller that
                // catches it finds the reader past this value.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'rank' to null.");
                } else {
                    // nextInt reads the number as an int for the required rank property.
                    objProxy.realmSet$rank((int) reader.nextInt());
                }
            } else if (name.equals("length")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'length' to null.");
                } else {
                    objProxy.realmSet$length((int) reader.nextInt());
                }
            } else if (name.equals("onlysetup")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'onlysetup' to null.");
                } else {
                    objProxy.realmSet$onlysetup((boolean) reader.nextBoolean());
                }
            } else if (name.equals("internal_only")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'internal_only' to null.");
                } else {
                    objProxy.realmSet$internal_only((boolean) reader.nextBoolean());
                }
            } else if (name.equals("use_values_api")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'use_values_api' to null.");
                } else {
                    objProxy.realmSet$use_values_api((boolean) reader.nextBoolean());
                }
            } else if (name.equals("values_api_key")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$values_api_key((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$values_api_key(null);
                }
            } else if (name.equals("default_json")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$default_json((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$default_json(null);
                }
            } else if (name.equals("element_props")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$element_props(null);
                } else {
                    // The ElementProps proxy's stream reader consumes the nested object and
                    // returns the object to link.
                    ElementProps element_propsObj = com_zenrera_soda_data_model_module_ElementPropsRealmProxy.createUsingJsonStream(realm, reader);
                    objProxy.realmSet$element_props(element_propsObj);
                }
            } else if (name.equals("dependencies")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$dependencies(null);
                } else {
                    // A fresh list is set before the array is read, so the appended items land in
                    // the list that copyToRealm will later copy.
                    objProxy.realmSet$dependencies(new RealmList<ModuleFieldDependency>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        ModuleFieldDependency item = com_zenrera_soda_data_model_module_ModuleFieldDependencyRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$dependencies().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("optional")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'optional' to null.");
                } else {
                    objProxy.realmSet$optional((boolean) reader.nextBoolean());
                }
            } else if (name.equals("group")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'group' to null.");
                } else {
                    objProxy.realmSet$group((int) reader.nextInt());
                }
            } else if (name.equals("options")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$options(null);
                } else {
                    // The OptionData proxy's stream reader consumes the nested object and returns
                    // the object to link.
                    OptionData optionsObj = com_zenrera_soda_data_model_module_OptionDataRealmProxy.createUsingJsonStream(realm, reader);
                    objProxy.realmSet$options(optionsObj);
                }
            } else if (name.equals("fallbackOption")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$fallbackOption((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$fallbackOption(null);
                }
            } else if (name.equals("input")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'input' to null.");
                } else {
                    objProxy.realmSet$input((boolean) reader.nextBoolean());
                }
            } else if (name.equals("validation")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$validation((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$validation(null);
                }
            } else if (name.equals("annotation")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$annotation((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$annotation(null);
                }
            } else if (name.equals("profile")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$profile((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$profile(null);
                }
            } else if (name.equals("auth_url")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$auth_url((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$auth_url(null);
                }
            } else if (name.equals("add_ons")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$add_ons(null);
                } else {
                    // Same array handling as fields and values, with each element read by the
                    // AddOn proxy's stream reader.
                    objProxy.realmSet$add_ons(new RealmList<AddOn>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        AddOn item = com_zenrera_soda_data_model_module_AddOnRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$add_ons().add(item);
                    }
                    reader.endArray();
                }
            } else {
                // Names matching no property are skipped with their whole value, nested objects
                // and arrays included.
                reader.skipValue();
            }
        }
        // endObject consumes the closing brace; only after the whole object is read is it copied
        // into the realm.
        reader.endObject();
        return realm.copyToRealm(obj);
    }

    /**
     * Wraps an existing row in a new proxy. The context is filled with acceptDefaultValue false
     * and no excluded fields, so any setter run during construction leaves the row untouched, and
     * it is cleared right after so the next proxy built on this thread cannot pick up this row.
     */
    private static com_zenrera_soda_data_model_module_ModuleFieldRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        // Default values are not accepted for proxies created here
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(ModuleField.class), false, Collections.<String> emptyList());
        com_zenrera_soda_data_model_module_ModuleFieldRealmProxy obj = new com_zenrera_soda_data_model_module_ModuleFieldRealmProxy();
        objectContext.clear();
        return obj;
    }

    /**
     * Returns an object managed by this realm for the given one. A proxy owned by a realm on
     * another thread is refused; one owned by a realm with the same path is returned as is; an
     * object already copied during this call tree comes from cache; anything else goes to copy,
     * with update passed along unchanged.
     */
    public static ModuleField copyOrUpdate(Realm realm, ModuleFieldColumnInfo columnInfo, ModuleField object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy cachedRealmObject = (RealmObjectProxy)object;
            if (cachedRealmObject.realmGet$proxyState().getRealm$realm() != null) {
                BaseRealm otherRealm = ((RealmObjectProxy)cachedRealmObject).realmGet$proxyState().getRealm$realm();
                // Realm instances are confined to their own thread, so an object from another
                // thread's instance cannot be read here and is rejected with
                // IllegalArgumentException.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // Same path means the object already lives in this realm's data, so no copy is
                // made; a different path on the same thread falls through to a real copy.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // cache maps each source object to the proxy made for it earlier in the same copy
        // operation, so a shared object is copied once.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (ModuleField) cachedRealmObject;
        }
        return copy(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Creates a new row from the source's values and returns a proxy for it. Scalars are collected
     * in an OsObjectBuilder and written by one createNewObject call; links and lists are set
     * afterwards because their targets may need copying first. The cache check at the start
     * repeats copyOrUpdate's for callers that come here directly.
     */
    public static ModuleField copy(Realm realm, ModuleFieldColumnInfo columnInfo, ModuleField newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (ModuleField) cachedRealmObject;
        }

        final com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface realmObjectSource = (com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) newObject;

        Table table = realm.getTable(ModuleField.class);
        // The builder receives column indices up to maxColumnIndexValue, and the caller's
        // ImportFlag set travels with it into createNewObject.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

        // Add all non-"object reference" fields
        builder.addString(columnInfo.typeRawIndex, realmObjectSource.realmGet$typeRaw());
        builder.addString(columnInfo.keyIndex, realmObjectSource.realmGet$key());
        builder.addString(columnInfo.valueIndex, realmObjectSource.realmGet$value());
        builder.addInteger(columnInfo.rankIndex, realmObjectSource.realmGet$rank());
        builder.addInteger(columnInfo.lengthIndex, realmObjectSource.realmGet$length());
        builder.addBoolean(columnInfo.onlysetupIndex, realmObjectSource.realmGet$onlysetup());
        builder.addBoolean(columnInfo.internal_onlyIndex, realmObjectSource.realmGet$internal_only());
        builder.addBoolean(columnInfo.use_values_apiIndex, realmObjectSource.realmGet$use_values_api());
        builder.addString(columnInfo.values_api_keyIndex, realmObjectSource.realmGet$values_api_key());
        builder.addString(columnInfo.default_jsonIndex, realmObjectSource.realmGet$default_json());
        builder.addBoolean(columnInfo.optionalIndex, realmObjectSource.realmGet$optional());
        builder.addInteger(columnInfo.groupIndex, realmObjectSource.realmGet$group());
        builder.addString(columnInfo.fallbackOptionIndex, realmObjectSource.realmGet$fallbackOption());
        builder.addBoolean(columnInfo.inputIndex, realmObjectSource.realmGet$input());
        builder.addString(columnInfo.validationIndex, realmObjectSource.realmGet$validation());
        builder.addString(columnInfo.annotationIndex, realmObjectSource.realmGet$annotation());
        builder.addString(columnInfo.profileIndex, realmObjectSource.realmGet$profile());
        builder.addString(columnInfo.auth_urlIndex, realmObjectSource.realmGet$auth_url());

        // The row comes into being here with every scalar already set, and only its links and
        // lists still to fill.
        UncheckedRow row = builder.createNewObject();
        com_zenrera_soda_data_model_module_ModuleFieldRealmProxy realmObjectCopy = newProxyInstance(realm, row);
        // The new proxy is cached before any link is followed, so a cycle resolves to it. Example:
        // if A's fields list contains A, the loop below finds A in cache and adds the new copy of
        // A to its own list instead of recursing forever.
        cache.put(newObject, realmObjectCopy);

        // A null list on an unmanaged source is skipped, leaving the new row's list empty;
        // otherwise the copy's list is cleared and refilled in source order.
        RealmList<ModuleField> fieldsList = realmObjectSource.realmGet$fields();
        if (fieldsList != null) {
            RealmList<ModuleField> fieldsRealmList = realmObjectCopy.realmGet$fields();
            fieldsRealmList.clear();
            for (int i = 0; i < fieldsList.size(); i++) {
                ModuleField fieldsItem = fieldsList.get(i);
                ModuleField cachefields = (ModuleField) cache.get(fieldsItem);
                if (cachefields != null) {
                    fieldsRealmList.add(cachefields);
                } else {
                    // Items not yet copied go through copyOrUpdate, which returns them unchanged
                    // if they already belong to this realm and otherwise copies them into it.
                    fieldsRealmList.add(com_zenrera_soda_data_model_module_ModuleFieldRealmProxy.copyOrUpdate(realm, (ModuleFieldColumnInfo) realm.getSchema().getColumnInfo(ModuleField.class), fieldsItem, update, cache, flags));
                }
            }
        }

        RealmList<ModuleFieldValue> valuesList = realmObjectSource.realmGet$values();
        if (valuesList != null) {
            RealmList<ModuleFieldValue> valuesRealmList = realmObjectCopy.realmGet$values();
            valuesRealmList.clear();
            for (int i = 0; i < valuesList.size(); i++) {
                ModuleFieldValue valuesItem = valuesList.get(i);
                ModuleFieldValue cachevalues = (ModuleFieldValue) cache.get(valuesItem);
                if (cachevalues != null) {
                    valuesRealmList.add(cachevalues);
                } else {
                    // ModuleFieldValue items are copied by their own proxy with that class's
                    // column info from the schema, sharing this cache.
                    valuesRealmList.add(com_zenrera_soda_data_model_module_ModuleFieldValueRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_module_ModuleFieldValueRealmProxy.ModuleFieldValueColumnInfo) realm.getSchema().getColumnInfo(ModuleFieldValue.class), valuesItem, update, cache, flags));
                }
            }
        }

        // A null link is stored as an empty link; otherwise the target comes from cache or is
        // copied through the ElementProps proxy.
        ElementProps element_propsObj = realmObjectSource.realmGet$element_props();
        if (element_propsObj == null) {
            // The copy has finished construction, so this setter takes its normal path and clears
            // the link directly.
            realmObjectCopy.realmSet$element_props(null);
        } else {
            ElementProps cacheelement_props = (ElementProps) cache.get(element_propsObj);
            if (cacheelement_props != null) {
                realmObjectCopy.realmSet$element_props(cacheelement_props);
            } else {
                realmObjectCopy.realmSet$element_props(com_zenrera_soda_data_model_module_ElementPropsRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_module_ElementPropsRealmProxy.ElementPropsColumnInfo) realm.getSchema().getColumnInfo(ElementProps.class), element_propsObj, update, cache, flags));
            }
        }

        // Dependencies follow the same rule as the other lists: a cached copy is reused,
        // everything else is copied through the ModuleFieldDependency proxy.
        RealmList<ModuleFieldDependency> dependenciesList = realmObjectSource.realmGet$dependencies();
        if (dependenciesList != null) {
            RealmList<ModuleFieldDependency> dependenciesRealmList = realmObjectCopy.realmGet$dependencies();
            dependenciesRealmList.clear();
            for (int i = 0; i < dependenciesList.size(); i++) {
                ModuleFieldDependency dependenciesItem = dependenciesList.get(i);
                ModuleFieldDependency cachedependencies = (ModuleFieldDependency) cache.get(dependenciesItem);
                if (cachedependencies != null) {
                    dependenciesRealmList.add(cachedependencies);
                } else {
                    dependenciesRealmList.add(com_zenrera_soda_data_model_module_ModuleFieldDependencyRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_module_ModuleFieldDependencyRealmProxy.ModuleFieldDependencyColumnInfo) realm.getSchema().getColumnInfo(ModuleFieldDependency.class), dependenciesItem, update, cache, flags));
                }
            }
        }

        // The options link is resolved like element_props, through the cache first and the
        // OptionData proxy otherwise.
        OptionData optionsObj = realmObjectSource.realmGet$options();
        if (optionsObj == null) {
            realmObjectCopy.realmSet$options(null);
        } else {
            OptionData cacheoptions = (OptionData) cache.get(optionsObj);
            if (cacheoptions != null) {
                realmObjectCopy.realmSet$options(cacheoptions);
            } else {
                realmObjectCopy.realmSet$options(com_zenrera_soda_data_model_module_OptionDataRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_module_OptionDataRealmProxy.OptionDataColumnInfo) realm.getSchema().getColumnInfo(OptionData.class), optionsObj, update, cache, flags));
            }
        }

        // AddOn items are reused from cache or copied through the AddOn proxy, keeping source
        // order.
        RealmList<AddOn> add_onsList = realmObjectSource.realmGet$add_ons();
        if (add_onsList != null) {
            RealmList<AddOn> add_onsRealmList = realmObjectCopy.realmGet$add_ons();
            add_onsRealmList.clear();
            for (int i = 0; i < add_onsList.size(); i++) {
                AddOn add_onsItem = add_onsList.get(i);
                AddOn cacheadd_ons = (AddOn) cache.get(add_onsItem);
                if (cacheadd_ons != null) {
                    add_onsRealmList.add(cacheadd_ons);
                } else {
                    add_onsRealmList.add(com_zenrera_soda_data_model_module_AddOnRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_module_AddOnRealmProxy.AddOnColumnInfo) realm.getSchema().getColumnInfo(AddOn.class), add_onsItem, update, cache, flags));
                }
            }
        }

        return realmObjectCopy;
    }

    /**
     * Writes one object straight into the table without building proxies and returns its row
     * index. An object managed by a realm at the same path is not rewritten; its existing row
     * index is returned. The cache, shared with the nested insert calls, maps each written object
     * to its row so shared or cyclic references reuse one row.
     */
    public static long insert(Realm realm, ModuleField object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(ModuleField.class);
        long tableNativePtr = table.getNativePtr();
        ModuleFieldColumnInfo columnInfo = (ModuleFieldColumnInfo) realm.getSchema().getColumnInfo(ModuleField.class);
        // The row is cached before lists and links are written, so a reference back to this
        // object, direct or through nested objects, finds this index instead of inserting again.
        long rowIndex = OsObject.createRow(table);
        cache.put(object, rowIndex);
        String realmGet$typeRaw = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$typeRaw();
        // A null string is not written at all, so the new row keeps its initial value in that
        // column.
        if (realmGet$typeRaw != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.typeRawIndex, rowIndex, realmGet$typeRaw, false);
        }
        String realmGet$key = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$key();
        if (realmGet$key != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.keyIndex, rowIndex, realmGet$key, false);
        }
        String realmGet$value = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$value();
        if (realmGet$value != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.valueIndex, rowIndex, realmGet$value, false);
        }

        RealmList<ModuleField> fieldsList = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$fields();
        if (fieldsList != null) {
            // Items are looked up in cache and inserted only on first sight. Example: a list [X,
            // X] inserts X once and appends its row index twice.
            OsList fieldsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.fieldsIndex);
            for (ModuleField fieldsItem : fieldsList) {
                Long cacheItemIndexfields = cache.get(fieldsItem);
                if (cacheItemIndexfields == null) {
                    cacheItemIndexfields = com_zenrera_soda_data_model_module_ModuleFieldRealmProxy.insert(realm, fieldsItem, cache);
                }
                fieldsOsList.addRow(cacheItemIndexfields);
            }
        }

        RealmList<ModuleFieldValue> valuesList = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$values();
        if (valuesList != null) {
            OsList valuesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.valuesIndex);
            for (ModuleFieldValue valuesItem : valuesList) {
                Long cacheItemIndexvalues = cache.get(valuesItem);
                if (cacheItemIndexvalues == null) {
                    cacheItemIndexvalues = com_zenrera_soda_data_model_module_ModuleFieldValueRealmProxy.insert(realm, valuesItem, cache);
                }
                valuesOsList.addRow(cacheItemIndexvalues);
            }
        }

        // Required ints and booleans are always written, since the accessors return primitives;
        // the final false marks them as ordinary values rather than defaults.
        Table.nativeSetLong(tableNativePtr, columnInfo.rankIndex, rowIndex, ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$rank(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.lengthIndex, rowIndex, ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$length(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.onlysetupIndex, rowIndex, ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$onlysetup(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.internal_onlyIndex, rowIndex, ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$internal_only(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.use_values_apiIndex, rowIndex, ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$use_values_api(), false);
        String realmGet$values_api_key = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$values_api_key();
        if (realmGet$values_api_key != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.values_api_keyIndex, rowIndex, realmGet$values_api_key, false);
        }
        String realmGet$default_json = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$default_json();
        if (realmGet$default_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.default_jsonIndex, rowIndex, realmGet$default_json, false);
        }

        // The linked ElementProps is inserted through its own proxy unless already cached, then
        // linked by row index.
        ElementProps element_propsObj = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$element_props();
        if (element_propsObj != null) {
            Long cacheelement_props = cache.get(element_propsObj);
            if (cacheelement_props == null) {
                cacheelement_props = com_zenrera_soda_data_model_module_ElementPropsRealmProxy.insert(realm, element_propsObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.element_propsIndex, rowIndex, cacheelement_props, false);
        }

        // Each dependency is inserted at most once per cache and its row index appended in source
        // order.
        RealmList<ModuleFieldDependency> dependenciesList = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$dependencies();
        if (dependenciesList != null) {
            OsList dependenciesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.dependenciesIndex);
            for (ModuleFieldDependency dependenciesItem : dependenciesList) {
                Long cacheItemIndexdependencies = cache.get(dependenciesItem);
                if (cacheItemIndexdependencies == null) {
                    cacheItemIndexdependencies = com_zenrera_soda_data_model_module_ModuleFieldDependencyRealmProxy.insert(realm, dependenciesItem, cache);
                }
                dependenciesOsList.addRow(cacheItemIndexdependencies);
            }
        }

        Table.nativeSetBoolean(tableNativePtr, columnInfo.optionalIndex, rowIndex, ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$optional(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.groupIndex, rowIndex, ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$group(), false);

        // The options link gets the same treatment as element_props, through the OptionData proxy.
        OptionData optionsObj = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$options();
        if (optionsObj != null) {
            Long cacheoptions = cache.get(optionsObj);
            if (cacheoptions == null) {
                cacheoptions = com_zenrera_soda_data_model_module_OptionDataRealmProxy.insert(realm, optionsObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.optionsIndex, rowIndex, cacheoptions, false);
        }
        String realmGet$fallbackOption = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$fallbackOption();
        if (realmGet$fallbackOption != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.fallbackOptionIndex, rowIndex, realmGet$fallbackOption, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.inputIndex, rowIndex, ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$input(), false);
        String realmGet$validation = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$validation();
        if (realmGet$validation != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.validationIndex, rowIndex, realmGet$validation, false);
        }
        String realmGet$annotation = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$annotation();
        if (realmGet$annotation != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.annotationIndex, rowIndex, realmGet$annotation, false);
        }
        String realmGet$profile = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$profile();
        if (realmGet$profile != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.profileIndex, rowIndex, realmGet$profile, false);
        }
        String realmGet$auth_url = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$auth_url();
        if (realmGet$auth_url != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.auth_urlIndex, rowIndex, realmGet$auth_url, false);
        }

        // AddOn items are appended by row index, each inserted through its proxy on first
        // encounter.
        RealmList<AddOn> add_onsList = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$add_ons();
        if (add_onsList != null) {
            OsList add_onsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.add_onsIndex);
            for (AddOn add_onsItem : add_onsList) {
                Long cacheItemIndexadd_ons = cache.get(add_onsItem);
                if (cacheItemIndexadd_ons == null) {
                    cacheItemIndexadd_ons = com_zenrera_soda_data_model_module_AddOnRealmProxy.insert(realm, add_onsItem, cache);
                }
                add_onsOsList.addRow(cacheItemIndexadd_ons);
            }
        }

        return rowIndex;
    }

    /**
     * Batch form of insert: the table, native pointer and column info are looked up once for all
     * objects. Objects already in cache are skipped, objects managed by a realm with the same path
     * only have their row index recorded, and each other one gets a new row written as in the
     * single-object insert; nested items still go through the single-object insert methods.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(ModuleField.class);
        long tableNativePtr = table.getNativePtr();
        ModuleFieldColumnInfo columnInfo = (ModuleFieldColumnInfo) realm.getSchema().getColumnInfo(ModuleField.class);
        ModuleField object = null;
        while (objects.hasNext()) {
            object = (ModuleField) objects.next();
            // The containsKey test also means a duplicate in the iterator costs one row, since its
            // second occurrence is skipped.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    // A same-realm object is recorded so later references to it in the batch link
                    // to its existing row.
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                long rowIndex = OsObject.createRow(table);
                cache.put(object, rowIndex);
                String realmGet$typeRaw = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$typeRaw();
                if (realmGet$typeRaw != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.typeRawIndex, rowIndex, realmGet$typeRaw, false);
                }
                String realmGet$key = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$key();
                if (realmGet$key != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.keyIndex, rowIndex, realmGet$key, false);
                }
                String realmGet$value = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$value();
                if (realmGet$value != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.valueIndex, rowIndex, realmGet$value, false);
                }

                RealmList<ModuleField> fieldsList = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$fields();
                if (fieldsList != null) {
                    OsList fieldsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.fieldsIndex);
                    for (ModuleField fieldsItem : fieldsList) {
                        Long cacheItemIndexfields = cache.get(fieldsItem);
                        if (cacheItemIndexfields == null) {
                            cacheItemIndexfields = com_zenrera_soda_data_model_module_ModuleFieldRealmProxy.insert(realm, fieldsItem, cache);
                        }
                        fieldsOsList.addRow(cacheItemIndexfields);
                    }
                }

                RealmList<ModuleFieldValue> valuesList = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$values();
                if (valuesList != null) {
                    OsList valuesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.valuesIndex);
                    for (ModuleFieldValue valuesItem : valuesList) {
                        Long cacheItemIndexvalues = cache.get(valuesItem);
                        if (cacheItemIndexvalues == null) {
                            cacheItemIndexvalues = com_zenrera_soda_data_model_module_ModuleFieldValueRealmProxy.insert(realm, valuesItem, cache);
                        }
                        valuesOsList.addRow(cacheItemIndexvalues);
                    }
                }

                Table.nativeSetLong(tableNativePtr, columnInfo.rankIndex, rowIndex, ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$rank(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.lengthIndex, rowIndex, ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$length(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.onlysetupIndex, rowIndex, ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$onlysetup(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.internal_onlyIndex, rowIndex, ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$internal_only(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.use_values_apiIndex, rowIndex, ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$use_values_api(), false);
                String realmGet$values_api_key = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$values_api_key();
                if (realmGet$values_api_key != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.values_api_keyIndex, rowIndex, realmGet$values_api_key, false);
                }
                String realmGet$default_json = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$default_json();
                if (realmGet$default_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.default_jsonIndex, rowIndex, realmGet$default_json, false);
                }

                ElementProps element_propsObj = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$element_props();
                if (element_propsObj != null) {
                    Long cacheelement_props = cache.get(element_propsObj);
                    if (cacheelement_props == null) {
                        cacheelement_props = com_zenrera_soda_data_model_module_ElementPropsRealmProxy.insert(realm, element_propsObj, cache);
                    }
                    // Sets the link through the Table instance method, with the same row index and
                    // the default flag off.
                    table.setLink(columnInfo.element_propsIndex, rowIndex, cacheelement_props, false);
                }

                RealmList<ModuleFieldDependency> dependenciesList = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$dependencies();
                if (dependenciesList != null) {
                    OsList dependenciesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.dependenciesIndex);
                    for (ModuleFieldDependency dependenciesItem : dependenciesList) {
                        Long cacheItemIndexdependencies = cache.get(dependenciesItem);
                        if (cacheItemIndexdependencies == null) {
                            cacheItemIndexdependencies = com_zenrera_soda_data_model_module_ModuleFieldDependencyRealmProxy.insert(realm, dependenciesItem, cache);
                        }
                        dependenciesOsList.addRow(cacheItemIndexdependencies);
                    }
                }

                Table.nativeSetBoolean(tableNativePtr, columnInfo.optionalIndex, rowIndex, ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$optional(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.groupIndex, rowIndex, ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$group(), false);

                OptionData optionsObj = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$options();
                if (optionsObj != null) {
                    Long cacheoptions = cache.get(optionsObj);
                    if (cacheoptions == null) {
                        cacheoptions = com_zenrera_soda_data_model_module_OptionDataRealmProxy.insert(realm, optionsObj, cache);
                    }
                    table.setLink(columnInfo.optionsIndex, rowIndex, cacheoptions, false);
                }
                String realmGet$fallbackOption = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$fallbackOption();
                if (realmGet$fallbackOption != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.fallbackOptionIndex, rowIndex, realmGet$fallbackOption, false);
                }
                Table.nativeSetBoolean(tableNativePtr, columnInfo.inputIndex, rowIndex, ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$input(), false);
                String realmGet$validation = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$validation();
                if (realmGet$validation != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.validationIndex, rowIndex, realmGet$validation, false);
                }
                String realmGet$annotation = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$annotation();
                if (realmGet$annotation != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.annotationIndex, rowIndex, realmGet$annotation, false);
                }
                String realmGet$profile = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$profile();
                if (realmGet$profile != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.profileIndex, rowIndex, realmGet$profile, false);
                }
                String realmGet$auth_url = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$auth_url();
                if (realmGet$auth_url != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.auth_urlIndex, rowIndex, realmGet$auth_url, false);
                }

                RealmList<AddOn> add_onsList = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$add_ons();
                if (add_onsList != null) {
                    OsList add_onsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.add_onsIndex);
                    for (AddOn add_onsItem : add_onsList) {
                        Long cacheItemIndexadd_ons = cache.get(add_onsItem);
                        if (cacheItemIndexadd_ons == null) {
                            cacheItemIndexadd_ons = com_zenrera_soda_data_model_module_AddOnRealmProxy.insert(realm, add_onsItem, cache);
                        }
                        add_onsOsList.addRow(cacheItemIndexadd_ons);
                    }
                }

            }
        }
    }

    /**
     * Same flow as insert, but each nullable string is written explicitly (null through
     * nativeSetNull), empty links are cleared with nativeNullifyLink, and each list is replaced
     * using the equal-length rule of the list setters. Nested objects go through their proxies'
     * insertOrUpdate methods. Any object not already in this realm gets a new row from
     * OsObject.createRow.
     */
    public static long insertOrUpdate(Realm realm, ModuleField object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(ModuleField.class);
        long tableNativePtr = table.getNativePtr();
        ModuleFieldColumnInfo columnInfo = (ModuleFieldColumnInfo) realm.getSchema().getColumnInfo(ModuleField.class);
        long rowIndex = OsObject.createRow(table);
        cache.put(object, rowIndex);
        String realmGet$typeRaw = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$typeRaw();
        if (realmGet$typeRaw != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.typeRawIndex, rowIndex, realmGet$typeRaw, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.typeRawIndex, rowIndex, false);
        }
        String realmGet$key = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$key();
        if (realmGet$key != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.keyIndex, rowIndex, realmGet$key, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.keyIndex, rowIndex, false);
        }
        String realmGet$value = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$value();
        if (realmGet$value != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.valueIndex, rowIndex, realmGet$value, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.valueIndex, rowIndex, false);
        }

        // The OsList is opened before the source list is read so the two sizes can be compared:
        // equal sizes overwrite each position with setRow, otherwise the list is emptied and
        // rebuilt with addRow. Example: stored size 0 and source size 2 take the second branch and
        // append two indices.
        OsList fieldsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.fieldsIndex);
        RealmList<ModuleField> fieldsList = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$fields();
        if (fieldsList != null && fieldsList.size() == fieldsOsList.size()) {
            // For lists of equal lengths, set each element directly instead of clearing the list first.
            int objects = fieldsList.size();
            for (int i = 0; i < objects; i++) {
                ModuleField fieldsItem = fieldsList.get(i);
                Long cacheItemIndexfields = cache.get(fieldsItem);
                if (cacheItemIndexfields == null) {
                    cacheItemIndexfields = com_zenrera_soda_data_model_module_ModuleFieldRealmProxy.insertOrUpdate(realm, fieldsItem, cache);
                }
                fieldsOsList.setRow(i, cacheItemIndexfields);
            }
        } else {
            // The else branch also covers a null source list, which leaves the stored list empty.
            fieldsOsList.removeAll();
            if (fieldsList != null) {
                for (ModuleField fieldsItem : fieldsList) {
                    Long cacheItemIndexfields = cache.get(fieldsItem);
                    if (cacheItemIndexfields == null) {
                        cacheItemIndexfields = com_zenrera_soda_data_model_module_ModuleFieldRealmProxy.insertOrUpdate(realm, fieldsItem, cache);
                    }
                    fieldsOsList.addRow(cacheItemIndexfields);
                }
            }
        }

        // Values are replaced under the same size rule, inserting or updating unseen items through
        // the ModuleFieldValue proxy.
        OsList valuesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.valuesIndex);
        RealmList<ModuleFieldValue> valuesList = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$values();
        if (valuesList != null && valuesList.size() == valuesOsList.size()) {
            // For lists of equal lengths, set each element directly instead of clearing the list first.
            int objects = valuesList.size();
            for (int i = 0; i < objects; i++) {
                ModuleFieldValue valuesItem = valuesList.get(i);
                Long cacheItemIndexvalues = cache.get(valuesItem);
                if (cacheItemIndexvalues == null) {
                    cacheItemIndexvalues = com_zenrera_soda_data_model_module_ModuleFieldValueRealmProxy.insertOrUpdate(realm, valuesItem, cache);
                }
                valuesOsList.setRow(i, cacheItemIndexvalues);
            }
        } else {
            valuesOsList.removeAll();
            if (valuesList != null) {
                for (ModuleFieldValue valuesItem : valuesList) {
                    Long cacheItemIndexvalues = cache.get(valuesItem);
                    if (cacheItemIndexvalues == null) {
                        cacheItemIndexvalues = com_zenrera_soda_data_model_module_ModuleFieldValueRealmProxy.insertOrUpdate(realm, valuesItem, cache);
                    }
                    valuesOsList.addRow(cacheItemIndexvalues);
                }
            }
        }

        // Required primitives are written unconditionally, as in insert.
        Table.nativeSetLong(tableNativePtr, columnInfo.rankIndex, rowIndex, ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$rank(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.lengthIndex, rowIndex, ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$length(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.onlysetupIndex, rowIndex, ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$onlysetup(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.internal_onlyIndex, rowIndex, ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$internal_only(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.use_values_apiIndex, rowIndex, ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$use_values_api(), false);
        String realmGet$values_api_key = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$values_api_key();
        if (realmGet$values_api_key != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.values_api_keyIndex, rowIndex, realmGet$values_api_key, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.values_api_keyIndex, rowIndex, false);
        }
        String realmGet$default_json = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$default_json();
        if (realmGet$default_json != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.default_jsonIndex, rowIndex, realmGet$default_json, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.default_jsonIndex, rowIndex, false);
        }

        ElementProps element_propsObj = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$element_props();
        if (element_propsObj != null) {
            Long cacheelement_props = cache.get(element_propsObj);
            if (cacheelement_props == null) {
                cacheelement_props = com_zenrera_soda_data_model_module_ElementPropsRealmProxy.insertOrUpdate(realm, element_propsObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.element_propsIndex, rowIndex, cacheelement_props, false);
        } else {
            // An empty source link is cleared explicitly rather than left as it was.
            Table.nativeNullifyLink(tableNativePtr, columnInfo.element_propsIndex, rowIndex);
        }

        // Dependencies are replaced by position when the sizes match and rebuilt otherwise, each
        // unseen item going through the ModuleFieldDependency proxy.
        OsList dependenciesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.dependenciesIndex);
        RealmList<ModuleFieldDependency> dependenciesList = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$dependencies();
        if (dependenciesList != null && dependenciesList.size() == dependenciesOsList.size()) {
            // For lists of equal lengths, set each element directly instead of clearing the list first.
            int objects = dependenciesList.size();
            for (int i = 0; i < objects; i++) {
                ModuleFieldDependency dependenciesItem = dependenciesList.get(i);
                Long cacheItemIndexdependencies = cache.get(dependenciesItem);
                if (cacheItemIndexdependencies == null) {
                    cacheItemIndexdependencies = com_zenrera_soda_data_model_module_ModuleFieldDependencyRealmProxy.insertOrUpdate(realm, dependenciesItem, cache);
                }
                dependenciesOsList.setRow(i, cacheItemIndexdependencies);
            }
        } else {
            dependenciesOsList.removeAll();
            if (dependenciesList != null) {
                for (ModuleFieldDependency dependenciesItem : dependenciesList) {
                    Long cacheItemIndexdependencies = cache.get(dependenciesItem);
                    if (cacheItemIndexdependencies == null) {
                        cacheItemIndexdependencies = com_zenrera_soda_data_model_module_ModuleFieldDependencyRealmProxy.insertOrUpdate(realm, dependenciesItem, cache);
                    }
                    dependenciesOsList.addRow(cacheItemIndexdependencies);
                }
            }
        }

        Table.nativeSetBoolean(tableNativePtr, columnInfo.optionalIndex, rowIndex, ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$optional(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.groupIndex, rowIndex, ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$group(), false);

        OptionData optionsObj = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$options();
        if (optionsObj != null) {
            Long cacheoptions = cache.get(optionsObj);
            if (cacheoptions == null) {
                cacheoptions = com_zenrera_soda_data_model_module_OptionDataRealmProxy.insertOrUpdate(realm, optionsObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.optionsIndex, rowIndex, cacheoptions, false);
        } else {
            // Clears the options link when the source has none.
            Table.nativeNullifyLink(tableNativePtr, columnInfo.optionsIndex, rowIndex);
        }
        String realmGet$fallbackOption = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$fallbackOption();
        if (realmGet$fallbackOption != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.fallbackOptionIndex, rowIndex, realmGet$fallbackOption, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.fallbackOptionIndex, rowIndex, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.inputIndex, rowIndex, ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$input(), false);
        String realmGet$validation = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$validation();
        if (realmGet$validation != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.validationIndex, rowIndex, realmGet$validation, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.validationIndex, rowIndex, false);
        }
        String realmGet$annotation = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$annotation();
        if (realmGet$annotation != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.annotationIndex, rowIndex, realmGet$annotation, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.annotationIndex, rowIndex, false);
        }
        String realmGet$profile = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$profile();
        if (realmGet$profile != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.profileIndex, rowIndex, realmGet$profile, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.profileIndex, rowIndex, false);
        }
        String realmGet$auth_url = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$auth_url();
        if (realmGet$auth_url != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.auth_urlIndex, rowIndex, realmGet$auth_url, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.auth_urlIndex, rowIndex, false);
        }

        // AddOn links are replaced under the same size rule, with unseen items written through the
        // AddOn proxy's insertOrUpdate.
        OsList add_onsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.add_onsIndex);
        RealmList<AddOn> add_onsList = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$add_ons();
        if (add_onsList != null && add_onsList.size() == add_onsOsList.size()) {
            // For lists of equal lengths, set each element directly instead of clearing the list first.
            int objects = add_onsList.size();
            for (int i = 0; i < objects; i++) {
                AddOn add_onsItem = add_onsList.get(i);
                Long cacheItemIndexadd_ons = cache.get(add_onsItem);
                if (cacheItemIndexadd_ons == null) {
                    cacheItemIndexadd_ons = com_zenrera_soda_data_model_module_AddOnRealmProxy.insertOrUpdate(realm, add_onsItem, cache);
                }
                add_onsOsList.setRow(i, cacheItemIndexadd_ons);
            }
        } else {
            add_onsOsList.removeAll();
            if (add_onsList != null) {
                for (AddOn add_onsItem : add_onsList) {
                    Long cacheItemIndexadd_ons = cache.get(add_onsItem);
                    if (cacheItemIndexadd_ons == null) {
                        cacheItemIndexadd_ons = com_zenrera_soda_data_model_module_AddOnRealmProxy.insertOrUpdate(realm, add_onsItem, cache);
                    }
                    add_onsOsList.addRow(cacheItemIndexadd_ons);
                }
            }
        }

        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate: one lookup of table and column info, then for each object not
     * yet in cache either record a same-realm row index or create a row and write every column,
     * list and link with the same null and list-replacement rules as the single-object version.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(ModuleField.class);
        long tableNativePtr = table.getNativePtr();
        ModuleFieldColumnInfo columnInfo = (ModuleFieldColumnInfo) realm.getSchema().getColumnInfo(ModuleField.class);
        ModuleField object = null;
        while (objects.hasNext()) {
            object = (ModuleField) objects.next();
            // Skipping cached objects keeps duplicates in the iterator, and objects already
            // written as nested items, from being written twice.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                long rowIndex = OsObject.createRow(table);
                cache.put(object, rowIndex);
                String realmGet$typeRaw = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$typeRaw();
                if (realmGet$typeRaw != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.typeRawIndex, rowIndex, realmGet$typeRaw, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.typeRawIndex, rowIndex, false);
                }
                String realmGet$key = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$key();
                if (realmGet$key != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.keyIndex, rowIndex, realmGet$key, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.keyIndex, rowIndex, false);
                }
                String realmGet$value = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$value();
                if (realmGet$value != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.valueIndex, rowIndex, realmGet$value, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.valueIndex, rowIndex, false);
                }

                OsList fieldsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.fieldsIndex);
                RealmList<ModuleField> fieldsList = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$fields();
                if (fieldsList != null && fieldsList.size() == fieldsOsList.size()) {
                    // For lists of equal lengths, set each element directly instead of clearing the list first.
                    int objectsSize = fieldsList.size();
                    for (int i = 0; i < objectsSize; i++) {
                        ModuleField fieldsItem = fieldsList.get(i);
                        Long cacheItemIndexfields = cache.get(fieldsItem);
                        if (cacheItemIndexfields == null) {
                            cacheItemIndexfields = com_zenrera_soda_data_model_module_ModuleFieldRealmProxy.insertOrUpdate(realm, fieldsItem, cache);
                        }
                        fieldsOsList.setRow(i, cacheItemIndexfields);
                    }
                } else {
                    fieldsOsList.removeAll();
                    if (fieldsList != null) {
                        for (ModuleField fieldsItem : fieldsList) {
                            Long cacheItemIndexfields = cache.get(fieldsItem);
                            if (cacheItemIndexfields == null) {
                                cacheItemIndexfields = com_zenrera_soda_data_model_module_ModuleFieldRealmProxy.insertOrUpdate(realm, fieldsItem, cache);
                            }
                            fieldsOsList.addRow(cacheItemIndexfields);
                        }
                    }
                }

                OsList valuesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.valuesIndex);
                RealmList<ModuleFieldValue> valuesList = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$values();
                if (valuesList != null && valuesList.size() == valuesOsList.size()) {
                    // For lists of equal lengths, set each element directly instead of clearing the list first.
                    int objectsSize = valuesList.size();
                    for (int i = 0; i < objectsSize; i++) {
                        ModuleFieldValue valuesItem = valuesList.get(i);
                        Long cacheItemIndexvalues = cache.get(valuesItem);
                        if (cacheItemIndexvalues == null) {
                            cacheItemIndexvalues = com_zenrera_soda_data_model_module_ModuleFieldValueRealmProxy.insertOrUpdate(realm, valuesItem, cache);
                        }
                        valuesOsList.setRow(i, cacheItemIndexvalues);
                    }
                } else {
                    valuesOsList.removeAll();
                    if (valuesList != null) {
                        for (ModuleFieldValue valuesItem : valuesList) {
                            Long cacheItemIndexvalues = cache.get(valuesItem);
                            if (cacheItemIndexvalues == null) {
                                cacheItemIndexvalues = com_zenrera_soda_data_model_module_ModuleFieldValueRealmProxy.insertOrUpdate(realm, valuesItem, cache);
                            }
                            valuesOsList.addRow(cacheItemIndexvalues);
                        }
                    }
                }

                Table.nativeSetLong(tableNativePtr, columnInfo.rankIndex, rowIndex, ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$rank(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.lengthIndex, rowIndex, ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$length(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.onlysetupIndex, rowIndex, ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$onlysetup(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.internal_onlyIndex, rowIndex, ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$internal_only(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.use_values_apiIndex, rowIndex, ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$use_values_api(), false);
                String realmGet$values_api_key = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$values_api_key();
                if (realmGet$values_api_key != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.values_api_keyIndex, rowIndex, realmGet$values_api_key, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.values_api_keyIndex, rowIndex, false);
                }
                String realmGet$default_json = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$default_json();
                if (realmGet$default_json != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.default_jsonIndex, rowIndex, realmGet$default_json, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.default_jsonIndex, rowIndex, false);
                }

                ElementProps element_propsObj = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$element_props();
                if (element_propsObj != null) {
                    Long cacheelement_props = cache.get(element_propsObj);
                    if (cacheelement_props == null) {
                        cacheelement_props = com_zenrera_soda_data_model_module_ElementPropsRealmProxy.insertOrUpdate(realm, element_propsObj, cache);
                    }
                    Table.nativeSetLink(tableNativePtr, columnInfo.element_propsIndex, rowIndex, cacheelement_props, false);
                } else {
                    Table.nativeNullifyLink(tableNativePtr, columnInfo.element_propsIndex, rowIndex);
                }

                OsList dependenciesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.dependenciesIndex);
                RealmList<ModuleFieldDependency> dependenciesList = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$dependencies();
                if (dependenciesList != null && dependenciesList.size() == dependenciesOsList.size()) {
                    // For lists of equal lengths, set each element directly instead of clearing the list first.
                    int objectsSize = dependenciesList.size();
                    for (int i = 0; i < objectsSize; i++) {
                        ModuleFieldDependency dependenciesItem = dependenciesList.get(i);
                        Long cacheItemIndexdependencies = cache.get(dependenciesItem);
                        if (cacheItemIndexdependencies == null) {
                            cacheItemIndexdependencies = com_zenrera_soda_data_model_module_ModuleFieldDependencyRealmProxy.insertOrUpdate(realm, dependenciesItem, cache);
                        }
                        dependenciesOsList.setRow(i, cacheItemIndexdependencies);
                    }
                } else {
                    dependenciesOsList.removeAll();
                    if (dependenciesList != null) {
                        for (ModuleFieldDependency dependenciesItem : dependenciesList) {
                            Long cacheItemIndexdependencies = cache.get(dependenciesItem);
                            if (cacheItemIndexdependencies == null) {
                                cacheItemIndexdependencies = com_zenrera_soda_data_model_module_ModuleFieldDependencyRealmProxy.insertOrUpdate(realm, dependenciesItem, cache);
                            }
                            dependenciesOsList.addRow(cacheItemIndexdependencies);
                        }
                    }
                }

                Table.nativeSetBoolean(tableNativePtr, columnInfo.optionalIndex, rowIndex, ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$optional(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.groupIndex, rowIndex, ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$group(), false);

                OptionData optionsObj = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$options();
                if (optionsObj != null) {
                    Long cacheoptions = cache.get(optionsObj);
                    if (cacheoptions == null) {
                        cacheoptions = com_zenrera_soda_data_model_module_OptionDataRealmProxy.insertOrUpdate(realm, optionsObj, cache);
                    }
                    Table.nativeSetLink(tableNativePtr, columnInfo.optionsIndex, rowIndex, cacheoptions, false);
                } else {
                    Table.nativeNullifyLink(tableNativePtr, columnInfo.optionsIndex, rowIndex);
                }
                String realmGet$fallbackOption = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$fallbackOption();
                if (realmGet$fallbackOption != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.fallbackOptionIndex, rowIndex, realmGet$fallbackOption, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.fallbackOptionIndex, rowIndex, false);
                }
                Table.nativeSetBoolean(tableNativePtr, columnInfo.inputIndex, rowIndex, ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$input(), false);
                String realmGet$validation = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$validation();
                if (realmGet$validation != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.validationIndex, rowIndex, realmGet$validation, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.validationIndex, rowIndex, false);
                }
                String realmGet$annotation = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$annotation();
                if (realmGet$annotation != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.annotationIndex, rowIndex, realmGet$annotation, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.annotationIndex, rowIndex, false);
                }
                String realmGet$profile = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$profile();
                if (realmGet$profile != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.profileIndex, rowIndex, realmGet$profile, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.profileIndex, rowIndex, false);
                }
                String realmGet$auth_url = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$auth_url();
                if (realmGet$auth_url != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.auth_urlIndex, rowIndex, realmGet$auth_url, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.auth_urlIndex, rowIndex, false);
                }

                OsList add_onsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.add_onsIndex);
                RealmList<AddOn> add_onsList = ((com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) object).realmGet$add_ons();
                if (add_onsList != null && add_onsList.size() == add_onsOsList.size()) {
                    // For lists of equal lengths, set each element directly instead of clearing the list first.
                    int objectsSize = add_onsList.size();
                    for (int i = 0; i < objectsSize; i++) {
                        AddOn add_onsItem = add_onsList.get(i);
                        Long cacheItemIndexadd_ons = cache.get(add_onsItem);
                        if (cacheItemIndexadd_ons == null) {
                            cacheItemIndexadd_ons = com_zenrera_soda_data_model_module_AddOnRealmProxy.insertOrUpdate(realm, add_onsItem, cache);
                        }
                        add_onsOsList.setRow(i, cacheItemIndexadd_ons);
                    }
                } else {
                    add_onsOsList.removeAll();
                    if (add_onsList != null) {
                        for (AddOn add_onsItem : add_onsList) {
                            Long cacheItemIndexadd_ons = cache.get(add_onsItem);
                            if (cacheItemIndexadd_ons == null) {
                                cacheItemIndexadd_ons = com_zenrera_soda_data_model_module_AddOnRealmProxy.insertOrUpdate(realm, add_onsItem, cache);
                            }
                            add_onsOsList.addRow(cacheItemIndexadd_ons);
                        }
                    }
                }

            }
        }
    }

    /**
     * Builds an unmanaged ModuleField holding the source's values, following lists and links down
     * to maxDepth, and returns null when the depth is exceeded or the source is null. cache,
     * shared with the nested proxies' calls, maps each managed object to its copy and the
     * shallowest depth it was copied at, so an object reached twice yields one copy and cycles
     * end.
     */
    public static ModuleField createDetachedCopy(ModuleField realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        ModuleField unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new ModuleField();
            // Cached before any property is copied so a cycle back to this object returns this
            // same copy.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // Example with maxDepth 3: an object first copied at depth 3 got null lists;
                // reached again at depth 1, 1 < 3, so its copy is refilled below and minDepth
                // becomes 1; reached later at depth 2, 2 >= 1 returns the copy as is.
                return (ModuleField)cachedObject.object;
            }
            // The same unmanaged object is refilled rather than replaced, so references to it
            // already handed out see the deeper contents.
            unmanagedObject = (ModuleField)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface unmanagedCopy = (com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) unmanagedObject;
        com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface realmSource = (com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface) realmObject;
        // Children are copied one level deeper. The single links element_props and options are
        // passed on at nextDepth with no depth test here, leaving the limit to those calls; with
        // maxDepth 0 the root keeps its scalars and its four lists are set to null.
        int nextDepth = currentDepth + 1;

        // Deep copy of typeRaw
        unmanagedCopy.realmSet$typeRaw(realmSource.realmGet$typeRaw());

        // Deep copy of key
        unmanagedCopy.realmSet$key(realmSource.realmGet$key());

        // Deep copy of value
        unmanagedCopy.realmSet$value(realmSource.realmGet$value());

        // Deep copy of fields
        if (currentDepth == maxDepth) {
            // At the last allowed depth the list is set to null rather than copied empty, so a
            // cut-off list shows up as null in the detached object.
            unmanagedCopy.realmSet$fields(null);
        } else {
            // Here currentDepth < maxDepth, so nextDepth is at most maxDepth and each element is
            // actually copied; the new list is attached before it is filled.
            RealmList<ModuleField> managedfieldsList = realmSource.realmGet$fields();
            RealmList<ModuleField> unmanagedfieldsList = new RealmList<ModuleField>();
            unmanagedCopy.realmSet$fields(unmanagedfieldsList);
            int size = managedfieldsList.size();
            for (int i = 0; i < size; i++) {
                ModuleField item = com_zenrera_soda_data_model_module_ModuleFieldRealmProxy.createDetachedCopy(managedfieldsList.get(i), nextDepth, maxDepth, cache);
                unmanagedfieldsList.add(item);
            }
        }

        // Deep copy of values
        if (currentDepth == maxDepth) {
            // Values are cut off at maxDepth the same way as fields.
            unmanagedCopy.realmSet$values(null);
        } else {
            // Each ModuleFieldValue is detached by its own proxy with the shared cache, in source
            // order.
            RealmList<ModuleFieldValue> managedvaluesList = realmSource.realmGet$values();
            RealmList<ModuleFieldValue> unmanagedvaluesList = new RealmList<ModuleFieldValue>();
            unmanagedCopy.realmSet$values(unmanagedvaluesList);
            int size = managedvaluesList.size();
            for (int i = 0; i < size; i++) {
                ModuleFieldValue item = com_zenrera_soda_data_model_module_ModuleFieldValueRealmProxy.createDetachedCopy(managedvaluesList.get(i), nextDepth, maxDepth, cache);
                unmanagedvaluesList.add(item);
            }
        }

        // Deep copy of rank
        unmanagedCopy.realmSet$rank(realmSource.realmGet$rank());

        // Deep copy of length
        unmanagedCopy.realmSet$length(realmSource.realmGet$length());

        // Deep copy of onlysetup
        unmanagedCopy.realmSet$onlysetup(realmSource.realmGet$onlysetup());

        // Deep copy of internal_only
        unmanagedCopy.realmSet$internal_only(realmSource.realmGet$internal_only());

        // Deep copy of use_values_api
        unmanagedCopy.realmSet$use_values_api(realmSource.realmGet$use_values_api());

        // Deep copy of values_api_key
        unmanagedCopy.realmSet$values_api_key(realmSource.realmGet$values_api_key());

        // Deep copy of default_json
        unmanagedCopy.realmSet$default_json(realmSource.realmGet$default_json());

        // Deep copy of element_props
        unmanagedCopy.realmSet$element_props(com_zenrera_soda_data_model_module_ElementPropsRealmProxy.createDetachedCopy(realmSource.realmGet$element_props(), nextDepth, maxDepth, cache));

        // Deep copy of dependencies
        if (currentDepth == maxDepth) {
            // Dependencies become null at the last allowed depth.
            unmanagedCopy.realmSet$dependencies(null);
        } else {
            // Each dependency is detached one level deeper and appended in source order.
            RealmList<ModuleFieldDependency> manageddependenciesList = realmSource.realmGet$dependencies();
            RealmList<ModuleFieldDependency> unmanageddependenciesList = new RealmList<ModuleFieldDependency>();
            unmanagedCopy.realmSet$dependencies(unmanageddependenciesList);
            int size = manageddependenciesList.size();
            for (int i = 0; i < size; i++) {
                ModuleFieldDependency item = com_zenrera_soda_data_model_module_ModuleFieldDependencyRealmProxy.createDetachedCopy(manageddependenciesList.get(i), nextDepth, maxDepth, cache);
                unmanageddependenciesList.add(item);
            }
        }

        // Deep copy of optional
        unmanagedCopy.realmSet$optional(realmSource.realmGet$optional());

        // Deep copy of group
        unmanagedCopy.realmSet$group(realmSource.realmGet$group());

        // Deep copy of options
        unmanagedCopy.realmSet$options(com_zenrera_soda_data_model_module_OptionDataRealmProxy.createDetachedCopy(realmSource.realmGet$options(), nextDepth, maxDepth, cache));

        // Deep copy of fallbackOption
        unmanagedCopy.realmSet$fallbackOption(realmSource.realmGet$fallbackOption());

        // Deep copy of input
        unmanagedCopy.realmSet$input(realmSource.realmGet$input());

        // Deep copy of validation
        unmanagedCopy.realmSet$validation(realmSource.realmGet$validation());

        // Deep copy of annotation
        unmanagedCopy.realmSet$annotation(realmSource.realmGet$annotation());

        // Deep copy of profile
        unmanagedCopy.realmSet$profile(realmSource.realmGet$profile());

        // Deep copy of auth_url
        unmanagedCopy.realmSet$auth_url(realmSource.realmGet$auth_url());

        // Deep copy of add_ons
        if (currentDepth == maxDepth) {
            // add_ons becomes null at the last allowed depth.
            unmanagedCopy.realmSet$add_ons(null);
        } else {
            // Each AddOn is detached one level deeper by its proxy and appended in source order.
            RealmList<AddOn> managedadd_onsList = realmSource.realmGet$add_ons();
            RealmList<AddOn> unmanagedadd_onsList = new RealmList<AddOn>();
            unmanagedCopy.realmSet$add_ons(unmanagedadd_onsList);
            int size = managedadd_onsList.size();
            for (int i = 0; i < size; i++) {
                AddOn item = com_zenrera_soda_data_model_module_AddOnRealmProxy.createDetachedCopy(managedadd_onsList.get(i), nextDepth, maxDepth, cache);
                unmanagedadd_onsList.add(item);
            }
        }

        // The returned object is the one stored in cache, so every reference to the same source
        // within this call tree gets it.
        return unmanagedObject;
    }

    /**
     * Returns "Invalid object" for a deleted or closed-realm proxy instead of reading its row.
     * Otherwise lists print as their type and size and links only as the class name or null.
     * Example: ModuleField = proxy[{typeRaw:null},{key:k},...,{add_ons:RealmList<AddOn>[0]}].
     */
    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("ModuleField = proxy[");
        stringBuilder.append("{typeRaw:");
        stringBuilder.append(realmGet$typeRaw() != null ? realmGet$typeRaw() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{key:");
        stringBuilder.append(realmGet$key() != null ? realmGet$key() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{value:");
        stringBuilder.append(realmGet$value() != null ? realmGet$value() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{fields:");
        // Reading the list size goes through realmGet$fields, so printing also builds and caches
        // the list wrapper if it did not exist yet.
        stringBuilder.append("RealmList<ModuleField>[").append(realmGet$fields().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{values:");
        stringBuilder.append("RealmList<ModuleFieldValue>[").append(realmGet$values().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{rank:");
        stringBuilder.append(realmGet$rank());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{length:");
        stringBuilder.append(realmGet$length());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{onlysetup:");
        stringBuilder.append(realmGet$onlysetup());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{internal_only:");
        stringBuilder.append(realmGet$internal_only());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{use_values_api:");
        stringBuilder.append(realmGet$use_values_api());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{values_api_key:");
        stringBuilder.append(realmGet$values_api_key() != null ? realmGet$values_api_key() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{default_json:");
        stringBuilder.append(realmGet$default_json() != null ? realmGet$default_json() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{element_props:");
        stringBuilder.append(realmGet$element_props() != null ? "ElementProps" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{dependencies:");
        stringBuilder.append("RealmList<ModuleFieldDependency>[").append(realmGet$dependencies().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{optional:");
        stringBuilder.append(realmGet$optional());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{group:");
        stringBuilder.append(realmGet$group());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{options:");
        stringBuilder.append(realmGet$options() != null ? "OptionData" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{fallbackOption:");
        stringBuilder.append(realmGet$fallbackOption() != null ? realmGet$fallbackOption() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{input:");
        stringBuilder.append(realmGet$input());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{validation:");
        stringBuilder.append(realmGet$validation() != null ? realmGet$validation() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{annotation:");
        stringBuilder.append(realmGet$annotation() != null ? realmGet$annotation() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{profile:");
        stringBuilder.append(realmGet$profile() != null ? realmGet$profile() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{auth_url:");
        stringBuilder.append(realmGet$auth_url() != null ? realmGet$auth_url() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{add_ons:");
        stringBuilder.append("RealmList<AddOn>[").append(realmGet$add_ons().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Exposes the state so static helpers and other proxies can reach the realm and row behind any
     * ModuleField proxy, as copyOrUpdate and insert do.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Derived from where the object is stored, not from its property values: realm path, table
     * name and row index combined with the 17 and 31 scheme. The xor folds the 64-bit index into
     * 32 bits, so row 5 contributes 5 and row 2^32 contributes 1. Two proxies of the same row hash
     * alike, matching equals.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Equal only to another proxy of this exact class bound to the same row index of the same
     * table in a realm with the same path; property values are never compared, so two rows with
     * identical contents are not equal. A null path or table name only matches another null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so a plain ModuleField is never equal to a proxy even
        // when it holds the same values.
        if (o == null || getClass() != o.getClass()) return false;

        com_zenrera_soda_data_model_module_ModuleFieldRealmProxy aModuleField = (com_zenrera_soda_data_model_module_ModuleFieldRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aModuleField.proxyState.getRealm$realm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aModuleField.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Path and table already match at this point, so the row index alone decides the result.
        if (proxyState.getRow$realm().getIndex() != aModuleField.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
