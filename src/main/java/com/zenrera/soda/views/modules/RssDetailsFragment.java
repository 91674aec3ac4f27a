package com.zenrera.soda.views.modules;

import android.os.Bundle;
import android.text.TextUtils;

import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.views.fields.WebViewField;

/**
 * The article of one RSS item: the item's "web_url" page in a web view. RssModuleFragment only
 * opens items that have a web_url; BaseActivity.handleShowRecord builds this fragment for RSS
 * records. It belongs to a single record, so it offers no home-screen shortcut.
 */
public class RssDetailsFragment extends WebModuleFragment {
    private static final String ARG_RECORD_ID = "arg_record_id";

    /**
     * The database name and module id go under the base class keys. The record id is read back on
     * every loadContent.
     */
    public static RssDetailsFragment newInstance(String databaseName, String moduleId, String title, String recordId) {
        RssDetailsFragment fragment = new RssDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DATABASE_NAME, databaseName);
        args.putString(ARG_MODULE_ID, moduleId);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_RECORD_ID, recordId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void loadContent(WebViewField webView) {
        // The record is looked up on each load, so a data update picks up a changed web_url. A
        // missing record, or an empty web_url, shows the data-missing alert instead of a page.
        ModuleRecord record = DataManager.getInstance().getModuleRecord(getArguments().getString(ARG_RECORD_ID));
        String url = (record != null) ? record.getFieldValue("web_url") : null;
        if (TextUtils.isEmpty(url)) {
            showDataMissing();
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected boolean showShortcutMenuItem() {
        return false;
    }
}
