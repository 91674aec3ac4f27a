/*
 * Maps the FormQueue model onto one row of a Realm table: a string primary key `formModuleId`, an
 * optional name, two link lists of QueuedFormSubmission rows and a required integer count. A
 * managed instance reads and writes its row through a ProxyState that realm$injectObjectContext
 * fills from the thread-local object context, with FormQueueColumnInfo supplying the column
 * indexes. Static entry points bring data into the Realm: JSON object and JSON stream import,
 * copyOrUpdate/copy/update for object graphs, and insert/insertOrUpdate, which write through
 * native table calls. Each of these recurses into the QueuedFormSubmission proxy for list items,
 * and a shared identity map stops shared or cyclic items from being written twice.
 * createDetachedCopy goes the other way and builds unmanaged copies down to a depth limit.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.zenrera.soda.data.model.queuedsubmissions.FormQueue;
import com.zenrera.soda.data.model.queuedsubmissions.QueuedFormSubmission;

import io.realm.exceptions.RealmException;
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
 * Managed subclass of FormQueue. Every accessor works on the bound row rather than on the
 * inherited fields, and equality and hashing come from the row's identity, not from its contents.
 */
public class com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxy extends FormQueue
        implements RealmObjectProxy, com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface {

    /**
     * Caches the table column index of each persisted field so that accessors and importers avoid
     * a lookup by name on every access. Instances are copied (mutable or not) through the two copy
     * overrides, which must list exactly the same fields as the constructor.
     */
    static final class FormQueueColumnInfo extends ColumnInfo {
        long formModuleIdIndex;
        long formQueueNameIndex;
        long failedSubmissionsIndex;
        long pendingSubmissionsIndex;
        long numSuccessfulSubmissionsIndex;
        /**
         * Highest column index in the table. copy and update pass it to OsObjectBuilder so the
         * builder can size its value buffer.
         */
        long maxColumnIndexValue;

        /**
         * Resolves each field's column index from the live schema of the "FormQueue" class. Here
         * the Java field name and the stored property name are the same string.
         */
        FormQueueColumnInfo(OsSchemaInfo schemaInfo) {
            // Reserves room for five column entries, one for each persisted field declared in
            // createExpectedObjectSchemaInfo.
            super(5);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("FormQueue");
            this.formModuleIdIndex = addColumnDetails("formModuleId", "formModuleId", objectSchemaInfo);
            this.formQueueNameIndex = addColumnDetails("formQueueName", "formQueueName", objectSchemaInfo);
            this.failedSubmissionsIndex = addColumnDetails("failedSubmissions", "failedSubmissions", objectSchemaInfo);
            this.pendingSubmissionsIndex = addColumnDetails("pendingSubmissions", "pendingSubmissions", objectSchemaInfo);
            this.numSuccessfulSubmissionsIndex = addColumnDetails("numSuccessfulSubmissions", "numSuccessfulSubmissions", objectSchemaInfo);
            this.maxColumnIndexValue = objectSchemaInfo.getMaxColumnIndex();
        }

        /**
         * Copy constructor. The base class handles mutability, and copy(src, this) then carries
         * over every index including maxColumnIndexValue.
         */
        FormQueueColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new FormQueueColumnInfo(this, mutable);
        }

        /**
         * Field-by-field copy between two FormQueueColumnInfo objects. Any new column added to
         * this class must also be added here, or copies will keep a stale index of 0.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final FormQueueColumnInfo src = (FormQueueColumnInfo) rawSrc;
            final FormQueueColumnInfo dst = (FormQueueColumnInfo) rawDst;
            dst.formModuleIdIndex = src.formModuleIdIndex;
            dst.formQueueNameIndex = src.formQueueNameIndex;
            dst.failedSubmissionsIndex = src.failedSubmissionsIndex;
            dst.pendingSubmissionsIndex = src.pendingSubmissionsIndex;
            dst.numSuccessfulSubmissionsIndex = src.numSuccessfulSubmissionsIndex;
            dst.maxColumnIndexValue = src.maxColumnIndexValue;
        }
    }

    /**
     * Built once when the class initialises. It describes the table layout this proxy expects and
     * is handed out by getExpectedObjectSchemaInfo.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Column indexes for this instance, taken from the object context in
     * realm$injectObjectContext.
     */
    private FormQueueColumnInfo columnInfo;
    /**
     * Binds this proxy to its Realm and row. It is also the source of the under-construction,
     * default-value and excluded-field flags that the setters consult.
     */
    private ProxyState<FormQueue> proxyState;
    /**
     * Lazily created wrapper around the native link list. The getter reuses it so every call
     * returns the same RealmList instance.
     */
    private RealmList<QueuedFormSubmission> failedSubmissionsRealmList;
    private RealmList<QueuedFormSubmission> pendingSubmissionsRealmList;

    /**
     * Marks construction as finished. From then on, setter calls take the managed write path
     * instead of the under-construction path that only applies default values.
     */
    com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Binds this proxy to whatever realm, row and column info the caller placed in
     * BaseRealm.objectContext just before constructing it, as newProxyInstance and the update
     * paths do.
     */
    @Override
    public void realm$injectObjectContext() {
        // Makes the call idempotent: once the proxy is bound, later calls keep the first row and
        // context.
        if (this.proxyState != null) {
            return;
        }

        // The context is per thread. It is only meaningful between the caller's set(...) and
        // clear(), so the values are copied out here instead of being read later.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (FormQueueColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<FormQueue>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @SuppressWarnings("cast")
    @Override
    public String realmGet$formModuleId() {
        // Validates the owning Realm before touching the row. Every getter here does the same, so
        // reads on an unusable Realm fail the same way.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.formModuleIdIndex);
    }

    /**
     * The primary key is fixed for the life of the row. Assignments during construction are
     * ignored, and any later assignment throws.
     */
    @Override
    public void realmSet$formModuleId(String value) {
        if (proxyState.isUnderConstruction()) {
            // The primary key is supplied when the row is created.
            return;
        } else {
            // Checks the Realm first, so use of an invalid Realm is reported before the
            // primary-key error.
            proxyState.getRealm$realm().checkIfValid();
            throw new RealmException("Primary key field 'formModuleId' cannot be changed after object was created.");
        }
    }

    @SuppressWarnings("cast")
    @Override
    public String realmGet$formQueueName() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.formQueueNameIndex);
    }

    /**
     * Writes the nullable name column. During construction it writes through the table with the
     * default-value flag. Afterwards it writes through the row, and null stores a SQL-style null
     * instead of an empty string.
     */
    @Override
    public void realmSet$formQueueName(String value) {
        if (proxyState.isUnderConstruction()) {
            // Values assigned while the proxy is still being built are treated as defaults. When
            // the context says defaults are not accepted, they are dropped and the row keeps what
            // the creator wrote.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.formQueueNameIndex, row.getIndex(), true);
                return;
            }
            // The trailing true marks this write as a default value rather than an explicit
            // change.
            row.getTable().setString(columnInfo.formQueueNameIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.formQueueNameIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.formQueueNameIndex, value);
    }

    /**
     * Returns a live RealmList over the row's link column. Items added to or removed from it
     * change the stored links directly.
     */
    @SuppressWarnings("cast")
    @Override
    public RealmList<QueuedFormSubmission> realmGet$failedSubmissions() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (failedSubmissionsRealmList != null) {
            return failedSubmissionsRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.failedSubmissionsIndex);
            // The list is bound to the same Realm as this object, so it becomes invalid together
            // with it.
            failedSubmissionsRealmList = new RealmList<QueuedFormSubmission>(QueuedFormSubmission.class, osList, proxyState.getRealm$realm());
            return failedSubmissionsRealmList;
        }
    }

    /**
     * Replaces the whole link list. Elements must be managed objects of this Realm;
     * checkValidObject rejects any that are not before each link is written.
     */
    @Override
    public void realmSet$failedSubmissions(RealmList<QueuedFormSubmission> value) {
        // During construction the list is only written as a default value, and only when defaults
        // are accepted and JSON import has not claimed the field through the excluded-field list.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("failedSubmissions")) {
                return;
            }
            // An unmanaged list is rebuilt so that each element is managed. Null and already
            // managed items are kept, and unmanaged items are copied in with copyToRealm, because
            // links can only point at rows.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<QueuedFormSubmission> original = value;
                value = new RealmList<QueuedFormSubmission>();
                for (QueuedFormSubmission item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        // From here on the path is shared by construction-time and normal assignment.
        proxyState.getRealm$realm().checkIfValid();
        OsList links = proxyState.getRow$realm().getModelList(columnInfo.failedSubmissionsIndex);
        // Example: the stored list has 3 links and value has 3 items, so three setRow calls
        // overwrite positions 0 to 2 and nothing is removed. If value has 2 items, the else branch
        // clears all links and appends 2.
        if (value != null && value.size() == links.size()) {
            // For lists of equal lengths, set each element in place
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                links.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            // Also the path for a null value, which leaves the link list empty instead of storing
            // a null list.
            links.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                links.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * Same lazy, cached live-list getter as realmGet$failedSubmissions, but over the
     * pendingSubmissions column.
     */
    @SuppressWarnings("cast")
    @Override
    public RealmList<QueuedFormSubmission> realmGet$pendingSubmissions() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (pendingSubmissionsRealmList != null) {
            return pendingSubmissionsRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.pendingSubmissionsIndex);
            pendingSubmissionsRealmList = new RealmList<QueuedFormSubmission>(QueuedFormSubmission.class, osList, proxyState.getRealm$realm());
            return pendingSubmissionsRealmList;
        }
    }

    /**
     * Mirrors realmSet$failedSubmissions for the pending list: the same construction rules, the
     * same in-place overwrite when sizes match, and clear-then-append otherwise.
     */
    @Override
    public void realmSet$pendingSubmissions(RealmList<QueuedFormSubmission> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("pendingSubmissions")) {
                return;
            }
            // Unmanaged items are copied into this Realm first, since the links written below need
            // row indexes.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<QueuedFormSubmission> original = value;
                value = new RealmList<QueuedFormSubmission>();
                for (QueuedFormSubmission item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList links = proxyState.getRow$realm().getModelList(columnInfo.pendingSubmissionsIndex);
        // Equal lengths are overwritten slot by slot. Any other length, or null, clears the list
        // first.
        if (value != null && value.size() == links.size()) {
            // For lists of equal lengths, set each element in place
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                links.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            links.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                links.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * Required integer column. No null check is needed because the schema declares it
     * non-nullable.
     */
    @SuppressWarnings("cast")
    @Override
    public int realmGet$numSuccessfulSubmissions() {
        proxyState.getRealm$realm().checkIfValid();
        // The column is read as a long and narrowed to the model's int type.
        return (int) proxyState.getRow$realm().getLong(columnInfo.numSuccessfulSubmissionsIndex);
    }

    /**
     * During construction the count is written as a default value when defaults are accepted.
     * Afterwards it is written directly, which requires an open, valid Realm.
     */
    @Override
    public void realmSet$numSuccessfulSubmissions(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.numSuccessfulSubmissionsIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.numSuccessfulSubmissionsIndex, value);
    }

    /**
     * Declares the table layout: five persisted properties and no computed ones. The boolean
     * arguments give each property's primary-key, indexed and required flags.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("FormQueue", 5, 0);
        // formModuleId is the primary key and indexed. It is not required, so null is a legal key,
        // which is why the lookups below use findFirstNull for a null key.
        builder.addPersistedProperty("formModuleId", RealmFieldType.STRING, true, true, false);
        builder.addPersistedProperty("formQueueName", RealmFieldType.STRING, false, false, false);
        // Both link lists point at the "QueuedFormSubmission" table. Lists have no required or
        // primary-key flags.
        builder.addPersistedLinkProperty("failedSubmissions", RealmFieldType.LIST, "QueuedFormSubmission");
        builder.addPersistedLinkProperty("pendingSubmissions", RealmFieldType.LIST, "QueuedFormSubmission");
        // The only required property here, so JSON null for it is rejected by both JSON importers.
        builder.addPersistedProperty("numSuccessfulSubmissions", RealmFieldType.INTEGER, false, false, true);
        return builder.build();
    }

    /**
     * Exposes the layout built once in the static initialiser, used when checking or creating the
     * schema.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Resolves fresh column indexes against an opened schema. The result is only valid for that
     * schema.
     */
    public static FormQueueColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new FormQueueColumnInfo(schemaInfo);
    }

    /**
     * Internal table/class name. It matches the name used in the schema builder and in
     * FormQueueColumnInfo.
     */
    public static String getSimpleClassName() {
        return "FormQueue";
    }

    /**
     * Holds the same internal class name as a compile-time constant.
     */
    public static final class ClassNameHelper {
        public static final String INTERNAL_CLASS_NAME = "FormQueue";
    }

    /**
     * Creates or updates a managed FormQueue from a JSONObject, inside the caller's write
     * transaction. Only fields present in the JSON are applied; fields left out keep their current
     * or default values. List items are created or updated through the QueuedFormSubmission proxy
     * with the same update flag.
     */
    @SuppressWarnings("cast")
    public static FormQueue createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
            throws JSONException {
        // Names of list fields that the JSON will fill. They are passed to createObjectInternal so
        // that the list setters skip them as defaults during construction.
        final List<String> excludeFields = new ArrayList<String>(2);
        FormQueue obj = null;
        if (update) {
            Table table = realm.getTable(FormQueue.class);
            long pkColumnIndex = ((FormQueueColumnInfo) realm.getSchema().getColumnInfo(FormQueue.class)).formModuleIdIndex;
            long rowIndex = Table.NO_MATCH;
            // org.json's isNull is also true when the key is absent, so an update without a
            // formModuleId searches for the row whose key is null.
            if (json.isNull("formModuleId")) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstString(pkColumnIndex, json.getString("formModuleId"));
            }
            // A matching row becomes the target. Without a match, obj stays null and the code
            // falls through to create a new object, even in update mode.
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    // The context is set only for the constructor call, so that
                    // realm$injectObjectContext binds the new proxy to the found row. The finally
                    // block clears it even if construction throws.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(FormQueue.class), false, Collections.<String> emptyList());
                    obj = new io.realm.com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        // Creation path: a new row needs the primary key at creation time, because the key setter
        // refuses later changes.
        if (obj == null) {
            if (json.has("failedSubmissions")) {
                excludeFields.add("failedSubmissions");
            }
            if (json.has("pendingSubmissions")) {
                excludeFields.add("pendingSubmissions");
            }
            // A JSON null key creates a row with a null primary key. A missing key is rejected by
            // the IllegalArgumentException below.
            if (json.has("formModuleId")) {
                if (json.isNull("formModuleId")) {
                    obj = (io.realm.com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxy) realm.createObjectInternal(FormQueue.class, null, true, excludeFields);
                } else {
                    obj = (io.realm.com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxy) realm.createObjectInternal(FormQueue.class, json.getString("formModuleId"), true, excludeFields);
                }
            } else {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'formModuleId'.");
            }
        }

        // All later writes go through the proxy interface, so they reach the row, whether it was
        // found or newly created.
        final com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface objProxy = (com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface) obj;
        if (json.has("formQueueName")) {
            if (json.isNull("formQueueName")) {
                objProxy.realmSet$formQueueName(null);
            } else {
                objProxy.realmSet$formQueueName((String) json.getString("formQueueName"));
            }
        }
        // JSON null empties the link list through the setter. An array replaces the contents, and
        // an absent key leaves the list untouched.
        if (json.has("failedSubmissions")) {
            if (json.isNull("failedSubmissions")) {
                objProxy.realmSet$failedSubmissions(null);
            } else {
                // Cleared first so that the list ends up holding exactly the array's items, in
                // order. A non-object element makes getJSONObject throw JSONException part-way,
                // and the items added before it stay in place.
                objProxy.realmGet$failedSubmissions().clear();
                JSONArray array = json.getJSONArray("failedSubmissions");
                for (int i = 0; i < array.length(); i++) {
                    QueuedFormSubmission item = com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$failedSubmissions().add(item);
                }
            }
        }
        if (json.has("pendingSubmissions")) {
            if (json.isNull("pendingSubmissions")) {
                objProxy.realmSet$pendingSubmissions(null);
            } else {
                objProxy.realmGet$pendingSubmissions().clear();
                JSONArray array = json.getJSONArray("pendingSubmissions");
                for (int i = 0; i < array.length(); i++) {
                    QueuedFormSubmission item = com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$pendingSubmissions().add(item);
                }
            }
        }
        // The count cannot be null. JSON null throws, while absence leaves the current value in
        // place.
        if (json.has("numSuccessfulSubmissions")) {
            if (json.isNull("numSuccessfulSubmissions")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'numSuccessfulSubmissions' to null.");
            } else {
                // getInt throws JSONException when the value cannot be read as an int.
                objProxy.realmSet$numSuccessfulSubmissions((int) json.getInt("numSuccessfulSubmissions"));
            }
        }
        return obj;
    }

    /**
     * Reads one JSON object from the stream into a plain, unmanaged FormQueue, then persists the
     * whole graph with copyToRealm. Fields are handled in stream order. Unknown names are skipped,
     * and a repeated name overwrites the earlier value.
     */
    @SuppressWarnings("cast")
    public static FormQueue createUsingJsonStream(Realm realm, JsonReader reader)
            throws IOException {
        // An unmanaged instance, so these setters only fill Java fields and do not touch any row
        // until the copy at the end.
        FormQueue obj = new FormQueue();
        final com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface objProxy = (com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface) obj;
        reader.beginObject();
        // Set whenever the key name appears, even with a null value. A JSON null key therefore
        // counts as present and yields a null primary key.
        boolean jsonHasPrimaryKey = false;
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("formModuleId")) {
                // A null token must be consumed with skipValue before the next name can be read.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$formModuleId(null);
                } else {
                    objProxy.realmSet$formModuleId((String) reader.nextString());
                }
                jsonHasPrimaryKey = true;
            } else if (name.equals("formQueueName")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$formQueueName(null);
                } else {
                    objProxy.realmSet$formQueueName((String) reader.nextString());
                }
            } else if (name.equals("failedSubmissions")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$failedSubmissions(null);
                } else {
                    // A fresh list is installed before reading, so that the getter below returns
                    // it and items can be appended in array order.
                    objProxy.realmSet$failedSubmissions(new RealmList<QueuedFormSubmission>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // Each array element is parsed by the submission proxy from the same
                        // reader, which leaves the reader positioned at the next element.
                        QueuedFormSubmission item = com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$failedSubmissions().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("pendingSubmissions")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$pendingSubmissions(null);
                } else {
                    objProxy.realmSet$pendingSubmissions(new RealmList<QueuedFormSubmission>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        QueuedFormSubmission item = com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$pendingSubmissions().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("numSuccessfulSubmissions")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // The null token is skipped before throwing, but the reader is left inside the
                    // object and cannot be reused.
                    throw new IllegalArgumentException("Trying to set non-nullable field 'numSuccessfulSubmissions' to null.");
                } else {
                    objProxy.realmSet$numSuccessfulSubmissions((int) reader.nextInt());
                }
            } else {
                // Keeps the reader in step by skipping the value of any name this model does not
                // store.
                reader.skipValue();
            }
        }
        reader.endObject();
        // Checked only after the whole object is consumed, so a missing key is reported after all
        // other fields have been read.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'formModuleId'.");
        }
        // copyToRealm writes the object and its lists as new rows and returns the managed copy
        // bound to them.
        return realm.copyToRealm(obj);
    }

    // Builds a proxy bound to the given row
    private static com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        // Sets the thread-local context, without excluded fields or default values, just for the
        // constructor, which reads it through realm$injectObjectContext.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(FormQueue.class), false, Collections.<String> emptyList());
        io.realm.com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxy obj = new io.realm.com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxy();
        // Cleared right away so that the next proxy built on this thread does not pick up this
        // row.
        objectContext.clear();
        return obj;
    }

    /**
     * Turns any FormQueue into a managed one in this Realm. An object already managed by this
     * Realm file is returned as is, and a cached copy from the same operation is reused. With
     * update true, the row with the same primary key is updated in place; otherwise a new row is
     * created through copy.
     */
    public static FormQueue copyOrUpdate(Realm realm, FormQueueColumnInfo columnInfo, FormQueue object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Only managed proxies have a non-null Realm here; plain FormQueue instances skip this
        // block.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null) {
            RealmObjectProxy cachedRealmObject = (RealmObjectProxy) object;
            BaseRealm otherRealm = cachedRealmObject.realmGet$proxyState().getRealm$realm();
            // Managed objects cannot cross threads; copying one from another thread's Realm is
            // refused.
            if (otherRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
            // Same file means it is already stored there. A managed object from a different file
            // on this thread falls through and is copied.
            if (otherRealm.getPath().equals(realm.getPath())) {
                return object;
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps source objects to their managed results for the whole operation. It stops
        // shared or cyclic objects from being copied twice and stops infinite recursion.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (FormQueue) cachedRealmObject;
        }
        FormQueue realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(FormQueue.class);
            long pkColumnIndex = columnInfo.formModuleIdIndex;
            String value = ((com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface) object).realmGet$formModuleId();
            long rowIndex = Table.NO_MATCH;
            if (value == null) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstString(pkColumnIndex, value);
            }
            // No existing row with this key, so the operation falls back to copy, which creates
            // one.
            if (rowIndex == Table.NO_MATCH) {
                canUpdate = false;
            } else {
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new io.realm.com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxy();
                    // Registered before update() runs, so that items linking back to this object
                    // resolve to the existing row instead of recursing.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }
        // Example: update is true and the key "a" already exists, so update() overwrites that row.
        // Update is true and "a" is absent, or update is false, so copy() inserts a new row.
        return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Inserts a new row built from the source object and returns its proxy. Scalars and the key
     * are written at creation, then the two link lists are filled from cached or recursively
     * copied items. The update flag is passed down, so items can still update their own existing
     * rows.
     */
    public static FormQueue copy(Realm realm, FormQueueColumnInfo columnInfo, FormQueue newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (FormQueue) cachedRealmObject;
        }
        com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface realmObjectSource = (com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface) newObject;
        Table table = realm.getTable(FormQueue.class);
        // Collects the values in a buffer and creates the row in one native call. The import flags
        // are passed through unchanged.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

        // Add all non-"object reference" fields
        builder.addString(columnInfo.formModuleIdIndex, realmObjectSource.realmGet$formModuleId());
        builder.addString(columnInfo.formQueueNameIndex, realmObjectSource.realmGet$formQueueName());
        builder.addInteger(columnInfo.numSuccessfulSubmissionsIndex, realmObjectSource.realmGet$numSuccessfulSubmissions());

        // Create the underlying object and cache it before setting any object/objectlist references,
        // so cyclic object graphs resolve to this copy.
        Row row = builder.createNewObject();
        com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxy realmObjectCopy = newProxyInstance(realm, row);
        cache.put(newObject, realmObjectCopy);

        // Finally add all fields that reference other Realm Objects, either directly or through a list
        RealmList<QueuedFormSubmission> failedSubmissionsList = realmObjectSource.realmGet$failedSubmissions();
        // A null source list leaves the new row's list untouched. Otherwise it is cleared and
        // refilled in source order.
        if (failedSubmissionsList != null) {
            RealmList<QueuedFormSubmission> failedSubmissionsRealmList = realmObjectCopy.realmGet$failedSubmissions();
            failedSubmissionsRealmList.clear();
            for (int i = 0; i < failedSubmissionsList.size(); i++) {
                QueuedFormSubmission failedSubmissionsItem = failedSubmissionsList.get(i);
                // A cache hit means this item was already copied earlier in the graph. For
                // example, the same submission in both lists is stored once and linked from both.
                QueuedFormSubmission cachefailedSubmissions = (QueuedFormSubmission) cache.get(failedSubmissionsItem);
                if (cachefailedSubmissions != null) {
                    failedSubmissionsRealmList.add(cachefailedSubmissions);
                } else {
                    // An uncached item is copied or updated through the submission proxy, which
                    // adds it to the cache for later occurrences.
                    failedSubmissionsRealmList.add(com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.QueuedFormSubmissionColumnInfo) realm.getSchema().getColumnInfo(QueuedFormSubmission.class), failedSubmissionsItem, update, cache, flags));
                }
            }
        }

        RealmList<QueuedFormSubmission> pendingSubmissionsList = realmObjectSource.realmGet$pendingSubmissions();
        if (pendingSubmissionsList != null) {
            RealmList<QueuedFormSubmission> pendingSubmissionsRealmList = realmObjectCopy.realmGet$pendingSubmissions();
            pendingSubmissionsRealmList.clear();
            for (int i = 0; i < pendingSubmissionsList.size(); i++) {
                QueuedFormSubmission pendingSubmissionsItem = pendingSubmissionsList.get(i);
                QueuedFormSubmission cachependingSubmissions = (QueuedFormSubmission) cache.get(pendingSubmissionsItem);
                if (cachependingSubmissions != null) {
                    pendingSubmissionsRealmList.add(cachependingSubmissions);
                } else {
                    pendingSubmissionsRealmList.add(com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.QueuedFormSubmissionColumnInfo) realm.getSchema().getColumnInfo(QueuedFormSubmission.class), pendingSubmissionsItem, update, cache, flags));
                }
            }
        }

        // The managed copy is returned, not the source object. Callers must use the result to keep
        // working with stored data.
        return realmObjectCopy;
    }

    /**
     * Writes one object and its lists straight to the native table and returns its row index.
     * Unlike copy it creates no proxy for the result, and it never overwrites: an existing primary
     * key throws.
     */
    public static long insert(Realm realm, FormQueue object, Map<RealmModel, Long> cache) {
        // An object already managed in this Realm file only reports its row index and nothing is
        // written.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(FormQueue.class);
        long tableNativePtr = table.getNativePtr();
        FormQueueColumnInfo columnInfo = (FormQueueColumnInfo) realm.getSchema().getColumnInfo(FormQueue.class);
        long pkColumnIndex = columnInfo.formModuleIdIndex;
        long rowIndex = Table.NO_MATCH;
        Object primaryKeyValue = ((com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface) object).realmGet$formModuleId();
        String value = (String) primaryKeyValue;
        // A null key is looked up with the null search, because the key column is nullable.
        if (value == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, value);
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, value);
        } else {
            // The key is taken, so insert aborts with the duplicate-key exception instead of
            // updating.
            Table.throwDuplicatePrimaryKeyException(value);
        }
        // Cached before the lists are written, so that items linking back to this object reuse its
        // row index.
        cache.put(object, rowIndex);
        String realmGet$formQueueName = ((com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface) object).realmGet$formQueueName();
        // A null name is not written at all, so the column keeps whatever value the new row starts
        // with.
        if (realmGet$formQueueName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.formQueueNameIndex, rowIndex, realmGet$formQueueName, false);
        }
        RealmList<QueuedFormSubmission> realmGet$failedSubmissions = ((com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface) object).realmGet$failedSubmissions();
        if (realmGet$failedSubmissions != null) {
            // Each item comes from the cache or is inserted recursively. A repeated item gets one
            // row but one link per occurrence.
            OsList osList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.failedSubmissionsIndex);
            for (QueuedFormSubmission failedSubmissionsItem : realmGet$failedSubmissions) {
                Long cacheItemIndexfailedSubmissions = cache.get(failedSubmissionsItem);
                if (cacheItemIndexfailedSubmissions == null) {
                    cacheItemIndexfailedSubmissions = com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.insert(realm, failedSubmissionsItem, cache);
                }
                osList.addRow(cacheItemIndexfailedSubmissions);
            }
        }
        RealmList<QueuedFormSubmission> realmGet$pendingSubmissions = ((com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface) object).realmGet$pendingSubmissions();
        if (realmGet$pendingSubmissions != null) {
            OsList osList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.pendingSubmissionsIndex);
            for (QueuedFormSubmission pendingSubmissionsItem : realmGet$pendingSubmissions) {
                Long cacheItemIndexpendingSubmissions = cache.get(pendingSubmissionsItem);
                if (cacheItemIndexpendingSubmissions == null) {
                    cacheItemIndexpendingSubmissions = com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.insert(realm, pendingSubmissionsItem, cache);
                }
                osList.addRow(cacheItemIndexpendingSubmissions);
            }
        }
        // The count is written last. The false flag marks it as an explicit value, not a default.
        Table.nativeSetLong(tableNativePtr, columnInfo.numSuccessfulSubmissionsIndex, rowIndex, ((com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface) object).realmGet$numSuccessfulSubmissions(), false);
        return rowIndex;
    }

    /**
     * Batch form of insert. The table, pointer and column info are fetched once. Any object
     * already in the cache is skipped whole, so a repeat in the iterator is written once. A
     * duplicate key still throws and stops the batch part-way.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(FormQueue.class);
        long tableNativePtr = table.getNativePtr();
        FormQueueColumnInfo columnInfo = (FormQueueColumnInfo) realm.getSchema().getColumnInfo(FormQueue.class);
        long pkColumnIndex = columnInfo.formModuleIdIndex;
        FormQueue object = null;
        while (objects.hasNext()) {
            object = (FormQueue) objects.next();
            if(!cache.containsKey(object)) {
                // Managed objects of this Realm are only recorded in the cache with their row
                // index, so that later links to them resolve.
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                long rowIndex = Table.NO_MATCH;
                Object primaryKeyValue = ((com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface) object).realmGet$formModuleId();
                String value = (String) primaryKeyValue;
                if (value == null) {
                    rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
                } else {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, value);
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, value);
                } else {
                    Table.throwDuplicatePrimaryKeyException(value);
                }
                cache.put(object, rowIndex);
                String realmGet$formQueueName = ((com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface) object).realmGet$formQueueName();
                if (realmGet$formQueueName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.formQueueNameIndex, rowIndex, realmGet$formQueueName, false);
                }
                RealmList<QueuedFormSubmission> realmGet$failedSubmissions = ((com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface) object).realmGet$failedSubmissions();
                if (realmGet$failedSubmissions != null) {
                    OsList osList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.failedSubmissionsIndex);
                    for (QueuedFormSubmission failedSubmissionsItem : realmGet$failedSubmissions) {
                        Long cacheItemIndexfailedSubmissions = cache.get(failedSubmissionsItem);
                        if (cacheItemIndexfailedSubmissions == null) {
                            cacheItemIndexfailedSubmissions = com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.insert(realm, failedSubmissionsItem, cache);
                        }
                        osList.addRow(cacheItemIndexfailedSubmissions);
                    }
                }
                RealmList<QueuedFormSubmission> realmGet$pendingSubmissions = ((com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface) object).realmGet$pendingSubmissions();
                if (realmGet$pendingSubmissions != null) {
                    OsList osList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.pendingSubmissionsIndex);
                    for (QueuedFormSubmission pendingSubmissionsItem : realmGet$pendingSubmissions) {
                        Long cacheItemIndexpendingSubmissions = cache.get(pendingSubmissionsItem);
                        if (cacheItemIndexpendingSubmissions == null) {
                            cacheItemIndexpendingSubmissions = com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.insert(realm, pendingSubmissionsItem, cache);
                        }
                        osList.addRow(cacheItemIndexpendingSubmissions);
                    }
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.numSuccessfulSubmissionsIndex, rowIndex, ((com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface) object).realmGet$numSuccessfulSubmissions(), false);
            }
        }
    }

    /**
     * Like insert, but an existing row with the same primary key is reused and every field is
     * overwritten instead of throwing. Returns the row index, writing nothing for objects already
     * managed in this Realm file.
     */
    public static long insertOrUpdate(Realm realm, FormQueue object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(FormQueue.class);
        long tableNativePtr = table.getNativePtr();
        FormQueueColumnInfo columnInfo = (FormQueueColumnInfo) realm.getSchema().getColumnInfo(FormQueue.class);
        long pkColumnIndex = columnInfo.formModuleIdIndex;
        long rowIndex = Table.NO_MATCH;
        Object primaryKeyValue = ((com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface) object).realmGet$formModuleId();
        String value = (String) primaryKeyValue;
        if (value == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, value);
        }
        // Only a missing key creates a row. An existing row is kept and overwritten below.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, value);
        }
        // Cached before the lists are written, so that items linking back resolve to this row.
        cache.put(object, rowIndex);
        String realmGet$formQueueName = ((com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface) object).realmGet$formQueueName();
        if (realmGet$formQueueName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.formQueueNameIndex, rowIndex, realmGet$formQueueName, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.formQueueNameIndex, rowIndex, false);
        }
        // The list is always rewritten. Equal lengths are overwritten slot by slot, any other
        // length is cleared and refilled, and a null source list leaves the row's list empty.
        OsList osList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.failedSubmissionsIndex);
        RealmList<QueuedFormSubmission> realmGet$failedSubmissions = ((com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface) object).realmGet$failedSubmissions();
        if (realmGet$failedSubmissions != null && realmGet$failedSubmissions.size() == osList.size()) {
            // For lists of equal lengths, set each element in place
            int objectCount = realmGet$failedSubmissions.size();
            for (int i = 0; i < objectCount; i++) {
                QueuedFormSubmission failedSubmissionsItem = realmGet$failedSubmissions.get(i);
                Long cacheItemIndexfailedSubmissions = cache.get(failedSubmissionsItem);
                if (cacheItemIndexfailedSubmissions == null) {
                    // Items are inserted or updated recursively by their own keys, never rejected
                    // as duplicates.
                    cacheItemIndexfailedSubmissions = com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.insertOrUpdate(realm, failedSubmissionsItem, cache);
                }
                osList.setRow(i, cacheItemIndexfailedSubmissions);
            }
        } else {
            osList.removeAll();
            if (realmGet$failedSubmissions != null) {
                for (QueuedFormSubmission failedSubmissionsItem : realmGet$failedSubmissions) {
                    Long cacheItemIndexfailedSubmissions = cache.get(failedSubmissionsItem);
                    if (cacheItemIndexfailedSubmissions == null) {
                        cacheItemIndexfailedSubmissions = com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.insertOrUpdate(realm, failedSubmissionsItem, cache);
                    }
                    osList.addRow(cacheItemIndexfailedSubmissions);
                }
            }
        }
        // Second link list. It follows the same overwrite-or-rebuild rule as the failed list
        // above.
        OsList osList1 = new OsList(table.getUncheckedRow(rowIndex), columnInfo.pendingSubmissionsIndex);
        RealmList<QueuedFormSubmission> realmGet$pendingSubmissions = ((com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface) object).realmGet$pendingSubmissions();
        if (realmGet$pendingSubmissions != null && realmGet$pendingSubmissions.size() == osList1.size()) {
            // For lists of equal lengths, set each element in place
            int objectCount = realmGet$pendingSubmissions.size();
            for (int i = 0; i < objectCount; i++) {
                QueuedFormSubmission pendingSubmissionsItem = realmGet$pendingSubmissions.get(i);
                Long cacheItemIndexpendingSubmissions = cache.get(pendingSubmissionsItem);
                if (cacheItemIndexpendingSubmissions == null) {
                    cacheItemIndexpendingSubmissions = com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.insertOrUpdate(realm, pendingSubmissionsItem, cache);
                }
                osList1.setRow(i, cacheItemIndexpendingSubmissions);
            }
        } else {
            osList1.removeAll();
            if (realmGet$pendingSubmissions != null) {
                for (QueuedFormSubmission pendingSubmissionsItem : realmGet$pendingSubmissions) {
                    Long cacheItemIndexpendingSubmissions = cache.get(pendingSubmissionsItem);
                    if (cacheItemIndexpendingSubmissions == null) {
                        cacheItemIndexpendingSubmissions = com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.insertOrUpdate(realm, pendingSubmissionsItem, cache);
                    }
                    osList1.addRow(cacheItemIndexpendingSubmissions);
                }
            }
        }
        // The count is always overwritten, since the field is a primitive and has no absent state.
        Table.nativeSetLong(tableNativePtr, columnInfo.numSuccessfulSubmissionsIndex, rowIndex, ((com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface) object).realmGet$numSuccessfulSubmissions(), false);
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate. Each object not yet in the cache is written or overwritten by
     * its key, and lookups are shared across the batch. A key appearing twice in the iterator
     * through different objects is overwritten by the later one.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(FormQueue.class);
        long tableNativePtr = table.getNativePtr();
        FormQueueColumnInfo columnInfo = (FormQueueColumnInfo) realm.getSchema().getColumnInfo(FormQueue.class);
        long pkColumnIndex = columnInfo.formModuleIdIndex;
        FormQueue object = null;
        while (objects.hasNext()) {
            object = (FormQueue) objects.next();
            if (!cache.containsKey(object)) {
                // Objects already managed by this Realm only record their row index and are not
                // rewritten.
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                long rowIndex = Table.NO_MATCH;
                Object primaryKeyValue = ((com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface) object).realmGet$formModuleId();
                String value = (String) primaryKeyValue;
                if (value == null) {
                    rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
                } else {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, value);
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, value);
                }
                cache.put(object, rowIndex);
                String realmGet$formQueueName = ((com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface) object).realmGet$formQueueName();
                if (realmGet$formQueueName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.formQueueNameIndex, rowIndex, realmGet$formQueueName, false);
                } else {
                    // A reused row may hold an old name, so null is stored explicitly.
                    Table.nativeSetNull(tableNativePtr, columnInfo.formQueueNameIndex, rowIndex, false);
                }
                OsList osList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.failedSubmissionsIndex);
                RealmList<QueuedFormSubmission> realmGet$failedSubmissions = ((com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface) object).realmGet$failedSubmissions();
                if (realmGet$failedSubmissions != null && realmGet$failedSubmissions.size() == osList.size()) {
                    // Original Realm list and assigned RealmList have same size, set each value directly
                    int objectCount = realmGet$failedSubmissions.size();
                    for (int i = 0; i < objectCount; i++) {
                        QueuedFormSubmission failedSubmissionsItem = realmGet$failedSubmissions.get(i);
                        Long cacheItemIndexfailedSubmissions = cache.get(failedSubmissionsItem);
                        if (cacheItemIndexfailedSubmissions == null) {
                            cacheItemIndexfailedSubmissions = com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.insertOrUpdate(realm, failedSubmissionsItem, cache);
                        }
                        osList.setRow(i, cacheItemIndexfailedSubmissions);
                    }
                } else {
                    // Original Realm list and assigned RealmList have diff size, fallback on remove all the objects.
                    osList.removeAll();
                    if (realmGet$failedSubmissions != null) {
                        for (QueuedFormSubmission failedSubmissionsItem : realmGet$failedSubmissions) {
                            Long cacheItemIndexfailedSubmissions = cache.get(failedSubmissionsItem);
                            if (cacheItemIndexfailedSubmissions == null) {
                                cacheItemIndexfailedSubmissions = com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.insertOrUpdate(realm, failedSubmissionsItem, cache);
                            }
                            osList.addRow(cacheItemIndexfailedSubmissions);
                        }
                    }
                }
                // The pending list is handled with the same in-place or rebuild rule as the failed
                // list.
                OsList osList1 = new OsList(table.getUncheckedRow(rowIndex), columnInfo.pendingSubmissionsIndex);
                RealmList<QueuedFormSubmission> realmGet$pendingSubmissions = ((com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface) object).realmGet$pendingSubmissions();
                if (realmGet$pendingSubmissions != null && realmGet$pendingSubmissions.size() == osList1.size()) {
                    // Original Realm list and assigned RealmList have same size, set each value directly
                    int objectCount = realmGet$pendingSubmissions.size();
                    for (int i = 0; i < objectCount; i++) {
                        QueuedFormSubmission pendingSubmissionsItem = realmGet$pendingSubmissions.get(i);
                        Long cacheItemIndexpendingSubmissions = cache.get(pendingSubmissionsItem);
                        if (cacheItemIndexpendingSubmissions == null) {
                            cacheItemIndexpendingSubmissions = com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.insertOrUpdate(realm, pendingSubmissionsItem, cache);
                        }
                        osList1.setRow(i, cacheItemIndexpendingSubmissions);
                    }
                } else {
                    // Original Realm list and assigned RealmList have diff size, fallback on remove all the objects.
                    osList1.removeAll();
                    if (realmGet$pendingSubmissions != null) {
                        for (QueuedFormSubmission pendingSubmissionsItem : realmGet$pendingSubmissions) {
                            Long cacheItemIndexpendingSubmissions = cache.get(pendingSubmissionsItem);
                            if (cacheItemIndexpendingSubmissions == null) {
                                cacheItemIndexpendingSubmissions = com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.insertOrUpdate(realm, pendingSubmissionsItem, cache);
                            }
                            osList1.addRow(cacheItemIndexpendingSubmissions);
                        }
                    }
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.numSuccessfulSubmissionsIndex, rowIndex, ((com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface) object).realmGet$numSuccessfulSubmissions(), false);
            }
        }
    }

    /**
     * Builds an unmanaged copy of a managed FormQueue. Lists are followed down to maxDepth and
     * replaced by null beyond it. The cache, keyed by the managed object, makes shared objects in
     * the graph map to one unmanaged copy.
     */
    public static FormQueue createDetachedCopy(FormQueue realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        // Past the depth limit, or for a null source, there is no copy at all. The caller stores
        // null in that slot.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        FormQueue unmanagedObject;
        // First visit: register the new copy with its depth before recursing, so that cycles back
        // to this object return it.
        if (cachedObject == null) {
            unmanagedObject = new FormQueue();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // Already copied at the same or a shallower depth, which reached at least as deep,
                // so it is reused unchanged.
                return (FormQueue)cachedObject.object;
            }
            // Seen before only at a greater depth: the same instance is refilled from this
            // shallower depth, so its lists can reach further. Example: first met at depth 2 with
            // maxDepth 2 (lists null), then met at depth 1, so its lists are now filled.
            unmanagedObject = (FormQueue)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface unmanagedCopy = (com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface) unmanagedObject;
        com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface realmSource = (com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface) realmObject;
        unmanagedCopy.realmSet$formModuleId(realmSource.realmGet$formModuleId());
        unmanagedCopy.realmSet$formQueueName(realmSource.realmGet$formQueueName());

        // Deep copy of failedSubmissions
        if (currentDepth == maxDepth) {
            unmanagedCopy.realmSet$failedSubmissions(null);
        } else {
            RealmList<QueuedFormSubmission> managedfailedSubmissionsList = realmSource.realmGet$failedSubmissions();
            RealmList<QueuedFormSubmission> unmanagedfailedSubmissionsList = new RealmList<QueuedFormSubmission>();
            unmanagedCopy.realmSet$failedSubmissions(unmanagedfailedSubmissionsList);
            // Items are copied one level deeper. An item beyond maxDepth comes back null and is
            // still added as a null entry.
            int nextDepth = currentDepth + 1;
            int size = managedfailedSubmissionsList.size();
            for (int i = 0; i < size; i++) {
                QueuedFormSubmission item = com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.createDetachedCopy(managedfailedSubmissionsList.get(i), nextDepth, maxDepth, cache);
                unmanagedfailedSubmissionsList.add(item);
            }
        }

        // Deep copy of pendingSubmissions
        if (currentDepth == maxDepth) {
            unmanagedCopy.realmSet$pendingSubmissions(null);
        } else {
            RealmList<QueuedFormSubmission> managedpendingSubmissionsList = realmSource.realmGet$pendingSubmissions();
            RealmList<QueuedFormSubmission> unmanagedpendingSubmissionsList = new RealmList<QueuedFormSubmission>();
            unmanagedCopy.realmSet$pendingSubmissions(unmanagedpendingSubmissionsList);
            int nextDepth = currentDepth + 1;
            int size = managedpendingSubmissionsList.size();
            for (int i = 0; i < size; i++) {
                QueuedFormSubmission item = com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.createDetachedCopy(managedpendingSubmissionsList.get(i), nextDepth, maxDepth, cache);
                unmanagedpendingSubmissionsList.add(item);
            }
        }
        // The count is copied last. Scalars do not depend on depth.
        unmanagedCopy.realmSet$numSuccessfulSubmissions(realmSource.realmGet$numSuccessfulSubmissions());
        return unmanagedObject;
    }

    /**
     * Overwrites an existing managed row with the source object's values and returns the existing
     * proxy. Every field is written, including the key with its same value. List items are copied
     * or updated recursively with update forced to true.
     */
    static FormQueue update(Realm realm, FormQueueColumnInfo columnInfo, FormQueue realmObject, FormQueue newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface realmObjectTarget = (com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface) realmObject;
        com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface realmObjectSource = (com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxyInterface) newObject;
        Table table = realm.getTable(FormQueue.class);
        // Values are collected in a builder and applied to the row together at the end, rather
        // than field by field.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);
        builder.addString(columnInfo.formModuleIdIndex, realmObjectSource.realmGet$formModuleId());
        builder.addString(columnInfo.formQueueNameIndex, realmObjectSource.realmGet$formQueueName());

        // Builds a list of managed items from the cache or from recursive copyOrUpdate, then hands
        // it to the builder.
        RealmList<QueuedFormSubmission> failedSubmissionsList = realmObjectSource.realmGet$failedSubmissions();
        if (failedSubmissionsList != null) {
            RealmList<QueuedFormSubmission> failedSubmissionsManagedCopy = new RealmList<QueuedFormSubmission>();
            for (int i = 0; i < failedSubmissionsList.size(); i++) {
                QueuedFormSubmission failedSubmissionsItem = failedSubmissionsList.get(i);
                QueuedFormSubmission cachefailedSubmissions = (QueuedFormSubmission) cache.get(failedSubmissionsItem);
                if (cachefailedSubmissions != null) {
                    failedSubmissionsManagedCopy.add(cachefailedSubmissions);
                } else {
                    failedSubmissionsManagedCopy.add(com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.QueuedFormSubmissionColumnInfo) realm.getSchema().getColumnInfo(QueuedFormSubmission.class), failedSubmissionsItem, true, cache, flags));
                }
            }
            builder.addObjectList(columnInfo.failedSubmissionsIndex, failedSubmissionsManagedCopy);
        } else {
            // A null source list is stored as an empty list, which removes all existing links.
            builder.addObjectList(columnInfo.failedSubmissionsIndex, new RealmList<QueuedFormSubmission>());
        }

        RealmList<QueuedFormSubmission> pendingSubmissionsList = realmObjectSource.realmGet$pendingSubmissions();
        if (pendingSubmissionsList != null) {
            RealmList<QueuedFormSubmission> pendingSubmissionsManagedCopy = new RealmList<QueuedFormSubmission>();
            for (int i = 0; i < pendingSubmissionsList.size(); i++) {
                QueuedFormSubmission pendingSubmissionsItem = pendingSubmissionsList.get(i);
                QueuedFormSubmission cachependingSubmissions = (QueuedFormSubmission) cache.get(pendingSubmissionsItem);
                if (cachependingSubmissions != null) {
                    pendingSubmissionsManagedCopy.add(cachependingSubmissions);
                } else {
                    pendingSubmissionsManagedCopy.add(com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_queuedsubmissions_QueuedFormSubmissionRealmProxy.QueuedFormSubmissionColumnInfo) realm.getSchema().getColumnInfo(QueuedFormSubmission.class), pendingSubmissionsItem, true, cache, flags));
                }
            }
            builder.addObjectList(columnInfo.pendingSubmissionsIndex, pendingSubmissionsManagedCopy);
        } else {
            builder.addObjectList(columnInfo.pendingSubmissionsIndex, new RealmList<QueuedFormSubmission>());
        }

        builder.addInteger(columnInfo.numSuccessfulSubmissionsIndex, realmObjectSource.realmGet$numSuccessfulSubmissions());
        // Applies the collected values to the existing object in one step. Nothing is written to
        // the row before this call.
        builder.updateExistingObject();
        return realmObject;
    }

    /**
     * Debug text. Lists show only their size, for example "FormQueue =
     * proxy[{formModuleId:a},{formQueueName:null},{failedSubmissions:RealmList<QueuedFormSubmission>[2]},…]".
     */
    @Override
    public String toString() {
        // A deleted object or one from a closed Realm has no readable fields, so a fixed marker is
        // returned instead.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("FormQueue = proxy[");
        stringBuilder.append("{formModuleId:");
        stringBuilder.append(realmGet$formModuleId() != null ? realmGet$formModuleId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{formQueueName:");
        stringBuilder.append(realmGet$formQueueName() != null ? realmGet$formQueueName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{failedSubmissions:");
        // The size is read from the live link list, which creates and caches the list wrapper if
        // needed.
        stringBuilder.append("RealmList<QueuedFormSubmission>[").append(realmGet$failedSubmissions().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{pendingSubmissions:");
        stringBuilder.append("RealmList<QueuedFormSubmission>[").append(realmGet$pendingSubmissions().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{numSuccessfulSubmissions:");
        stringBuilder.append(realmGet$numSuccessfulSubmissions());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hashes row identity (file path, table name, row index) so that it agrees with equals. Two
     * proxies for the same row hash alike whatever their contents.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int by xoring its high and low halves. For row 5 this
        // adds 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal only when they are of the same class, from the same Realm file and
     * table, and at the same row index. Field values are never compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An unmanaged FormQueue is never equal to a proxy, because the class check comes first.
        if (o == null || getClass() != o.getClass()) return false;

        com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxy aFormQueue = (com_zenrera_soda_data_model_queuedsubmissions_FormQueueRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aFormQueue.proxyState.getRealm$realm().getPath();
        // Null-tolerant path comparison. Both null counts as a match, while only one null does
        // not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aFormQueue.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The last test is the row index, which settles identity once the file and table match.
        if (proxyState.getRow$realm().getIndex() != aFormQueue.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
