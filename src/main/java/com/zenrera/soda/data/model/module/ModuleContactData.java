/*
 * Holds a Realm list of contact items together with a module id string. Deleting it first cascades
 * through each item, from the last one down, and then removes this object.
 */
package com.zenrera.soda.data.model.module;

import io.realm.RealmList;
import io.realm.RealmObject;

public class ModuleContactData extends RealmObject
{
   public RealmList<ModuleContactDataItem> contacts_contacts;

   public String contacts_moduleid;

   public void cascadeDeleteFromRealm() {
      for (int i = contacts_contacts.size() - 1; i >= 0; --i) {
        contacts_contacts.get(i).cascadeDeleteFromRealm();
      }
      this.deleteFromRealm();
   }

   public RealmList<ModuleContactDataItem> realmGet$contacts_contacts() {
      return contacts_contacts;
   }

   public String realmGet$contacts_moduleid() {
      return contacts_moduleid;
   }
}
