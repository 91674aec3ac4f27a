package com.zenrera.soda.data.model.modulelinks;

import android.text.TextUtils;

import io.realm.RealmObject;

/**
 * How a module link is shown: its label, where it goes (group and rank, or before a field key),
 * its style, and whether links sharing a name are combined into one menu.
 */
public class ModuleLinkButton extends RealmObject {
    public enum Style {
        BUTTON,
        LINK
    }

    public String name;
    public int group;
    /**
     * The rank within group that the link comes after. before_key instead places it before a
     * field.
     */
    public int after_rank;
    public String before_key;
    /**
     * Raw text of the style. Read it through getStyle, which falls back to BUTTON.
     */
    public String styleRaw;
    public boolean combine;
    public String combine_menu_label;

    /**
     * Empty or unknown styles, in any letter case, show as a button.
     */
    public Style getStyle() {
        if (TextUtils.isEmpty(styleRaw)) {
            return Style.BUTTON;
        }
        try {
            // Names match in any letter case, so "link" gives LINK.
            return Style.valueOf(styleRaw.toUpperCase());
        } catch (Exception e) {
            return Style.BUTTON;
        }
    }

    public String realmGet$name() {
        return name;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }

    public int realmGet$group() {
        return group;
    }

    public void realmSet$group(int group) {
        this.group = group;
    }

    public int realmGet$after_rank() {
        return after_rank;
    }

    public void realmSet$after_rank(int after_rank) {
        this.after_rank = after_rank;
    }

    public String realmGet$before_key() {
        return before_key;
    }

    public void realmSet$before_key(String before_key) {
        this.before_key = before_key;
    }

    public String realmGet$styleRaw() {
        return styleRaw;
    }

    public void realmSet$styleRaw(String styleRaw) {
        this.styleRaw = styleRaw;
    }

    public boolean realmGet$combine() {
        return combine;
    }

    public void realmSet$combine(boolean combine) {
        this.combine = combine;
    }

    public String realmGet$combine_menu_label() {
        return combine_menu_label;
    }

    public void realmSet$combine_menu_label(String combine_menu_label) {
        this.combine_menu_label = combine_menu_label;
    }
}
