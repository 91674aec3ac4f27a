/*
 * Fills a vertical container with one web view per displayable module field. Each view loads a
 * bundled HTML template with the matching data value put in as the city code, along with a
 * one-letter language code. Field definitions come from the module and values from the first
 * module record, matched by key. Views are rebuilt from scratch when the view is created and on
 * each data update while attached. Each view is tagged with its field key so onBack can find it
 * and step back through its history.
 */
package com.zenrera.soda.views.modules;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.module.ModuleDataItem;
import com.zenrera.soda.data.model.module.ModuleField;
import com.zenrera.soda.views.fields.WebViewField;

import io.realm.RealmList;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import timber.log.Timber;

public class WeatherCanadaFragment extends BaseModuleFragment {
    private LinearLayout mFieldsContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_weather_module, container, false);

        mFieldsContainer = (LinearLayout) rootView.findViewById(R.id.fields_container);
        generateFields(mFieldsContainer);

        // mFooterView is inherited; the footer is hidden here when the layout has one.
        mFooterView = (ImageView) rootView.findViewById(R.id.footer);
        if (mFooterView != null) {
            mFooterView.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    protected void onDataUpdated() {
        super.onDataUpdated();

        // generateFields needs getActivity and the container, so updates are only applied while
        // the fragment is added.
        if (isAdded()) {
            generateFields(mFieldsContainer);
        }
    }

    private void generateFields(ViewGroup fieldsContainer) {
        // Empty the container before adding any views, to avoid duplicates on repeated data updates
        fieldsContainer.removeAllViews();

        RealmList<ModuleField> fields = getModule().realmGet$fields();
        // No records leaves the container empty, since it was already cleared above.
        if (getModuleRecords().isEmpty()) {
            return;
        }
        RealmList<ModuleDataItem> dataItems = getModuleRecords().get(0).realmGet$data().realmGet$items();

        // Add a web view for every displayable field
        for (ModuleField field : fields) {
            // Null fields and fields flagged onlysetup get no view.
            if (field != null && !field.realmGet$onlysetup()) {
                // The view is added even when no data item matches its key, and it then stays
                // without content.
                WebViewField webViewField = new WebViewField(getActivity());

                // Find the key on the data item
                for (ModuleDataItem item : dataItems) {
                    if (item.realmGet$key().equals(field.realmGet$key())) {
                        // getDisplayLanguage names the language in the default locale itself. A
                        // French default locale yields "français" and the code "f"; an English one
                        // yields "English" and stays "e".
                        String languageCode = "e";
                        Locale locale = Locale.getDefault();
                        if (locale.getDisplayLanguage().startsWith("fr")) {
                            languageCode = "f";
                        }
                        String html = getHtml(item.realmGet$value(), languageCode);
                        webViewField.loadDataWithBaseURL(null, html, "text/html", "utf-8", "");
                        break;
                    }
                }

                // onBack finds this view by this tag; with repeated keys, findViewWithTag returns
                // the first match.
                webViewField.setTag(field.realmGet$key());
                fieldsContainer.addView(webViewField);
            }
        }
    }

    @Override
    public void displaySnackbar(String message) {
        displaySnackbar(mFieldsContainer, message);
    }

    @Override
    public boolean onBack() {
        // Iterate through the display fields, checking if any web view can go back
        RealmList<ModuleField> fields = getModule().realmGet$fields();
        for (ModuleField field : fields) {
            // Web views are checked in field order, and the first one with history consumes the
            // back press.
            View view = getView().findViewWithTag(field.realmGet$key());
            if (view instanceof WebViewField) {
                WebViewField webViewField = (WebViewField) view;
                if (webViewField.canGoBack()) {
                    webViewField.goBack();
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Reads the whole asset into one buffer and decodes it with the platform default charset. It
     * then replaces every occurrence of the two placeholders.
     */
    private String getHtml(String cityCode, String languageCode) {
        String html = null;
        try {
            InputStream is = getActivity().getAssets().open("weather_canada.html");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            html = new String(buffer);
        } catch (IOException e) {
            Timber.e(e, "Could not process Weather Canada HTML document");
        }

        html = html.replace("%CITY_CODE%", cityCode);
        html = html.replace("%LANGUAGE_CODE%", languageCode);

        return html;
    }
}
