package com.zenrera.soda.data.model.module;

import io.realm.RealmObject;

/**
 * A module's information page: title, HTML content and the label of its button.
 */
public class ModuleInfo extends RealmObject {
    public String title;
    /**
     * Markup as received. Render it as HTML, not as plain text.
     */
    public String content_html;
    public String button_label;

    /**
     * Owns no child objects, so deleting itself is the whole cascade.
     */
    public void cascadeDeleteFromRealm() {
        deleteFromRealm();
    }

    public String realmGet$title() {
        return title;
    }

    public String realmGet$content_html() {
        return content_html;
    }

    public String realmGet$button_label() {
        return button_label;
    }
}
