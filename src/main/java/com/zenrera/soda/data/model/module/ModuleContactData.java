package com.zenrera.soda.data.model.module;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.com_zenrera_soda_data_model_module_ModuleContactDataRealmProxyInterface;

public class ModuleContactData extends RealmObject implements com_zenrera_soda_data_model_module_ModuleContactDataRealmProxyInterface
{
   public RealmList<ModuleContactDataItem> contacts_contacts;

   public String contacts_moduleid;

   /**
    * Must run inside a Realm write transaction. Deletes the items backwards before this object, so
    * the shrinking list keeps its indexes valid.
    */
   public void cascadeDeleteFromRealm() {
      for (int i = contacts_contacts.size() - 1; i >= 0; --i) {
        contacts_contacts.get(i).cascadeDeleteFromRealm();
      }
      this.deleteFromRealm();
   }

   @Override
   public RealmList<ModuleContactDataItem> realmGet$contacts_contacts() {
      return contacts_contacts;
   }

   @Override
   public String realmGet$contacts_moduleid() {
      return contacts_moduleid;
   }

   @Override
   public void realmSet$contacts_contacts(RealmList<ModuleContactDataItem> contacts_contacts) {
      this.contacts_contacts = contacts_contacts;
   }

   @Override
   public void realmSet$contacts_moduleid(String contacts_moduleid) {
      this.contacts_moduleid = contacts_moduleid;
   }
}
