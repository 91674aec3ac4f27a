/*
 * Value holder for one navigation row, set once in the constructor: a view type, a title, an
 * optional backing MenuItem and a settings-row flag, which NavigationMenuAdapter reads to choose a
 * layout and bind the row.
 */
package com.zenrera.soda.views.nav;

import com.zenrera.soda.data.model.menu.MenuItem;

public class NavigationMenuItem {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    private int mType;
    private String mTitle;
    private MenuItem mMenuItem;
    private boolean mSettingsItem;

    public NavigationMenuItem(int type, String title, MenuItem menuItem, boolean settingsItem) {
        mType = type;
        mTitle = title;
        mMenuItem = menuItem;
        mSettingsItem = settingsItem;
    }

    public int getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public MenuItem getMenuItem() {
        return mMenuItem;
    }

    public boolean isSettingsItem() {
        return mSettingsItem;
    }
}
