/*
 * Shows a module field's options as a tree of checkbox rows and stores the selection as a JSON
 * array of option keys. Options come from the field itself unless it uses the values API, in which
 * case setDynamicModuleFieldValues supplies them. initializeViews walks the options depth-first
 * through addFieldValue, which gives nested options composite keys built from their ancestors'
 * keys. Row changes come back through onCheckStateChanged, and getDataObjectForSendData strips
 * composite keys back to each option's own key before sending.
 */
package com.zenrera.soda.views.fields;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.module.ModuleField;
import com.zenrera.soda.data.model.module.ModuleFieldValue;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CheckBoxArrayField extends BaseField implements CheckBoxArrayFieldValue.CheckStateChangeListener {

    private List<CheckBoxArrayFieldValue> mCheckBoxFieldValueList;

    protected List<ModuleFieldValue> mModuleFieldValueList;
    protected TextView mTitleView;
    protected LinearLayout mCheckBoxValueContainer;


    /**
     * Needs a non-null field, since its flags are read right away. With the values API the option
     * list starts empty, and no rows appear until setDynamicModuleFieldValues is called.
     */
    public CheckBoxArrayField(Context context, ModuleField field) {
        super(context);
        mCheckBoxFieldValueList = new ArrayList<>();
        mModuleField = field;
        mModuleFieldValueList = new ArrayList<>();
        if (!mModuleField.realmGet$use_values_api()) {
            mModuleFieldValueList.addAll(mModuleField.realmGet$values());
        }
        initializeViews();
    }

    private void initializeViews() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout only on the first call; later calls keep the layout and just remove
        // the old rows.
        if (mCheckBoxValueContainer != null) {
            mCheckBoxValueContainer.removeAllViews();
        } else {
            inflater.inflate(R.layout.view_field_checkboxarray, this);
        }

        mTitleView = (TextView) findViewById(R.id.tv_title);
        mCheckBoxValueContainer = (LinearLayout) findViewById(R.id.ll_container);

        mTitleView.setText(mModuleField.realmGet$value());

        // Replaces the list after the earlier rows were removed from the container, so calling
        // this again shows a single set of rows.
        mCheckBoxFieldValueList = new ArrayList<>();
        for (ModuleFieldValue value : mModuleFieldValueList) {
            CheckBoxArrayField.this.addFieldValue(value, 0, null);
        }
    }



    /**
     * Builds the selection in row order, which is depth-first: if option a and its child c are
     * checked and b is not, the result is ["a","a<separator>c"]. Rows with a null key are left
     * out, and no checked rows gives "[]".
     */
    public String getValue() {
        JsonArray valueArray = new JsonArray();
        for (CheckBoxArrayFieldValue checkBoxFieldValue : mCheckBoxFieldValueList) {
            if (checkBoxFieldValue.getIsChecked() && checkBoxFieldValue.getModuleFieldValueKey() != null) {
                valueArray.add(checkBoxFieldValue.getModuleFieldValueKey());
            }
        }
        Gson gson = new GsonBuilder().create();
        return gson.toJson(valueArray);
    }

    protected void addFieldValue(ModuleFieldValue value, int depth, ModuleFieldValue parentModuleFieldValue){
        //Internal only values are not shown as options
        if (value.realmGet$internal_only()) {
            return;
        }

        ModuleFieldValue moduleFieldValue;

        if (value.isManaged() && value.isValid()) {
            //Work on an unmanaged copy so the stored realm object is not modified
            Realm realm = Realm.getDefaultInstance();
            try {
                moduleFieldValue = realm.copyFromRealm(value);
            } finally {
                realm.close();
            }
        } else {
            moduleFieldValue = value;
        }

        moduleFieldValue.realmSet$depth(depth);

        //Child keys are prefixed with the parent key so nested options stay unique
        if (parentModuleFieldValue != null) {
            // The parent's key is already composite when the parent is itself nested, so keys grow
            // along the path: a, then a<separator>b, then a<separator>b<separator>c. The child's
            // own key is read from the original value.
            moduleFieldValue.realmSet$key(parentModuleFieldValue.realmGet$key()+"..afd0155e-665e-11eb-ae93-0242ac130002.."+value.realmGet$key());
        }

        CheckBoxArrayFieldValue checkBoxFieldValue = new CheckBoxArrayFieldValue(mContext, moduleFieldValue);
        checkBoxFieldValue.setDepth(depth);
        checkBoxFieldValue.setCheckStateChangeListener(this);
        mCheckBoxValueContainer.addView(checkBoxFieldValue);
        mCheckBoxFieldValueList.add(checkBoxFieldValue);

        if (moduleFieldValue.realmGet$children() != null) {
            for (ModuleFieldValue childValue : moduleFieldValue.realmGet$children()) {
                addFieldValue(childValue, depth + 1, moduleFieldValue);
            }
        }
    }

    /**
     * Expects a JSON array of strings; null input parses to a null list, which checks no row.
     * Rows with an empty key are always left unchecked.
     */
    public void setValue(String jsonArrayValue) {
        Type valueListType = new TypeToken<List<String>>() {}.getType();
        List<String> valueList = new Gson().fromJson(jsonArrayValue, valueListType);
        for (CheckBoxArrayFieldValue checkBoxFieldValue : mCheckBoxFieldValueList) {
            String checkBoxFieldValueKey = checkBoxFieldValue.getModuleFieldValueKey();
            // A row is checked only when its key appears in the parsed list, so listed keys that
            // match no row are ignored and every other row is unchecked.
            checkBoxFieldValue.setCheckboxState(!TextUtils.isEmpty(checkBoxFieldValueKey) && valueList != null && valueList.contains(checkBoxFieldValueKey));
        }

        if (mDataChangeListener != null) {
            mDataChangeListener.onViewDataChanged(this);
        }
    }

    @Override
    public void setDefaultValue(String jsonArrayValue) {
        setValue(jsonArrayValue);
    }

    /**
     * Unlike BaseField, this passes the stored default JSON through unchanged, since setValue here
     * expects a JSON array. With no default it unchecks every row without notifying the listener.
     */
    @Override
    public void setToDefaultJson(){
        if(!TextUtils.isEmpty(mModuleField.realmGet$default_json())){
            setValue(mModuleField.realmGet$default_json());
        }else{
            for (CheckBoxArrayFieldValue checkBoxFieldValue : mCheckBoxFieldValueList) {
                checkBoxFieldValue.setCheckboxState(false);
            }
        }
    }

    /**
     * An empty or non-array initial value counts as no selection, so the field has changed only if
     * something is now checked. Otherwise JsonArray equality compares elements in order: initial
     * ["b","a"] against current ["a","b"] reports a change.
     */
    @Override
    public boolean hasChanged(String initValue) {
        String currentValue = getValue();
        JsonArray currentList = (JsonArray) new JsonParser().parse(currentValue);
        JsonArray initList = null;
        if (!TextUtils.isEmpty(initValue)) {
            JsonElement initElement = new JsonParser().parse(initValue);
            if (initElement.isJsonArray()) {
                initList = initElement.getAsJsonArray();
            }
        }
        if (initList == null || initList.size() == 0) {
            return currentList != null && currentList.size() != 0;
        } else {
            return !initList.equals(currentList);
        }
    }

    @Override
    public void setEditable(boolean isEditable) {
        // Rebuilds the rows only when the flag actually changes.
        if (mIsEditable != isEditable) {
            mIsEditable = isEditable;
            initializeViews();
        }
    }

    @Override
    public void onCheckStateChanged(CheckBoxArrayFieldValue checkBoxArrayFieldValue, boolean isChecked) {
        // With single_select set, checking a row unchecks all the others, while unchecking a row
        // leaves the rest alone. The listener is notified in both cases.
        if (mModuleField != null &&
                mModuleField.realmGet$element_props() != null &&
                mModuleField.realmGet$element_props().realmGet$single_select() &&
                isChecked) {
            //reset other selected values
            for (CheckBoxArrayFieldValue otherCheckBoxArrayFieldValue : mCheckBoxFieldValueList) {
                if (otherCheckBoxArrayFieldValue != checkBoxArrayFieldValue) {
                    otherCheckBoxArrayFieldValue.setCheckboxState(false);
                }
            }
        }

        if (mDataChangeListener != null) {
            mDataChangeListener.onViewDataChanged(this);
        }
    }

    @Override
    public boolean evaluateDependencyWithData(String modulefieldDependencyValueJson, String jsonValue) {
        Type valueListType = new TypeToken<List<String>>() {}.getType();
        //Errors after both values were parsed count as a match
        boolean isParsed = false;

        try {
            // Accepts when the selection is a subset of the dependency list: dependency ["a","b"]
            // with selection ["a"] or [] is a match, selection ["c"] is not, and an empty
            // dependency matches only an empty selection.
            List<String> modulefieldDependencyValueList = new Gson().fromJson(modulefieldDependencyValueJson, valueListType);
            List<String> jsonValueList = new Gson().fromJson(jsonValue, valueListType);
            isParsed = true;

            if (modulefieldDependencyValueList.isEmpty() && !jsonValueList.isEmpty()) {
                return false;
            }

            for (String selectedKey : jsonValueList) {
                if (!modulefieldDependencyValueList.contains(selectedKey)) {
                    return false;
                }

            }
            return true;
        } catch (Throwable tr) {
            Timber.e(tr.getLocalizedMessage() + " - evaluateDependencyWithData data contains invalid JSON: " + modulefieldDependencyValueJson + " : " + jsonValue);
            // Gson yields null for null input, so a null on either side fails with a
            // NullPointerException after isParsed is set and counts as a match. A parse error
            // before that point returns false.
            return isParsed;
        }
    }

    @Override
    public Object getDataObjectForSendData(String jsonValue) {
        Type valueListType = new TypeToken<List<String>>() {}.getType();

        try {
            List<String> jsonValueList = new Gson().fromJson(jsonValue, valueListType);
            List<String> valuesToSend = new ArrayList<>();
            for (String key : jsonValueList) {
                // Keeps only the last segment of a composite key, which is the option's own key:
                // a<separator>b<separator>c is sent as c, and a plain key passes unchanged.
                String[] keySegments = key.split("..afd0155e-665e-11eb-ae93-0242ac130002..");
                if (keySegments.length > 1) {
                    key = keySegments[keySegments.length - 1];
                }

                valuesToSend.add(key);
            }

            // Returns a List so Gson serializes it as a JSON array; bad or null JSON is logged and
            // yields null.
            return valuesToSend;
        } catch (Throwable tr) {
            Timber.e(tr.getLocalizedMessage() + " - getDataObjectForSendData data contains invalid JSON: " + jsonValue);
            return null;
        }
    }

    /**
     * Must be given a non-null list. The clearing runs against the old rows before the rebuild, so
     * the listener sees an empty selection; the new rows are then created from the new list.
     */
    public void setDynamicModuleFieldValues(List<ModuleFieldValue> newModuleFieldValueList) {
        mModuleFieldValueList = new ArrayList<>();
        mModuleFieldValueList.addAll(newModuleFieldValueList);

        //clear the old checked data; new data has been set:
        setValue("[]");

        //re-init views to show changes
        initializeViews();
    }
}
