/*
 * Shows a module field as a tappable row listing the labels of the chosen options, and stores the
 * choice as a JSON array of option keys. Options come from the field's own values, or from
 * setDynamicModuleFieldValues when the field uses the values API. Options marked internal_only
 * stay in the full list but get no dialog row, so the dialog works on the visible subset and maps
 * back by position. setValue and the dialog's OK button both rebuild the selection in option
 * order, refresh the text and notify the data change listener.
 */
package com.zenrera.soda.views.fields;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.module.ModuleField;
import com.zenrera.soda.data.model.module.ModuleFieldValue;
import com.zenrera.soda.utils.ColorUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class MultiSelectListField extends TextField {

    /**
     * Labels of non-internal options in option order, index-for-index with mDisabledItems and the
     * dialog rows.
     */
    List<String> mSelectListItems = new ArrayList<>();
    /**
     * All options, internal_only ones included; stays empty under the values API until
     * setDynamicModuleFieldValues fills it.
     */
    protected List<ModuleFieldValue> mModuleFieldValueList;
    protected List<Boolean> mDisabledItems;
    /**
     * Chosen options in mModuleFieldValueList order; setValue and OK each replace it with a new
     * list.
     */
    private List<ModuleFieldValue> mSelectedFieldValues;

    public MultiSelectListField(Context context, ModuleField moduleField) {
        super(context);
        mModuleField = moduleField;
        // Set before initializeViews so the row becomes clickable.
        mIsEditable = true;
        mSelectedFieldValues = new ArrayList<>();
        mDisabledItems = new ArrayList<>();
        mModuleFieldValueList = new ArrayList<>();
        if(!mModuleField.realmGet$use_values_api()) {
            mModuleFieldValueList.addAll(mModuleField.realmGet$values());
        }
        for(ModuleFieldValue moduleFieldValue : mModuleFieldValueList) {
            if(!moduleFieldValue.realmGet$internal_only()) {
                mDisabledItems.add(moduleFieldValue.realmGet$disabled());
                mSelectListItems.add(moduleFieldValue.getDisplayValue());
            }
        }
        initializeViews();
    }

    /**
     * Sets the title to the field label and, when editable, adds the expand icon and a click
     * handler that opens the dialog; otherwise turns clicking off and drops the icon.
     */
    private void initializeViews() {
        if (mModuleField == null) {
            return;
        }
        setTitle(mModuleField.realmGet$value());
        if (mIsEditable) {
            setClickable(true);
            setIcon(ColorUtils.colorizeIcon(mContext, R.drawable.ic_expand, R.color.brandColor));
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSelectList();
                }
            });
        } else {
            setClickable(false);
            setIcon(null);
        }
    }

    /**
     * Null keys are left out; options with keys "a" and "b" selected give ["a","b"], and no
     * selection gives [].
     */
    @Override
    public String getValue() {
        JsonArray jsonArray = new JsonArray();
        if (mSelectedFieldValues != null) {
            for (ModuleFieldValue moduleFieldValue : mSelectedFieldValues) {
                if (moduleFieldValue.realmGet$key() != null) {
                    jsonArray.add(moduleFieldValue.realmGet$key());
                }

            }

        }
        return new GsonBuilder().create().toJson(jsonArray);
    }

    @Override
    public void setValue(String valueString) {
        mSelectedFieldValues = new ArrayList<>();
        // An empty or null string clears the selection; a JSON literal null or invalid JSON makes
        // valueList null and clears it as well.
        if(!TextUtils.isEmpty(valueString) && mModuleField != null) {

            // Input keys matching no option are dropped and the result follows option order:
            // options a, b, c with input ["c","a","x"] select a then c.
            List<String> valueList = (List<String>) getDataObjectForSendData(valueString);

            // select the field values whose keys are in the given list
            for (ModuleFieldValue moduleFieldValue : mModuleFieldValueList) {
                if(valueList != null && valueList.contains(moduleFieldValue.realmGet$key())){
                    mSelectedFieldValues.add(moduleFieldValue);
                }
            }
        }
        updateValueView();
        if (mDataChangeListener != null) {
            mDataChangeListener.onViewDataChanged(this);
        }

    }

    @Override
    public void setDefaultValue(String defaultValue) {
        setValue(defaultValue);
    }

    private List<String> getSelectedKeyList() {
        List<String> keyList = new ArrayList<>();
        if (mSelectedFieldValues != null) {
            for (ModuleFieldValue moduleFieldValue : mSelectedFieldValues) {
                if (moduleFieldValue.realmGet$key() != null) {
                    keyList.add(moduleFieldValue.realmGet$key());
                }

            }
        }
        return keyList;
    }

    @Override
    public boolean hasChanged(String compareValue) {
        List<String> compareValueList = (List<String>) getDataObjectForSendData(compareValue);
        List<String> newValue = getSelectedKeyList();
        // An empty or unparsable compare value counts as changed only if something is selected;
        // otherwise the key lists must match in order, so ["b","a"] against a selection built as
        // ["a","b"] reports a change.
        return compareValueList == null || compareValueList.isEmpty() ? !mSelectedFieldValues.isEmpty() : !compareValueList.equals(newValue);
    }


    @Override
    public void setEditable(boolean editable) {
        if (mIsEditable != editable) {
            mIsEditable = editable;
            initializeViews();
        }
    }

    /**
     * Options without a display value are skipped in the joined text.
     */
    private void updateValueView() {
        if (mSelectedFieldValues != null) {
            List<String> stringList = new ArrayList<>();

            for (ModuleFieldValue fieldValue : mSelectedFieldValues) {
               if(fieldValue.getDisplayValue() != null) {
                   stringList.add(fieldValue.getDisplayValue());
               }
            }
            mValueView.setText(TextUtils.join(", ", stringList));
        }

    }

    /**
     * Returns the field's own list; since setValue and OK replace it, a reference kept by a caller
     * goes stale after either.
     */
    public List<ModuleFieldValue> getSelectedFieldValues() {
        return mSelectedFieldValues;
    }

    /**
     * A new dialog is built on each tap; checkbox changes go into a local array and are applied
     * only on OK, so Cancel leaves the selection as it was.
     */
    private void showSelectList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        TextView titleView = new TextView(mContext);

        titleView.setPaddingRelative((int) mContext.getResources().getDimension(R.dimen.custom_dialog_title_horizontal_padding),
                (int) mContext.getResources().getDimension(R.dimen.custom_dialog_title_top_padding),
                (int) mContext.getResources().getDimension(R.dimen.custom_dialog_title_horizontal_padding),
                (int) mContext.getResources().getDimension(R.dimen.custom_dialog_title_bottom_padding));
        titleView.setTextAppearance(mContext,R.style.TextAppearance_ContentBoldLarge);
        titleView.setText(mModuleField.realmGet$value());

        builder.setCustomTitle(titleView);

        // items holds only the non-internal labels, and selected follows the same non-internal
        // values, so index "which" and index i refer to the same option.
        final CharSequence[] items = mSelectListItems.toArray(new CharSequence[mSelectListItems.size()]);
        final List<ModuleFieldValue> visibleValues = new ArrayList<>();
        for (ModuleFieldValue moduleFieldValue : mModuleFieldValueList) {
            if (!moduleFieldValue.realmGet$internal_only()) {
                visibleValues.add(moduleFieldValue);
            }
        }
        // One flag per visible option, pre-checked by matching the option objects in the current
        // selection.
        final boolean[] selected = new boolean[visibleValues.size()];
        for (int i = 0; i < visibleValues.size(); i++) {
            if(mSelectedFieldValues == null) {
                selected[i] = false;
            } else {
                selected[i] = mSelectedFieldValues.contains(visibleValues.get(i));
            }
        }
        builder.setMultiChoiceItems(items, selected, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                selected[which] = isChecked;
            }
        });
        builder.setNegativeButton(mContext.getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(mContext.getString(R.string.general_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // All options are walked so internal_only ones, which have no row, keep their
                // previous state, and row advances only for visible ones. Example: options A, B
                // (internal), C with B selected before and only C checked give selected = [false,
                // true]; A reads row 0, B is kept, C reads row 1, and the result is [B, C].
                List<ModuleFieldValue> previous = mSelectedFieldValues;
                mSelectedFieldValues = new ArrayList<>();
                int row = 0;
                for (int i = 0; i < mModuleFieldValueList.size(); i++) {
                    ModuleFieldValue value = mModuleFieldValueList.get(i);
                    if (value.realmGet$internal_only() ? previous != null && previous.contains(value) : selected[row++])
                        mSelectedFieldValues.add(value);
                }
                updateValueView();
                dialog.dismiss();
                if (mDataChangeListener != null) {
                    mDataChangeListener.onViewDataChanged(MultiSelectListField.this);
                }
            }
        });
        builder.setNegativeButton(mContext.getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.getListView().setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Each row is matched to its option by label text and enabled unless that option
                // is disabled; when two options share a label, indexOf finds the first, so both
                // rows take its flag.
                CharSequence text = ((AppCompatCheckedTextView) child).getText();
                List<CharSequence> itemsList = Arrays.asList(items);
                int index = itemsList.indexOf(text);
                child.setEnabled(!mDisabledItems.get(index));
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        alertDialog.show();
    }

    /**
     * Passes when every key in valueString is among the dependency keys: dependency ["a","b"] with
     * value ["a"] passes, with ["c"] fails, and an empty value passes; a value with keys against
     * an empty dependency fails.
     */
    @Override
    public boolean evaluateDependencyWithData(String dependencyData, String valueString) {
        Type listType = new TypeToken<List<String>>() {/* empty */}.getType();
        boolean shouldDisplay = false;
        try {
            List<String> dependencyValueList = new Gson().fromJson(dependencyData, listType);
            List<String> fieldValueList = new Gson().fromJson(valueString, listType);
            // Invalid JSON throws before this line, so the catch returns false; a null parse
            // result, which Gson gives for null or empty input, throws in the checks below after
            // it, so that case returns true.
            shouldDisplay = true;
            if (dependencyValueList.isEmpty() && !fieldValueList.isEmpty()) return false;
            // every field value must be part of the dependency values
            for (String value : fieldValueList) {
                if (!dependencyValueList.contains(value)) {
                    return false;
                }
            }
            return true;
        } catch (Throwable t) {
            Timber.e(t.getLocalizedMessage() + " - evaluateDependencyWithData data contains invalid JSON: " + dependencyData + " : " + valueString);
        }
        return shouldDisplay;
    }

    /**
     * Invalid JSON is logged and gives null, as null or empty input does through Gson; callers
     * treat null as no selection.
     */
    @Override
    public Object getDataObjectForSendData(String valueString) {
        Type listType = new TypeToken<List<String>>() {/* empty */}.getType();
        try {
            return new Gson().fromJson(valueString, listType);
        } catch (Throwable t) {
            Timber.e(t.getLocalizedMessage() + " - getDataObjectForSendData data contains invalid JSON: " + valueString);
            return null;
        }
    }

    public void setDynamicModuleFieldValues(List<ModuleFieldValue> dynamicValues) {
        // The value list, labels and disabled flags are all replaced by the new values.
        mModuleFieldValueList = new ArrayList<>();
        mModuleFieldValueList.addAll(dynamicValues);
        mDisabledItems.clear();
        mSelectListItems.clear();
        for(ModuleFieldValue moduleFieldValue : mModuleFieldValueList) {
            if(!moduleFieldValue.realmGet$internal_only()) {
                mDisabledItems.add(moduleFieldValue.realmGet$disabled());
                mSelectListItems.add(moduleFieldValue.getDisplayValue());
            }
        }
        // Resets the selection to empty, which also refreshes the text and notifies the listener,
        // before initializeViews reapplies title and click handling.
        setValue("[]");
        initializeViews();
    }
}
