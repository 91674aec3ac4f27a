package com.zenrera.soda.views.grid;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zenrera.soda.data.model.menu.MenuItem;

/**
 * Displays an item in the grid.
 */
public class WebWidgetItem extends WebView {

    private MenuItem mMenuItem;

    public WebWidgetItem(Context context) {
        super(context);

        // Allow zooming of content if it needs to be
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(false);

        // Show the scroll bars overlaid at the view edges
        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        setScrollbarFadingEnabled(true);

        // Automatically load images included in the website.
        getSettings().setLoadsImagesAutomatically(true);

        // Enable JavaScript in the web view
        getSettings().setJavaScriptEnabled(true);

        // Enable DomStorage
        getSettings().setDomStorageEnabled(true);

        // Mixed content mode exists only from API 21, so older versions keep the WebView default.
        if (Build.VERSION.SDK_INT >= 21) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // A fully transparent background lets the grid behind show through.
        setBackgroundColor(0x00000000);
    }

    /**
     * The menu item is not set in the constructor and stays null until this is called.
     */
    public void setMenuItem(MenuItem menuItem) {
        mMenuItem = menuItem;
    }

    public MenuItem getMenuItem() {
        return mMenuItem;
    }
}
