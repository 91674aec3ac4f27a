package com.zenrera.soda.views.modules;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.module.Module;
import com.zenrera.soda.data.model.module.ModuleField;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.views.fields.WebViewField;

import java.util.List;

/**
 * Shows a web view filling the screen, with the module footer banner under it. What it loads
 * depends on the module type of its first record: URL modules load the record's "url", HTML
 * modules render its "html", WEB_WIDGET modules render its "embed_code". Made with
 * newInstance(title, html) (an experience stop of media type html) it renders that HTML without a
 * module. Back goes back through the pages visited inside the web view first.
 */
public class WebModuleFragment extends BaseModuleFragment {
    private static final String ARG_HTML = "arg_html";

    private WebViewField mWebView;

    /**
     * A web page for the given HTML, not bound to a module.
     */
    public static WebModuleFragment newInstance(String title, String html) {
        WebModuleFragment fragment = new WebModuleFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_HTML, html);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout rootView = new LinearLayout(getActivity());
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mWebView = new WebViewField(getActivity());
        // Height 0 with weight 1 lets the web view take all the height the footer leaves free.
        rootView.addView(mWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        // The footer banner stays hidden until a slide image has loaded.
        mFooterView = new ImageView(getActivity());
        mFooterView.setAdjustViewBounds(true);
        mFooterView.setVisibility(View.GONE);
        rootView.addView(mFooterView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Content is loaded only after mWebView exists. onDataUpdated reloads it later.
        loadContent(mWebView);

        return rootView;
    }

    @Override
    protected void onDataUpdated() {
        super.onDataUpdated();

        // Data updates can arrive before the view is created or after the fragment is removed. In
        // that case nothing is loaded.
        if (isAdded() && mWebView != null) {
            loadContent(mWebView);
        }
    }

    /**
     * Loads the page for this fragment into the web view.
     */
    protected void loadContent(WebViewField webView) {
        String html = getArguments().getString(ARG_HTML);
        if (!TextUtils.isEmpty(html)) {
            // With a null base URL, relative links and resources in the HTML have nothing to
            // resolve against.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            return;
        }

        Module module = getModule();
        List<ModuleRecord> records = getModuleRecords();
        // No module, a null record list or an empty record list all show the same data-missing
        // alert.
        if (module == null || records == null || records.size() == 0) {
            showDataMissing();
            return;
        }

        // Only the first record is used; any further records are ignored.
        ModuleRecord record = records.get(0);
        if (module.getType() == Module.Type.URL) {
            String url = record.getFieldValue(ModuleField.MODULE_FIELD_KEY_URL);
            if (TextUtils.isEmpty(url)) {
                showDataMissing();
            } else {
                webView.loadUrl(url);
            }
        } else {
            // HTML modules hold a page, web widgets the code to embed; both are rendered as HTML.
            String key = (module.getType() == Module.Type.WEB_WIDGET)
                    ? ModuleField.MODULE_FIELD_KEY_EMBED_CODE : ModuleField.MODULE_FIELD_KEY_HTML;
            String content = record.getFieldValue(key);
            if (TextUtils.isEmpty(content)) {
                showDataMissing();
            } else {
                webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            }
        }
    }

    protected void showDataMissing() {
        // The alert goes through the host activity, so nothing is shown while the fragment is
        // detached.
        if (mFragmentEventListener != null) {
            mFragmentEventListener.onDisplayAlert(getString(R.string.error_module_data_missing));
        }
    }

    @Override
    public void displaySnackbar(String message) {
        displaySnackbar(mWebView, message);
    }

    @Override
    public boolean onBack() {
        // Returning true consumes the back press. False before the view exists or when there is no
        // page history, so the activity handles Back.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }
}
