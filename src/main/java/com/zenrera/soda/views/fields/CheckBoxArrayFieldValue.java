package com.zenrera.soda.views.fields;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.module.ModuleFieldValue;

/**
 * One option row of a CheckBoxArrayField: a check box labelled with the option, indented by its
 * depth in the option tree. A tap reports the new state to the field (which may clear the other
 * rows in single-select mode); setCheckboxState changes the state without reporting it.
 */
public class CheckBoxArrayFieldValue extends LinearLayout {

    public interface CheckStateChangeListener {
        void onCheckStateChanged(CheckBoxArrayFieldValue checkBoxArrayFieldValue, boolean isChecked);
    }

    private final ModuleFieldValue mModuleFieldValue;
    private final CheckBox mCheckBox;
    private CheckStateChangeListener mCheckStateChangeListener;

    /**
     * There is one row per option value. Disabled options keep their label, so the tree still
     * reads in full.
     */
    public CheckBoxArrayFieldValue(Context context, ModuleFieldValue moduleFieldValue) {
        super(context);
        mModuleFieldValue = moduleFieldValue;
        setOrientation(HORIZONTAL);

        mCheckBox = new CheckBox(context);
        mCheckBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mCheckBox.setText(moduleFieldValue.getDisplayValue());
        // Disabled options are shown but cannot be picked.
        mCheckBox.setEnabled(!moduleFieldValue.realmGet$disabled());
        // A click listener rather than a checked-change listener, so only user taps are reported.
        // setCheckboxState changes the box silently. By the time onClick runs, the box has already
        // toggled, so isChecked is the new state.
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckStateChangeListener != null) {
                    mCheckStateChangeListener.onCheckStateChanged(CheckBoxArrayFieldValue.this, mCheckBox.isChecked());
                }
            }
        });
        addView(mCheckBox);
    }

    public void setCheckStateChangeListener(CheckStateChangeListener listener) {
        mCheckStateChangeListener = listener;
    }

    /**
     * Indents the row by one list indent per level, so child options sit under their parent.
     */
    public void setDepth(int depth) {
        // Depth 0 means no indent. The multiplication happens in pixels before truncating: depth 2
        // with a 24.5 px offset gives 49 px. Top, end and bottom padding are kept.
        int indent = (int) (depth * getResources().getDimension(R.dimen.list_item_indent_offset));
        setPaddingRelative(indent, getPaddingTop(), getPaddingEnd(), getPaddingBottom());
    }

    public boolean getIsChecked() {
        return mCheckBox.isChecked();
    }

    /**
     * This does not notify the listener, so the field can clear other rows without a feedback
     * loop.
     */
    public void setCheckboxState(boolean isChecked) {
        mCheckBox.setChecked(isChecked);
    }

    /**
     * The option key (prefixed with its parents' keys for nested options) that the field sends.
     */
    public String getModuleFieldValueKey() {
        return mModuleFieldValue.realmGet$key();
    }
}
