/*
 * Stores one module as a Realm object, with its fields, records, settings, groups and info, read
 * from JSON under the Gson names shown. The raw type strings are kept as received and only become
 * enums when read, falling back to UNDEFINED for empty or unmatched values. cascadeDeleteFromRealm
 * removes the children before the module itself. deepCopyAllButRecords overwrites this module from
 * a newer one in a single transaction while leaving its records in place, and clears the dirty
 * flag at the end.
 */
package com.zenrera.soda.data.model.module;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.com_zenrera_soda_data_model_module_ModuleRealmProxyInterface;

public class Module extends RealmObject implements com_zenrera_soda_data_model_module_ModuleRealmProxyInterface
{
   public String id;
   /**
    * Raw JSON "type" value, turned into a Type only by getType, where "0" stands for PARENT.
    */
   @SerializedName("type")  public String typeRaw;
   public int type_fields_version;
   public String name;
   public int rank;
   public boolean is_parent;
   public boolean module_compatible;
   public String footer_module_id;
   public String password_reset;
   @SerializedName("access_type") public String accessTypeRaw;
   @SerializedName("sub_type")    public String subTypeRaw;
   public String message;
   @SerializedName("access_module_id") public String access_module_id;

   /**
    * Second type name that getType tries when typeRaw matches no Type constant.
    */
   public String default_app_handling;

   public RealmList<ModuleField> fields;
   public RealmList<ModuleRecord> records;
   public RealmList<ModuleSetting> settings;
   public RealmList<ModuleGroup> groups;

   public ModuleInfo info;

   /**
    * Set back to false at the end of deepCopyAllButRecords, inside the same transaction as the
    * copy.
    */
   public boolean dirty;

   /**
    * Empty typeRaw gives UNDEFINED and "0" gives PARENT. Any other value is upper-cased and
    * matched by name, so "rss" gives RSS. If that fails, default_app_handling is tried the same
    * way: typeRaw "custom" with default_app_handling "html" gives HTML, and UNDEFINED is returned
    * when both fail or the fallback is null.
    */
   public Type getType()
   {
      if (TextUtils.isEmpty(typeRaw)) {
         return Type.UNDEFINED;
      } else if (TextUtils.equals(typeRaw, "0")) {
         return Type.PARENT;
      } else {
         try {
            return Type.valueOf(typeRaw.toUpperCase());
         } catch (Exception e) {
            // unknown type: fall back to the default app handling, if any
            if (default_app_handling != null) {
               try {
                  return Type.valueOf(default_app_handling.toUpperCase());
               } catch (Exception e2) {
                  return Type.UNDEFINED;
               }
            } else {
               return Type.UNDEFINED;
            }
         }
      }
   }

   /**
    * Upper-cases accessTypeRaw and matches it to a constant, so "app_access" gives APP_ACCESS.
    * Empty or unmatched values give UNDEFINED, not UNKNOWN.
    */
   public AccessType getAccessType()
   {
      if(TextUtils.isEmpty(accessTypeRaw)) {
         return AccessType.UNDEFINED;
      } else {
         try {
            return AccessType.valueOf(accessTypeRaw.toUpperCase());
         } catch (Exception e) {
            return AccessType.UNDEFINED;
         }
      }
   }

   /**
    * Maps subTypeRaw the same way, e.g. "enhanced_form_sign_up" gives ENHANCED_FORM_SIGN_UP, and
    * falls back to UNDEFINED.
    */
   public SubType getSubType() {
      if(TextUtils.isEmpty(subTypeRaw)) {
         return SubType.UNDEFINED;
      } else {
         try {
            return SubType.valueOf(subTypeRaw.toUpperCase());
         } catch (Exception e) {
            return SubType.UNDEFINED;
         }
      }
   }

   /**
    * Linear scan returning the first record whose _id equals recordId, or null when none matches,
    * including when records is empty.
    */
   public ModuleRecord getRecordWithId(String recordId)
   {
      for(ModuleRecord record : records){
         if(record._id.equals(recordId)){
            return record;
         }
      }
      return null;
   }

   /**
    * Linear scan returning the first setting whose key equals the given key, or null if none does.
    */
   public ModuleSetting getSettingWithKey(String key) {
      for (ModuleSetting setting : settings) {
         if (setting.key.equals(key)) {
            return setting;
         }
      }
      return null;
   }

   /**
    * Deletes every child in fields, records, settings and groups, plus info, through their own
    * cascade deletes, then removes the module. Realm deletes need a write transaction to be open.
    */
   public void cascadeDeleteFromRealm() {
      // Walks each list from its last index down, so the remaining indices stay valid as deleted
      // children leave the list.
      for (int i = fields.size() - 1; i >= 0; --i) {
         fields.get(i).cascadeDeleteFromRealm();
      }
      for (int i = records.size() - 1; i >= 0; --i) {
        records.get(i).cascadeDeleteFromRealm();
      }
      for (int i = settings.size() - 1; i >= 0; --i) {
        settings.get(i).cascadeDeleteFromRealm();
      }
      for (int i = groups.size() - 1; i >= 0; --i) {
        groups.get(i).cascadeDeleteFromRealm();
      }
      if (info != null) {
        info.cascadeDeleteFromRealm();
      }
      // Removed last because the child lists above are reached through this object.
      this.deleteFromRealm();
   }

   /**
    * Overwrites this module's plain values, fields, settings, groups and info with those of
    * newModule inside one transaction on realm; records are kept as they are. Old children are
    * cascade-deleted, and the new ones are linked as copies made with copyToRealm.
    */
   public void deepCopyAllButRecords(Realm realm, final Module newModule) {
      // Held in a final local so the anonymous transaction can reach this instance.
      final Module oldModule = this;
      realm.executeTransaction(new Realm.Transaction() {
         @Override
         public void execute(Realm realm) {
            // id is overwritten as well, so the module takes on newModule's identity.
            oldModule.id = newModule.id;
            oldModule.typeRaw = newModule.typeRaw;
            oldModule.type_fields_version = newModule.type_fields_version;
            oldModule.name = newModule.name;
            oldModule.rank = newModule.rank;
            oldModule.is_parent = newModule.is_parent;
            oldModule.module_compatible = newModule.module_compatible;
            oldModule.footer_module_id = newModule.footer_module_id;
            oldModule.password_reset = newModule.password_reset;
            oldModule.accessTypeRaw = newModule.accessTypeRaw;
            oldModule.subTypeRaw = newModule.subTypeRaw;
            oldModule.message = newModule.message;
            oldModule.access_module_id = newModule.access_module_id;
            oldModule.default_app_handling = newModule.default_app_handling;

            for (int i = oldModule.fields.size() - 1; i >= 0; --i) {
               ModuleField field = oldModule.fields.get(i);
               // Null entries in the old list are skipped rather than deleted.
               if (field != null) {
                  field.cascadeDeleteFromRealm();
               }
            }
            for (ModuleField field : newModule.fields) {
               // Each field is copied into the Realm before it is added, so the list holds stored
               // copies rather than newModule's own objects.
               oldModule.fields.add(realm.copyToRealm(field));
            }
            for (int i = oldModule.settings.size() - 1; i >= 0; --i) {
               ModuleSetting setting = oldModule.settings.get(i);
               if (setting != null) {
                  setting.cascadeDeleteFromRealm();
               }
            }
            // When newModule has no settings list, the old list reference is set to null instead
            // of being refilled.
            if (newModule.settings != null) {
               for (ModuleSetting setting : newModule.settings) {
                  oldModule.settings.add(realm.copyToRealm(setting));
               }
            } else {
               oldModule.settings = null;
            }
            for (int i = oldModule.groups.size() - 1; i >= 0; --i) {
               ModuleGroup group = oldModule.groups.get(i);
               if (group != null) {
                  group.cascadeDeleteFromRealm();
               }
            }
            // Groups follow the same rule as settings: a null list on newModule nulls the
            // reference.
            if (newModule.groups != null) {
               for (ModuleGroup group : newModule.groups) {
                  oldModule.groups.add(realm.copyToRealm(group));
               }
            } else {
               oldModule.groups = null;
            }
            if (oldModule.info != null) {
               // Only the info object itself is deleted here, with a plain delete rather than a
               // cascade, before the new info is copied in.
               oldModule.info.deleteFromRealm();
            }
            if (newModule.info != null) {
               oldModule.info = realm.copyToRealm(newModule.info);
            }

            oldModule.dirty = false;
         }
      });
   }


   /**
    * Constant names that getType matches against upper-cased typeRaw or default_app_handling.
    * UNDEFINED is the fallback, and PARENT is also reached through the raw value "0".
    */
   public enum Type {
      UNDEFINED,
      PARENT,
      HTML,
      URL,
      FORM,
      PLAINLIST,
      CONTACTLIST,
      SCHEDULELIST,
      PDFLIST,
      WEATHER,
      WEATHERCANADA,
      RSS,
      WPEVENTS,
      FOOTER,
      ENHANCED_FORM,
      ENHANCED_ACCESS,
      YOUTUBE_CHANNEL,
      LOCATIONS,
      MAP_OVERLAY,
      APP_LINK,
      WEB_WIDGET,
      DASHBOARD,
      MEMBERSHIP,
      SCHEDULELIST_SYNC,
      EXTERNAL_DATA_SOURCE,
      ASSESSMENT,
      EXPERIENCE,
      CAMPAIGNS,
      CAMPAIGN_ACTIONS,
      VOTING,
      APP_ACCESS,
      INPUT_FORM,
      OUTPUT_LIST
   }

   /**
    * getAccessType's fallback is UNDEFINED. UNKNOWN is returned only when the raw value itself
    * upper-cases to "UNKNOWN".
    */
   public enum AccessType {
      UNDEFINED,
      UNKNOWN,
      APP_ACCESS,
      ENHANCED_ACCESS
   }

   public enum SubType {
      UNDEFINED,
      ENHANCED_FORM_SIGN_UP,
      ENHANCED_FORM_PROFILE_DEFAULT
   }

   /**
    * The proxy-interface accessors below read and write the public fields directly, with no
    * conversion.
    */
   @Override
   public String realmGet$id() {
      return id;
   }

   @Override
   public String realmGet$footer_module_id() {
      return footer_module_id;
   }

   @Override
   public int realmGet$rank() {
      return rank;
   }

   @Override
   public String realmGet$message() {
      return message;
   }

   @Override
   public RealmList<ModuleField> realmGet$fields() {
      return fields;
   }

   @Override
   public String realmGet$typeRaw() {
      return typeRaw;
   }

   @Override
   public String realmGet$subTypeRaw() {
      return subTypeRaw;
   }

   @Override
   public String realmGet$name() {
      return name;
   }

   @Override
   public ModuleInfo realmGet$info() {
      return info;
   }

   @Override
   public boolean realmGet$module_compatible() {
      return module_compatible;
   }

   @Override
   public RealmList<ModuleGroup> realmGet$groups() {
      return groups;
   }

   @Override
   public String realmGet$default_app_handling() {
      return default_app_handling;
   }

   @Override
   public RealmList<ModuleRecord> realmGet$records() {
      return records;
   }

   @Override
   public String realmGet$access_module_id() {
      return access_module_id;
   }

   @Override
   public String realmGet$password_reset() {
      return password_reset;
   }

   @Override
   public boolean realmGet$dirty() {
      return dirty;
   }

   @Override
   public boolean realmGet$is_parent() {
      return is_parent;
   }

   @Override
   public String realmGet$accessTypeRaw() {
      return accessTypeRaw;
   }

   @Override
   public int realmGet$type_fields_version() {
      return type_fields_version;
   }

   @Override
   public RealmList<ModuleSetting> realmGet$settings() {
      return settings;
   }

   @Override
   public void realmSet$id(String id) {
      this.id = id;
   }

   @Override
   public void realmSet$footer_module_id(String footer_module_id) {
      this.footer_module_id = footer_module_id;
   }

   @Override
   public void realmSet$rank(int rank) {
      this.rank = rank;
   }

   @Override
   public void realmSet$message(String message) {
      this.message = message;
   }

   @Override
   public void realmSet$fields(RealmList<ModuleField> fields) {
      this.fields = fields;
   }

   @Override
   public void realmSet$typeRaw(String typeRaw) {
      this.typeRaw = typeRaw;
   }

   @Override
   public void realmSet$subTypeRaw(String subTypeRaw) {
      this.subTypeRaw = subTypeRaw;
   }

   @Override
   public void realmSet$name(String name) {
      this.name = name;
   }

   @Override
   public void realmSet$info(ModuleInfo info) {
      this.info = info;
   }

   @Override
   public void realmSet$module_compatible(boolean module_compatible) {
      this.module_compatible = module_compatible;
   }

   @Override
   public void realmSet$groups(RealmList<ModuleGroup> groups) {
      this.groups = groups;
   }

   @Override
   public void realmSet$default_app_handling(String default_app_handling) {
      this.default_app_handling = default_app_handling;
   }

   @Override
   public void realmSet$records(RealmList<ModuleRecord> records) {
      this.records = records;
   }

   @Override
   public void realmSet$access_module_id(String access_module_id) {
      this.access_module_id = access_module_id;
   }

   @Override
   public void realmSet$password_reset(String password_reset) {
      this.password_reset = password_reset;
   }

   @Override
   public void realmSet$dirty(boolean dirty) {
      this.dirty = dirty;
   }

   @Override
   public void realmSet$is_parent(boolean is_parent) {
      this.is_parent = is_parent;
   }

   @Override
   public void realmSet$accessTypeRaw(String accessTypeRaw) {
      this.accessTypeRaw = accessTypeRaw;
   }

   @Override
   public void realmSet$type_fields_version(int type_fields_version) {
      this.type_fields_version = type_fields_version;
   }

   @Override
   public void realmSet$settings(RealmList<ModuleSetting> settings) {
      this.settings = settings;
   }
}
