/*
 * Shows a single-choice field whose options are ModuleFieldValue entries, picked from a dialog
 * list when the field is editable. The option list is built once from the field's stored values,
 * with each value's children placed after it, or it is supplied later through
 * setDynamicModuleFieldValues when the field uses a values API. mSelectedFieldValue is the only
 * selection state: setValue finds it by key, the dialog sets it by position, and getValue returns
 * its key. Changes to the list or to editability call initializeViews again to refresh the title,
 * icon and click handler.
 */
package com.zenrera.soda.views.fields;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.module.ModuleField;
import com.zenrera.soda.data.model.module.ModuleFieldValue;
import com.zenrera.soda.utils.ColorUtils;
import com.zenrera.soda.utils.GeneralUtils;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class SelectListField extends TextField {

    /**
     * The selected entry; null means nothing is selected, and getValue then returns null.
     */
    private ModuleFieldValue mSelectedFieldValue;
    /**
     * Candidate entries in list order. With use_values_api this stays empty until
     * setDynamicModuleFieldValues fills it.
     */
    protected List<ModuleFieldValue> mModuleFieldValueList;

    public SelectListField(final Context context, ModuleField moduleField) {
        super(context);

        mModuleField = moduleField;
        mModuleFieldValueList = new ArrayList<>();
        // Each parent is added before its children, and each child is checked on its own, so an
        // enabled child is kept even when its parent is disabled or internal-only. For example, a
        // disabled parent P with enabled children C1 and C2 gives [C1, C2].
        if (!mModuleField.realmGet$use_values_api()) {
            for (final ModuleFieldValue moduleFieldValue : (RealmList<ModuleFieldValue>) mModuleField.realmGet$values()) {
                if (!moduleFieldValue.realmGet$internal_only() && !moduleFieldValue.realmGet$disabled()) {
                    mModuleFieldValueList.add(moduleFieldValue);
                }

                if (moduleFieldValue.realmGet$children() != null) {
                    for (final ModuleFieldValue moduleFieldValueChild : (RealmList<ModuleFieldValue>) moduleFieldValue.realmGet$children()) {
                        if (!moduleFieldValueChild.realmGet$internal_only() && !moduleFieldValueChild.realmGet$disabled()) {
                            mModuleFieldValueList.add(moduleFieldValueChild);
                        }
                    }
                }
            }
        }

        initializeViews();
    }

    private void initializeViews() {
        // Called from the constructor, setEditable and setDynamicModuleFieldValues; each editable
        // call sets a fresh click listener that replaces the previous one.
        if (mModuleField != null) {
            setTitle(mModuleField.realmGet$value());

            if (mIsEditable) {
                setClickable(true);
                setIcon(ColorUtils.colorizeIcon(mContext, R.drawable.ic_expand, R.color.brandColor));

                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showSelectList();
                    }
                });
            } else {
                setClickable(false);
                // A read-only field shows no expand icon and ignores taps.
                setIcon(null);
            }
        }
    }

    @Override
    public String getValue() {
        if (mSelectedFieldValue != null) {
            return mSelectedFieldValue.realmGet$key();
        }

        return null;
    }

    @Override
    public void setValue(String value) {
        // The shown text is cleared first, so an unknown key leaves the row blank.
        mValueView.setText("");

        if (!TextUtils.isEmpty(value)) {
            if (mModuleField != null) {
                ModuleFieldValue selectedFieldValue = null;
                // Takes the first enabled, non-internal entry whose key matches exactly; if none
                // matches, the selection becomes null.
                for (final ModuleFieldValue moduleFieldValue : mModuleFieldValueList) {
                    if (!moduleFieldValue.realmGet$internal_only() && !moduleFieldValue.realmGet$disabled() && value.equals(moduleFieldValue.realmGet$key())) {
                        selectedFieldValue = moduleFieldValue;
                        break;
                    }
                }

                mSelectedFieldValue = selectedFieldValue;

                if (mSelectedFieldValue != null && selectedFieldValue != null) {
                    mValueView.setText(mSelectedFieldValue.getDisplayValue());
                }
            }
        }

        if (mDataChangeListener != null) {
            mDataChangeListener.onViewDataChanged(SelectListField.this);
        }
    }

    @Override
    public boolean hasChanged(String newValue) {
        return !GeneralUtils.isStringEqual(newValue, getValue(), true, true);
    }

    @Override
    public void setEditable(boolean isEditable) {
        // Rebuilds views only on a real change, so repeated calls with the same flag do nothing.
        if (mIsEditable != isEditable) {
            mIsEditable = isEditable;
            initializeViews();
        }
    }

    private void showSelectList() {
        final SelectListField selectListField = this;

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(mContext);
        // Custom title view so that long titles wrap in the dialog
        TextView customTitleView = new TextView((mContext));
        customTitleView.setPaddingRelative((int) mContext.getResources().getDimension(R.dimen.custom_dialog_title_horizontal_padding), (int) mContext.getResources().getDimension(R.dimen.custom_dialog_title_top_padding),
                (int) mContext.getResources().getDimension(R.dimen.custom_dialog_title_horizontal_padding), (int) mContext.getResources().getDimension(R.dimen.custom_dialog_title_bottom_padding));
        customTitleView.setTextAppearance(mContext, R.style.TextAppearance_ContentBoldLarge);
        customTitleView.setText(mModuleField.realmGet$value());
        builderSingle.setCustomTitle(customTitleView);

        List<CharSequence> spinnerArray = new ArrayList<>();

        // An optional field gets a placeholder item at index 0, which shifts every real entry down
        // by one.
        if (mModuleField.isOptional()) {
            spinnerArray.add(mContext.getString(R.string.single_select_default_val));
        }

        // The entries shown are kept in shownFieldValues one for one, because the click handler
        // indexes that list by position. Disabled or internal-only entries are left out of both.
        final List<ModuleFieldValue> shownFieldValues = new ArrayList<>();
        for (final ModuleFieldValue moduleFieldValue : mModuleFieldValueList) {
            if (!moduleFieldValue.realmGet$internal_only() && !moduleFieldValue.realmGet$disabled()) {
                spinnerArray.add(moduleFieldValue.getDisplayValue());
                shownFieldValues.add(moduleFieldValue);
            }
        }

        builderSingle.setItems(spinnerArray.toArray(new CharSequence[spinnerArray.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For example, an optional field with entries A and B shows [placeholder, A, B];
                // tapping index 2 becomes index 1 in shownFieldValues, which is B. Tapping index 0
                // clears the selection and the text.
                if (mModuleField.isOptional()) {
                    if (which == 0) {
                        mSelectedFieldValue = null;
                        mValueView.setText("");
                        return;
                    } else {
                        which = --which;
                    }
                }

                mSelectedFieldValue = shownFieldValues.get(which);

                if (mSelectedFieldValue != null) {
                    if (TextUtils.isEmpty(mSelectedFieldValue.getDisplayValue())) {
                        mValueView.setText("");
                    } else {
                        mValueView.setText(mSelectedFieldValue.getDisplayValue());
                    }

                    if (mDataChangeListener != null) {
                        mDataChangeListener.onViewDataChanged(selectListField);
                    }
                }
            }
        });

        builderSingle.setNegativeButton(mContext.getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.show();
    }

    /**
     * The given list is copied, so later changes to the caller's list do not reach this field.
     * Entries are not filtered here; setValue and showSelectList skip disabled or internal-only
     * ones.
     */
    public void setDynamicModuleFieldValues(List<ModuleFieldValue> moduleFieldValueList) {
        mModuleFieldValueList = new ArrayList<>();
        mModuleFieldValueList.addAll(moduleFieldValueList);
        // Clears the shown text and sets the selection to the entry keyed "[]", or to null when
        // none has that key, then notifies the listener.
        setValue("[]");
        initializeViews();
    }
}
