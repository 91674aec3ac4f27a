/*
 * Builds the module screen as a vertical list of field views: a TextField for TEXT and TEXTAREA
 * fields and a WebViewField for URL fields. Each view is filled from the data item with the same
 * key in the first module record. Views are rebuilt on creation and on every data update while
 * attached. Each view is tagged with its field key so onBack can let the first web view with
 * history consume the back press.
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
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.views.fields.TextField;
import com.zenrera.soda.views.fields.WebViewField;

import io.realm.RealmList;

import java.util.List;

public class WeatherModuleFragment extends BaseModuleFragment {
    private LinearLayout mFieldsContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_weather_module, container, false);

        mFieldsContainer = (LinearLayout) rootView.findViewById(R.id.fields_container);
        generateFields(mFieldsContainer);

        mFooterView = (ImageView) rootView.findViewById(R.id.footer);
        if (mFooterView != null) {
            mFooterView.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    protected void onDataUpdated() {
        super.onDataUpdated();

        if (isAdded()) {
            generateFields(mFieldsContainer);
        }
    }

    private void generateFields(ViewGroup fieldsContainer) {
        // Empty the container before adding any views, to avoid duplicates on repeated data updates
        fieldsContainer.removeAllViews();

        RealmList<ModuleField> fields = getModule().realmGet$fields();
        // With null or empty records, dataItems stays null and no field views are added, though
        // the container is still cleared.
        List<ModuleRecord> records = getModuleRecords();
        RealmList<ModuleDataItem> dataItems = null;

        if (records != null && records.size() > 0) {
            dataItems = getModuleRecords().get(0).realmGet$data().realmGet$items();
        }

        // Add views for the supported field types, if there are data items
        for (ModuleField field : fields) {
            if (field != null && !field.realmGet$onlysetup()) {
                ViewGroup view = null;

                // Types other than TEXT, TEXTAREA and URL leave view null, so those fields are
                // skipped.
                switch (field.getType()) {
                    case TEXT:
                    case TEXTAREA:
                        TextField textField = new TextField(getActivity());
                        view = textField;

                        // The field definition's value is the label; the data item's value, set
                        // below, is the text shown.
                        textField.setTitle(field.realmGet$value());

                        if (field.getType() == ModuleField.Type.TEXTAREA) {
                            // Only TEXTAREA fields show their value over multiple lines.
                            textField.setMultiLineValue();
                        }
                        // The display length comes from the field definition, not from the data
                        // item.
                        textField.setValueLength(field.realmGet$length());
                        break;

                    case URL:
                        view = new WebViewField(getActivity());
                        break;
                }

                // A field with no matching data item is still added, either as a titled but empty
                // text field or as a web view with nothing loaded.
                if (view != null && dataItems != null) {
                    // Find the key on the data item
                    for (ModuleDataItem item : dataItems) {
                        if (item.realmGet$key().equals(field.realmGet$key())) {
                            // These checks repeat the switch above, so each cast matches the view
                            // created for the field's type.
                            if (field.getType() == ModuleField.Type.TEXTAREA || field.getType() == ModuleField.Type.TEXT) {
                                TextField textField = (TextField) view;
                                textField.setValue(item.realmGet$value());
                            } else if (field.getType() == ModuleField.Type.URL) {
                                WebViewField webViewField = (WebViewField) view;
                                // For URL fields, the data item's value is loaded as the page
                                // address.
                                webViewField.loadUrl(item.realmGet$value());
                            }
                            break;
                        }
                    }

                    view.setTag(field.realmGet$key());
                    fieldsContainer.addView(view);
                }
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
            // Text fields also carry key tags but fail the instanceof check and are passed over.
            View view = getView().findViewWithTag(field.realmGet$key());
            if (view instanceof WebViewField) {
                WebViewField webViewField = (WebViewField) view;
                if (webViewField.canGoBack()) {
                    webViewField.goBack();
                    return true;
                }
            }
        }

        // No web view could go back, so the back press is left to the caller.
        return false;
    }
}
