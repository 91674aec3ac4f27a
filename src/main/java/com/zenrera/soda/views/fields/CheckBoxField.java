package com.zenrera.soda.views.fields;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.zenrera.soda.data.model.module.ModuleField;
import com.zenrera.soda.utils.StringUtils;

/**
 * A single check box with its label: CHECKBOX and BOOLEAN form fields, and the "CC myself" option
 * of the campaign e-mail. The value is "true" while checked and empty while unchecked, so a
 * required check box counts as empty until it is checked, and a read-only boolean without a true
 * value has nothing to show. setValue takes any of the server's boolean spellings ("true", "1").
 */
public class CheckBoxField extends BaseField {

    private CheckBox mCheckBox;

    public CheckBoxField(Context context) {
        super(context);
        initializeViews(context);
    }

    public CheckBoxField(Context context, ModuleField field) {
        super(context, field);
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        // 16 dp at the start and end, 8 dp at the top and bottom, scaled by screen density.
        int horizontalPadding = (int) (16 * density);
        int verticalPadding = (int) (8 * density);
        setPaddingRelative(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        mCheckBox = new CheckBox(context);
        mCheckBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Unlike an option row in CheckBoxArrayFieldValue, every change is reported here. That
        // includes changes from setValue and setCheckboxState, not only taps.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mDataChangeListener != null) {
                    mDataChangeListener.onViewDataChanged(CheckBoxField.this);
                }
            }
        });
        addView(mCheckBox);
    }

    public void setTitle(String title) {
        mCheckBox.setText(title);
    }

    public CheckBox getCheckBox() {
        return mCheckBox;
    }

    public boolean getIsChecked() {
        return mCheckBox.isChecked();
    }

    public void setCheckboxState(boolean isChecked) {
        mCheckBox.setChecked(isChecked);
    }

    @Override
    public String getValue() {
        // Empty rather than "false" when unchecked, so a required check box fails as empty.
        return mCheckBox.isChecked() ? "true" : "";
    }

    @Override
    public void setValue(String value) {
        mCheckBox.setChecked(StringUtils.booleanValue(value));
    }

    @Override
    public boolean hasChanged(String initValue) {
        // The comparison is done as booleans, so an initial "1" and a checked box count as
        // unchanged.
        return StringUtils.booleanValue(initValue) != mCheckBox.isChecked();
    }

    /**
     * Sent as a JSON boolean rather than the "true"/"" text value.
     */
    @Override
    public Object getDataObjectForSendData(String value) {
        // The argument is the text value, so getValue's "true" goes out as a JSON true.
        return StringUtils.booleanValue(value);
    }
}
