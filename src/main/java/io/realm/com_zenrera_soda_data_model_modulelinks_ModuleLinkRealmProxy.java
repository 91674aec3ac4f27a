/*
 * Maps the ModuleLink model onto a Realm table row holding one required boolean column and three
 * single-object link columns (to ModuleLinkFromModule, ModuleLinkToModule and ModuleLinkButton). A
 * nested column-info class resolves each column index from the schema once, and the proxy's
 * getters and setters then read and write its bound row through those indices, with setters
 * following a separate path while the object is still under construction. Static helpers create
 * rows from a JSONObject or a JsonReader, copy unmanaged object graphs into a Realm, bulk-insert
 * through native table calls, and build depth-limited detached copies. Each of these recurses into
 * the matching proxy of the linked type and keeps an identity cache so a shared or cyclic
 * reference turns into a single row or object. newProxyInstance stages the thread-local object
 * context that realm$injectObjectContext reads when a proxy is built.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.internal.ColumnInfo;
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

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxy extends com.zenrera.soda.data.model.modulelinks.ModuleLink
    implements RealmObjectProxy, com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxyInterface {

    /**
     * Holds the resolved column index of each persisted ModuleLink field. Accessors and the insert
     * helpers use these longs instead of looking columns up by name on every call, so they must
     * match the live table schema.
     */
    static final class ModuleLinkColumnInfo extends ColumnInfo {
        /**
         * Highest column index of the table, read from the schema; copy passes it to
         * OsObjectBuilder when it assembles a new row.
         */
        long maxColumnIndexValue;
        long activeIndex;
        long from_moduleIndex;
        long to_moduleIndex;
        long buttonIndex;

        /**
         * Looks up the "ModuleLink" object schema and registers the four properties, each under
         * the same Java and internal name. The 4 given to super matches the four columns
         * registered below.
         */
        ModuleLinkColumnInfo(OsSchemaInfo schemaInfo) {
            super(4);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("ModuleLink");
            this.activeIndex = addColumnDetails("active", "active", objectSchemaInfo);
            this.from_moduleIndex = addColumnDetails("from_module", "from_module", objectSchemaInfo);
            this.to_moduleIndex = addColumnDetails("to_module", "to_module", objectSchemaInfo);
            this.buttonIndex = addColumnDetails("button", "button", objectSchemaInfo);
            this.maxColumnIndexValue = objectSchemaInfo.getMaxColumnIndex();
        }

        /**
         * Used for snapshot copies: super records the mutability flag and copy(src, this) then
         * transfers every index from the source.
         */
        ModuleLinkColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new ModuleLinkColumnInfo(this, mutable);
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final ModuleLinkColumnInfo src = (ModuleLinkColumnInfo) rawSrc;
            final ModuleLinkColumnInfo dst = (ModuleLinkColumnInfo) rawDst;
            dst.activeIndex = src.activeIndex;
            dst.from_moduleIndex = src.from_moduleIndex;
            dst.to_moduleIndex = src.to_moduleIndex;
            dst.buttonIndex = src.buttonIndex;
            dst.maxColumnIndexValue = src.maxColumnIndexValue;
        }
    }

    /**
     * Built once when the class loads and returned by getExpectedObjectSchemaInfo; it describes
     * the table layout this proxy's accessors assume.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Assigned in realm$injectObjectContext from the thread-local context; every accessor indexes
     * the row through it.
     */
    private ModuleLinkColumnInfo columnInfo;
    /**
     * Binds this proxy to its Realm and row; also carries the construction flag and the
     * default-value and excluded-field settings that the setters consult.
     */
    private ProxyState<com.zenrera.soda.data.model.modulelinks.ModuleLink> proxyState;

    /**
     * The body dereferences proxyState, so realm$injectObjectContext must already have filled it
     * in by the time this runs. Marking construction finished switches the setters from their
     * default-value path to plain row writes.
     */
    com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }

        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (ModuleLinkColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<com.zenrera.soda.data.model.modulelinks.ModuleLink>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    public boolean realmGet$active() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.activeIndex);
    }

    @Override
    public void realmSet$active(boolean value) {
        if (proxyState.isUnderConstruction()) {
            // default value of the field was already taken into account.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.activeIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.activeIndex, value);
    }

    @Override
    public com.zenrera.soda.data.model.modulelinks.ModuleLinkFromModule realmGet$from_module() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.from_moduleIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(com.zenrera.soda.data.model.modulelinks.ModuleLinkFromModule.class, proxyState.getRow$realm().getLink(columnInfo.from_moduleIndex), false, Collections.<String>emptyList());
    }

    @Override
    public void realmSet$from_module(com.zenrera.soda.data.model.modulelinks.ModuleLinkFromModule value) {
        if (proxyState.isUnderConstruction()) {
            // default value of the field was already taken into account.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("from_module")) {
                return;
            }
            // An unmanaged value has no row to point at, so during construction it is first copied
            // into the Realm and the returned managed copy is linked instead.
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
            }

            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.from_moduleIndex);
            } else {
                // checkValidObject vets the target before it is cast to RealmObjectProxy and its
                // row index is read; the trailing true again marks the link as a default value.
                proxyState.checkValidObject(value);
                row.getTable().setLink(columnInfo.from_moduleIndex, row.getIndex(), ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex(), true);
            }
            return;
        }

        // After construction an unmanaged value is not copied: the value must already be a managed
        // object that checkValidObject accepts, otherwise the cast and row lookup below cannot
        // succeed.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.from_moduleIndex);
        } else {
            proxyState.checkValidObject(value);
            proxyState.getRow$realm().setLink(columnInfo.from_moduleIndex, ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    @Override
    public com.zenrera.soda.data.model.modulelinks.ModuleLinkToModule realmGet$to_module() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.to_moduleIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(com.zenrera.soda.data.model.modulelinks.ModuleLinkToModule.class, proxyState.getRow$realm().getLink(columnInfo.to_moduleIndex), false, Collections.<String>emptyList());
    }

    @Override
    public void realmSet$to_module(com.zenrera.soda.data.model.modulelinks.ModuleLinkToModule value) {
        if (proxyState.isUnderConstruction()) {
            // default value of the field was already taken into account.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("to_module")) {
                return;
            }
            // Copies an unmanaged target into the Realm so the construction-time link can refer to
            // a real row.
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
            }

            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.to_moduleIndex);
            } else {
                proxyState.checkValidObject(value);
                row.getTable().setLink(columnInfo.to_moduleIndex, row.getIndex(), ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex(), true);
            }
            return;
        }

        // Outside construction the target must already be managed; null clears the link instead of
        // setting one.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.to_moduleIndex);
        } else {
            proxyState.checkValidObject(value);
            proxyState.getRow$realm().setLink(columnInfo.to_moduleIndex, ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    @Override
    public com.zenrera.soda.data.model.modulelinks.ModuleLinkButton realmGet$button() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.buttonIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(com.zenrera.soda.data.model.modulelinks.ModuleLinkButton.class, proxyState.getRow$realm().getLink(columnInfo.buttonIndex), false, Collections.<String>emptyList());
    }

    @Override
    public void realmSet$button(com.zenrera.soda.data.model.modulelinks.ModuleLinkButton value) {
        if (proxyState.isUnderConstruction()) {
            // default value of the field was already taken into account.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("button")) {
                return;
            }
            // An unmanaged button is copied into the Realm first so the construction-time link has
            // a row index to store.
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
            }

            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.buttonIndex);
            } else {
                proxyState.checkValidObject(value);
                row.getTable().setLink(columnInfo.buttonIndex, row.getIndex(), ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex(), true);
            }
            return;
        }

        // Outside construction, null clears the button link and a non-null value must pass
        // checkValidObject before its row index is stored.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.buttonIndex);
        } else {
            proxyState.checkValidObject(value);
            proxyState.getRow$realm().setLink(columnInfo.buttonIndex, ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    /**
     * Declares the "ModuleLink" class with four persisted properties and no computed ones. The
     * flags on "active" mark it as neither primary key nor indexed but required, which is why both
     * JSON readers reject a null "active"; the three links are OBJECT properties naming their
     * target classes.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        final OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("ModuleLink", 4, 0);
        builder.addPersistedProperty("active", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedLinkProperty("from_module", RealmFieldType.OBJECT, "ModuleLinkFromModule");
        builder.addPersistedLinkProperty("to_module", RealmFieldType.OBJECT, "ModuleLinkToModule");
        builder.addPersistedLinkProperty("button", RealmFieldType.OBJECT, "ModuleLinkButton");
        return builder.build();
    }

    /**
     * Returns the cached schema built by createExpectedObjectSchemaInfo rather than building a new
     * one.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Resolves a fresh set of column indices against the given schema; the constructor throws if
     * "ModuleLink" is missing from it.
     */
    public static ModuleLinkColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new ModuleLinkColumnInfo(schemaInfo);
    }

    /**
     * The class name as stored in the schema, the same string used for schema and table lookups
     * above.
     */
    public static String getSimpleClassName() {
        return "ModuleLink";
    }

    /**
     * Exposes the same internal name as a compile-time constant.
     */
    public static final class ClassNameHelper {
        public static final String INTERNAL_CLASS_NAME = "ModuleLink";
    }

    /**
     * Creates a managed ModuleLink and then applies only the keys present in the JSON; absent keys
     * keep whatever value construction gave them. For {"active":true,"button":null}, excludeFields
     * becomes ["button"], the object is created, active is set to true, the button link is
     * cleared, and from_module and to_module keep their construction-time values.
     */
    public static com.zenrera.soda.data.model.modulelinks.ModuleLink createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Capacity 3 covers the most that can be added, one entry per link key.
        final List<String> excludeFields = new ArrayList<String>(3);
        if (json.has("from_module")) {
            excludeFields.add("from_module");
        }
        if (json.has("to_module")) {
            excludeFields.add("to_module");
        }
        if (json.has("button")) {
            excludeFields.add("button");
        }
        // Link keys present in the JSON are listed as excluded, so the link setters' construction
        // path skips them and the values below are the only ones written for those links.
        com.zenrera.soda.data.model.modulelinks.ModuleLink obj = realm.createObjectInternal(com.zenrera.soda.data.model.modulelinks.ModuleLink.class, true, excludeFields);

        final com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxyInterface objProxy = (com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxyInterface) obj;
        // A present but null "active" throws, and it does so after createObjectInternal has
        // already created the row.
        if (json.has("active")) {
            if (json.isNull("active")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'active' to null.");
            } else {
                objProxy.realmSet$active((boolean) json.getBoolean("active"));
            }
        }
        if (json.has("from_module")) {
            if (json.isNull("from_module")) {
                objProxy.realmSet$from_module(null);
            } else {
                // The nested JSON object is turned into a managed ModuleLinkFromModule by that
                // class's own proxy, with update passed along unchanged, and the result is then
                // linked; construction has finished at this point, so the setter takes its direct
                // path.
                com.zenrera.soda.data.model.modulelinks.ModuleLinkFromModule fromModuleObj = com_zenrera_soda_data_model_modulelinks_ModuleLinkFromModuleRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("from_module"), update);
                objProxy.realmSet$from_module(fromModuleObj);
            }
        }
        if (json.has("to_module")) {
            if (json.isNull("to_module")) {
                objProxy.realmSet$to_module(null);
            } else {
                // Same nested create-then-link step for to_module.
                com.zenrera.soda.data.model.modulelinks.ModuleLinkToModule toModuleObj = com_zenrera_soda_data_model_modulelinks_ModuleLinkToModuleRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("to_module"), update);
                objProxy.realmSet$to_module(toModuleObj);
            }
        }
        if (json.has("button")) {
            if (json.isNull("button")) {
                objProxy.realmSet$button(null);
            } else {
                // Same nested create-then-link step for button.
                com.zenrera.soda.data.model.modulelinks.ModuleLinkButton buttonObj = com_zenrera_soda_data_model_modulelinks_ModuleLinkButtonRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("button"), update);
                objProxy.realmSet$button(buttonObj);
            }
        }
        return obj;
    }

    /**
     * Builds a plain unmanaged ModuleLink while streaming and only at the end copies the whole
     * graph into the Realm, so setters here merely store fields on the model. The keys may come in
     * any order, and a key repeated in the stream overwrites the earlier value.
     */
    public static com.zenrera.soda.data.model.modulelinks.ModuleLink createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        final com.zenrera.soda.data.model.modulelinks.ModuleLink obj = new com.zenrera.soda.data.model.modulelinks.ModuleLink();
        final com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxyInterface objProxy = (com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("active")) {
                // The null token is consumed before throwing, which leaves the reader positioned
                // past this value.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'active' to null.");
                } else {
                    objProxy.realmSet$active((boolean) reader.nextBoolean());
                }
            } else if (name.equals("from_module")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$from_module(null);
                } else {
                    // The linked proxy reads the nested JSON object from the same reader, so the
                    // reader is positioned after that object when the loop continues.
                    com.zenrera.soda.data.model.modulelinks.ModuleLinkFromModule fromModuleObj = com_zenrera_soda_data_model_modulelinks_ModuleLinkFromModuleRealmProxy.createUsingJsonStream(realm, reader);
                    objProxy.realmSet$from_module(fromModuleObj);
                }
            } else if (name.equals("to_module")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$to_module(null);
                } else {
                    com.zenrera.soda.data.model.modulelinks.ModuleLinkToModule toModuleObj = com_zenrera_soda_data_model_modulelinks_ModuleLinkToModuleRealmProxy.createUsingJsonStream(realm, reader);
                    objProxy.realmSet$to_module(toModuleObj);
                }
            } else if (name.equals("button")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$button(null);
                } else {
                    com.zenrera.soda.data.model.modulelinks.ModuleLinkButton buttonObj = com_zenrera_soda_data_model_modulelinks_ModuleLinkButtonRealmProxy.createUsingJsonStream(realm, reader);
                    objProxy.realmSet$button(buttonObj);
                }
            } else {
                // Unknown keys are skipped so that extra JSON properties do not break parsing.
                reader.skipValue();
            }
        }
        reader.endObject();
        // copyToRealm creates this row together with any nested objects collected above and
        // returns the managed copy rather than obj.
        return realm.copyToRealm(obj);
    }

    /**
     * Places the Realm, row and column info in the thread-local context just long enough for the
     * constructor to read them, with defaults not accepted and no excluded fields. Clearing
     * afterwards keeps a later construction on this thread from picking up this row.
     */
    private static com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(com.zenrera.soda.data.model.modulelinks.ModuleLink.class), false, Collections.<String>emptyList());
        com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxy obj = new com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxy();
        objectContext.clear();
        return obj;
    }

    /**
     * A managed object from the same thread and the same Realm file is returned unchanged. One
     * from another thread is rejected, and one from a different file on this thread falls through
     * to be copied. An object already copied during this operation is returned from the cache, so
     * a shared reference yields one row.
     */
    public static com.zenrera.soda.data.model.modulelinks.ModuleLink copyOrUpdate(Realm realm, ModuleLinkColumnInfo columnInfo, com.zenrera.soda.data.model.modulelinks.ModuleLink object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            final RealmObjectProxy cachedRealmObject = (RealmObjectProxy) object;
            if (cachedRealmObject.realmGet$proxyState().getRealm$realm() != null) {
                final BaseRealm otherRealm = cachedRealmObject.realmGet$proxyState().getRealm$realm();
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (com.zenrera.soda.data.model.modulelinks.ModuleLink) cachedRealmObject;
        } else {
            return copy(realm, columnInfo, object, update, cache, flags);
        }
    }

    /**
     * Writes the scalar column through OsObjectBuilder, creates the row, and then fills the three
     * links one by one. The update flag is not used here beyond being forwarded to the linked
     * copies.
     */
    public static com.zenrera.soda.data.model.modulelinks.ModuleLink copy(Realm realm, ModuleLinkColumnInfo columnInfo, com.zenrera.soda.data.model.modulelinks.ModuleLink newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy realmObjectProxy = cache.get(newObject);
        if (realmObjectProxy != null) {
            return (com.zenrera.soda.data.model.modulelinks.ModuleLink) realmObjectProxy;
        }

        final com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxyInterface realmObjectSource = (com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxyInterface) newObject;

        Table table = realm.getTable(com.zenrera.soda.data.model.modulelinks.ModuleLink.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

        // Only the boolean goes through the builder; links need the target rows to exist first, so
        // they are set after the row is created.
        builder.addBoolean(columnInfo.activeIndex, realmObjectSource.realmGet$active());

        // Create the underlying object and cache it before setting any object/objectlist references
        // This will allow us to break any circular dependencies by using the object cache.
        com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxy realmObjectCopy = newProxyInstance(realm, builder.createNewObject());
        cache.put(newObject, realmObjectCopy);

        // For each link, null clears it, a target already in the cache is reused, and otherwise
        // the target is copied through its own proxy with its own column info, sharing the same
        // cache and flags.
        com.zenrera.soda.data.model.modulelinks.ModuleLinkFromModule fromModuleObj = realmObjectSource.realmGet$from_module();
        if (fromModuleObj == null) {
            realmObjectCopy.realmSet$from_module(null);
        } else {
            com.zenrera.soda.data.model.modulelinks.ModuleLinkFromModule cachefrom_module = (com.zenrera.soda.data.model.modulelinks.ModuleLinkFromModule) cache.get(fromModuleObj);
            if (cachefrom_module != null) {
                realmObjectCopy.realmSet$from_module(cachefrom_module);
            } else {
                ColumnInfo from_module = realm.getSchema().getColumnInfo(com.zenrera.soda.data.model.modulelinks.ModuleLinkFromModule.class);
                realmObjectCopy.realmSet$from_module(com_zenrera_soda_data_model_modulelinks_ModuleLinkFromModuleRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_modulelinks_ModuleLinkFromModuleRealmProxy.ModuleLinkFromModuleColumnInfo) from_module, fromModuleObj, update, cache, flags));
            }
        }

        // Same null, cached or recursive-copy decision for to_module.
        com.zenrera.soda.data.model.modulelinks.ModuleLinkToModule toModuleObj = realmObjectSource.realmGet$to_module();
        if (toModuleObj == null) {
            realmObjectCopy.realmSet$to_module(null);
        } else {
            com.zenrera.soda.data.model.modulelinks.ModuleLinkToModule cacheto_module = (com.zenrera.soda.data.model.modulelinks.ModuleLinkToModule) cache.get(toModuleObj);
            if (cacheto_module != null) {
                realmObjectCopy.realmSet$to_module(cacheto_module);
            } else {
                ColumnInfo to_module = realm.getSchema().getColumnInfo(com.zenrera.soda.data.model.modulelinks.ModuleLinkToModule.class);
                realmObjectCopy.realmSet$to_module(com_zenrera_soda_data_model_modulelinks_ModuleLinkToModuleRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_modulelinks_ModuleLinkToModuleRealmProxy.ModuleLinkToModuleColumnInfo) to_module, toModuleObj, update, cache, flags));
            }
        }

        // Same null, cached or recursive-copy decision for button.
        com.zenrera.soda.data.model.modulelinks.ModuleLinkButton buttonObj = realmObjectSource.realmGet$button();
        if (buttonObj == null) {
            realmObjectCopy.realmSet$button(null);
        } else {
            com.zenrera.soda.data.model.modulelinks.ModuleLinkButton cachebutton = (com.zenrera.soda.data.model.modulelinks.ModuleLinkButton) cache.get(buttonObj);
            if (cachebutton != null) {
                realmObjectCopy.realmSet$button(cachebutton);
            } else {
                ColumnInfo button = realm.getSchema().getColumnInfo(com.zenrera.soda.data.model.modulelinks.ModuleLinkButton.class);
                realmObjectCopy.realmSet$button(com_zenrera_soda_data_model_modulelinks_ModuleLinkButtonRealmProxy.copyOrUpdate(realm, (com_zenrera_soda_data_model_modulelinks_ModuleLinkButtonRealmProxy.ModuleLinkButtonColumnInfo) button, buttonObj, update, cache, flags));
            }
        }

        return realmObjectCopy;
    }

    /**
     * Inserts one object without building proxies. A managed object already in this Realm file is
     * not written and its existing row index is returned. Otherwise a new row is created and
     * recorded in the cache before its links are written, so a link that leads back to this object
     * resolves to this row index.
     */
    public static long insert(Realm realm, com.zenrera.soda.data.model.modulelinks.ModuleLink object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(com.zenrera.soda.data.model.modulelinks.ModuleLink.class);
        long tableNativePtr = table.getNativePtr();
        ModuleLinkColumnInfo columnInfo = (ModuleLinkColumnInfo) realm.getSchema().getColumnInfo(com.zenrera.soda.data.model.modulelinks.ModuleLink.class);
        long rowIndex = OsObject.createRow(table);
        cache.put(object, rowIndex);
        // Writes straight through the native table pointer; the final false marks this as an
        // ordinary write, not a default.
        Table.nativeSetBoolean(tableNativePtr, columnInfo.activeIndex, rowIndex, ((com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxyInterface) object).realmGet$active(), false);

        // A null link is simply left unset on the new row; a non-null target is looked up in the
        // cache first so an object shared by several rows is inserted only once.
        com.zenrera.soda.data.model.modulelinks.ModuleLinkFromModule from_moduleObj = ((com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxyInterface) object).realmGet$from_module();
        if (from_moduleObj != null) {
            Long cachefrom_module = cache.get(from_moduleObj);
            if (cachefrom_module == null) {
                cachefrom_module = com_zenrera_soda_data_model_modulelinks_ModuleLinkFromModuleRealmProxy.insert(realm, from_moduleObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.from_moduleIndex, rowIndex, cachefrom_module, false);
        }

        // Same cache-or-insert step for the to_module link.
        com.zenrera.soda.data.model.modulelinks.ModuleLinkToModule to_moduleObj = ((com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxyInterface) object).realmGet$to_module();
        if (to_moduleObj != null) {
            Long cacheto_module = cache.get(to_moduleObj);
            if (cacheto_module == null) {
                cacheto_module = com_zenrera_soda_data_model_modulelinks_ModuleLinkToModuleRealmProxy.insert(realm, to_moduleObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.to_moduleIndex, rowIndex, cacheto_module, false);
        }

        // Same cache-or-insert step for the button link.
        com.zenrera.soda.data.model.modulelinks.ModuleLinkButton buttonObj = ((com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxyInterface) object).realmGet$button();
        if (buttonObj != null) {
            Long cachebutton = cache.get(buttonObj);
            if (cachebutton == null) {
                cachebutton = com_zenrera_soda_data_model_modulelinks_ModuleLinkButtonRealmProxy.insert(realm, buttonObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.buttonIndex, rowIndex, cachebutton, false);
        }

        return rowIndex;
    }

    /**
     * Bulk form of insert: the table pointer and column info are fetched once for the whole batch.
     * Objects already in the cache are skipped, so a duplicate in the iterator is written once,
     * and managed objects from this file just record their existing row index.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(com.zenrera.soda.data.model.modulelinks.ModuleLink.class);
        long tableNativePtr = table.getNativePtr();
        ModuleLinkColumnInfo columnInfo = (ModuleLinkColumnInfo) realm.getSchema().getColumnInfo(com.zenrera.soda.data.model.modulelinks.ModuleLink.class);
        com.zenrera.soda.data.model.modulelinks.ModuleLink object = null;
        while (objects.hasNext()) {
            object = (com.zenrera.soda.data.model.modulelinks.ModuleLink) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                } else {
                    // Each new row is cached before its links are resolved, as in the
                    // single-object insert.
                    long rowIndex = OsObject.createRow(table);
                    cache.put(object, rowIndex);
                    Table.nativeSetBoolean(tableNativePtr, columnInfo.activeIndex, rowIndex, ((com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxyInterface) object).realmGet$active(), false);

                    com.zenrera.soda.data.model.modulelinks.ModuleLinkFromModule from_moduleObj = ((com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxyInterface) object).realmGet$from_module();
                    if (from_moduleObj != null) {
                        Long cachefrom_module = cache.get(from_moduleObj);
                        if (cachefrom_module == null) {
                            cachefrom_module = com_zenrera_soda_data_model_modulelinks_ModuleLinkFromModuleRealmProxy.insert(realm, from_moduleObj, cache);
                        }
                        // This path writes links through the Table wrapper, while the
                        // single-object insert uses the static native call with the same
                        // arguments.
                        table.setLink(columnInfo.from_moduleIndex, rowIndex, cachefrom_module, false);
                    }

                    com.zenrera.soda.data.model.modulelinks.ModuleLinkToModule to_moduleObj = ((com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxyInterface) object).realmGet$to_module();
                    if (to_moduleObj != null) {
                        Long cacheto_module = cache.get(to_moduleObj);
                        if (cacheto_module == null) {
                            cacheto_module = com_zenrera_soda_data_model_modulelinks_ModuleLinkToModuleRealmProxy.insert(realm, to_moduleObj, cache);
                        }
                        table.setLink(columnInfo.to_moduleIndex, rowIndex, cacheto_module, false);
                    }

                    com.zenrera.soda.data.model.modulelinks.ModuleLinkButton buttonObj = ((com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxyInterface) object).realmGet$button();
                    if (buttonObj != null) {
                        Long cachebutton = cache.get(buttonObj);
                        if (cachebutton == null) {
                            cachebutton = com_zenrera_soda_data_model_modulelinks_ModuleLinkButtonRealmProxy.insert(realm, buttonObj, cache);
                        }
                        table.setLink(columnInfo.buttonIndex, rowIndex, cachebutton, false);
                    }
                }
            }
        }
    }

    /**
     * Same as insert except that linked objects go through their proxies' insertOrUpdate and a
     * null link is explicitly cleared. Because the schema declares no primary key, an unmanaged
     * object always gets a new row here rather than updating an existing one.
     */
    public static long insertOrUpdate(Realm realm, com.zenrera.soda.data.model.modulelinks.ModuleLink object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(com.zenrera.soda.data.model.modulelinks.ModuleLink.class);
        long tableNativePtr = table.getNativePtr();
        ModuleLinkColumnInfo columnInfo = (ModuleLinkColumnInfo) realm.getSchema().getColumnInfo(com.zenrera.soda.data.model.modulelinks.ModuleLink.class);
        long rowIndex = OsObject.createRow(table);
        cache.put(object, rowIndex);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.activeIndex, rowIndex, ((com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxyInterface) object).realmGet$active(), false);

        // When the link is null the column is nullified explicitly instead of being left
        // untouched.
        com.zenrera.soda.data.model.modulelinks.ModuleLinkFromModule from_moduleObj = ((com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxyInterface) object).realmGet$from_module();
        if (from_moduleObj != null) {
            Long cachefrom_module = cache.get(from_moduleObj);
            if (cachefrom_module == null) {
                cachefrom_module = com_zenrera_soda_data_model_modulelinks_ModuleLinkFromModuleRealmProxy.insertOrUpdate(realm, from_moduleObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.from_moduleIndex, rowIndex, cachefrom_module, false);
        } else {
            Table.nativeNullifyLink(tableNativePtr, columnInfo.from_moduleIndex, rowIndex);
        }

        // Same link-or-nullify step for to_module.
        com.zenrera.soda.data.model.modulelinks.ModuleLinkToModule to_moduleObj = ((com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxyInterface) object).realmGet$to_module();
        if (to_moduleObj != null) {
            Long cacheto_module = cache.get(to_moduleObj);
            if (cacheto_module == null) {
                cacheto_module = com_zenrera_soda_data_model_modulelinks_ModuleLinkToModuleRealmProxy.insertOrUpdate(realm, to_moduleObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.to_moduleIndex, rowIndex, cacheto_module, false);
        } else {
            Table.nativeNullifyLink(tableNativePtr, columnInfo.to_moduleIndex, rowIndex);
        }

        // Same link-or-nullify step for button.
        com.zenrera.soda.data.model.modulelinks.ModuleLinkButton buttonObj = ((com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxyInterface) object).realmGet$button();
        if (buttonObj != null) {
            Long cachebutton = cache.get(buttonObj);
            if (cachebutton == null) {
                cachebutton = com_zenrera_soda_data_model_modulelinks_ModuleLinkButtonRealmProxy.insertOrUpdate(realm, buttonObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.buttonIndex, rowIndex, cachebutton, false);
        } else {
            Table.nativeNullifyLink(tableNativePtr, columnInfo.buttonIndex, rowIndex);
        }

        return rowIndex;
    }

    /**
     * Bulk form of insertOrUpdate: each object not yet in the cache is either mapped to its
     * existing row, if managed in this file, or written to a new row with links set or cleared.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(com.zenrera.soda.data.model.modulelinks.ModuleLink.class);
        long tableNativePtr = table.getNativePtr();
        ModuleLinkColumnInfo columnInfo = (ModuleLinkColumnInfo) realm.getSchema().getColumnInfo(com.zenrera.soda.data.model.modulelinks.ModuleLink.class);
        com.zenrera.soda.data.model.modulelinks.ModuleLink object = null;
        while (objects.hasNext()) {
            object = (com.zenrera.soda.data.model.modulelinks.ModuleLink) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                } else {
                    // A new row is always created for an unmanaged object, since there is no
                    // primary key to match on.
                    long rowIndex = OsObject.createRow(table);
                    cache.put(object, rowIndex);
                    Table.nativeSetBoolean(tableNativePtr, columnInfo.activeIndex, rowIndex, ((com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxyInterface) object).realmGet$active(), false);

                    com.zenrera.soda.data.model.modulelinks.ModuleLinkFromModule from_moduleObj = ((com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxyInterface) object).realmGet$from_module();
                    if (from_moduleObj != null) {
                        Long cachefrom_module = cache.get(from_moduleObj);
                        if (cachefrom_module == null) {
                            cachefrom_module = com_zenrera_soda_data_model_modulelinks_ModuleLinkFromModuleRealmProxy.insertOrUpdate(realm, from_moduleObj, cache);
                        }
                        Table.nativeSetLink(tableNativePtr, columnInfo.from_moduleIndex, rowIndex, cachefrom_module, false);
                    } else {
                        Table.nativeNullifyLink(tableNativePtr, columnInfo.from_moduleIndex, rowIndex);
                    }

                    com.zenrera.soda.data.model.modulelinks.ModuleLinkToModule to_moduleObj = ((com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxyInterface) object).realmGet$to_module();
                    if (to_moduleObj != null) {
                        Long cacheto_module = cache.get(to_moduleObj);
                        if (cacheto_module == null) {
                            cacheto_module = com_zenrera_soda_data_model_modulelinks_ModuleLinkToModuleRealmProxy.insertOrUpdate(realm, to_moduleObj, cache);
                        }
                        Table.nativeSetLink(tableNativePtr, columnInfo.to_moduleIndex, rowIndex, cacheto_module, false);
                    } else {
                        Table.nativeNullifyLink(tableNativePtr, columnInfo.to_moduleIndex, rowIndex);
                    }

                    com.zenrera.soda.data.model.modulelinks.ModuleLinkButton buttonObj = ((com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxyInterface) object).realmGet$button();
                    if (buttonObj != null) {
                        Long cachebutton = cache.get(buttonObj);
                        if (cachebutton == null) {
                            cachebutton = com_zenrera_soda_data_model_modulelinks_ModuleLinkButtonRealmProxy.insertOrUpdate(realm, buttonObj, cache);
                        }
                        Table.nativeSetLink(tableNativePtr, columnInfo.buttonIndex, rowIndex, cachebutton, false);
                    } else {
                        Table.nativeNullifyLink(tableNativePtr, columnInfo.buttonIndex, rowIndex);
                    }
                }
            }
        }
    }

    /**
     * Builds an unmanaged copy whose links are followed at most maxDepth levels. With maxDepth 1,
     * the root at depth 0 gets its active value and copies of its three linked objects at depth 1,
     * and the links of those objects, at depth 2, come back null. The cache maps each source
     * object to its copy and the shallowest depth it was seen at.
     */
    public static com.zenrera.soda.data.model.modulelinks.ModuleLink createDetachedCopy(com.zenrera.soda.data.model.modulelinks.ModuleLink realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        com.zenrera.soda.data.model.modulelinks.ModuleLink unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new com.zenrera.soda.data.model.modulelinks.ModuleLink();
            // A new copy is cached before its fields are filled, so a cycle back to this object
            // returns the same copy instead of recursing forever.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (com.zenrera.soda.data.model.modulelinks.ModuleLink) cachedObject.object;
            }
            // A copy first filled from depth 3 and now reached from depth 1 keeps the same
            // instance but is refilled with the lower depth, so its links reach further below.
            unmanagedObject = (com.zenrera.soda.data.model.modulelinks.ModuleLink) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxyInterface unmanagedCopy = (com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxyInterface) unmanagedObject;
        com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxyInterface realmSource = (com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxyInterface) realmObject;
        // Linked objects are copied one level deeper, which moves them toward the maxDepth cutoff.
        int nextDepth = currentDepth + 1;

        // Deep copy of active
        unmanagedCopy.realmSet$active(realmSource.realmGet$active());

        // Deep copy of from_module
        unmanagedCopy.realmSet$from_module(com_zenrera_soda_data_model_modulelinks_ModuleLinkFromModuleRealmProxy.createDetachedCopy(realmSource.realmGet$from_module(), nextDepth, maxDepth, cache));

        // Deep copy of to_module
        unmanagedCopy.realmSet$to_module(com_zenrera_soda_data_model_modulelinks_ModuleLinkToModuleRealmProxy.createDetachedCopy(realmSource.realmGet$to_module(), nextDepth, maxDepth, cache));

        // Deep copy of button
        unmanagedCopy.realmSet$button(com_zenrera_soda_data_model_modulelinks_ModuleLinkButtonRealmProxy.createDetachedCopy(realmSource.realmGet$button(), nextDepth, maxDepth, cache));

        return unmanagedObject;
    }

    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("ModuleLink = proxy[");
        stringBuilder.append("{active:");
        stringBuilder.append(realmGet$active());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{from_module:");
        stringBuilder.append(realmGet$from_module() != null ? "ModuleLinkFromModule" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{to_module:");
        stringBuilder.append(realmGet$to_module() != null ? "ModuleLinkToModule" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{button:");
        stringBuilder.append(realmGet$button() != null ? "ModuleLinkButton" : "null");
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
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxy aModuleLink = (com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aModuleLink.proxyState.getRealm$realm().getPath();
        // Paths are compared null-safely: two null paths match, and a null against a non-null path
        // does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aModuleLink.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.getRow$realm().getIndex() != aModuleLink.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
