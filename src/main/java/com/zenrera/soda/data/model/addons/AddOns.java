package com.zenrera.soda.data.model.addons;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * The entity's add-ons: the raw "items" JSON and, parsed out of it, the meeting request forms.
 */
public class AddOns extends RealmObject {
    public String items;
    /**
     * Derived from items, so both must be replaced together to stay consistent.
     */
    public RealmList<Form> forms;

    /**
     * The first form of the given add-on type, or null.
     */
    public Form getForm(String type) {
        if (forms != null) {
            for (Form form : forms) {
                // Forms without a type are skipped, and a null type argument matches none.
                if (form.realmGet$type() != null && form.realmGet$type().equals(type)) {
                    return form;
                }
            }
        }
        return null;
    }

    /**
     * Must run inside a write transaction; the forms go first, backwards.
     */
    public void cascadeDeleteFromRealm() {
        if (forms != null) {
            for (int i = forms.size() - 1; i >= 0; i--) {
                // Goes backwards because each deletion drops the form from this list and shifts
                // the later ones.
                forms.get(i).cascadeDeleteFromRealm();
            }
        }
        deleteFromRealm();
    }

    public String realmGet$items() {
        return items;
    }

    public void realmSet$items(String items) {
        this.items = items;
    }

    public RealmList<Form> realmGet$forms() {
        return forms;
    }

    public void realmSet$forms(RealmList<Form> forms) {
        this.forms = forms;
    }
}
