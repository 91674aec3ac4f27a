package com.zenrera.soda.views;

import com.zenrera.soda.data.model.menu.MenuItem;

/**
 * Callbacks the activity hosting GridFragment implements, so taps on the grid tiles open the same
 * screens as the navigation drawer does.
 */
public interface OnGridFragmentEventListener {

    /**
     * A tile for a module (or a menu group) was tapped.
     */
    void onMenuItemSelected(MenuItem menuItem);

    /**
     * The Settings tile, added when the menu has no settings item, was tapped.
     */
    void onSettingsSelected();

    /**
     * A tile for a system shortcut (settings, notification history, manage downloads, ...) was
     * tapped.
     */
    void onSystemShortcutSelected(MenuItem menuItem);
}
