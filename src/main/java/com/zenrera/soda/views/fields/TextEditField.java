/*
 * Shows a titled, editable text box for a module field and reports each text change to the
 * data-change listener held by the base class. The value is whatever the box currently holds, and
 * hasChanged compares it with an original supplied by the caller. While the box has focus in
 * landscape, the title is echoed as its hint. An annotation line stays hidden until it is given
 * non-empty text, and editing can be switched on or off after construction.
 */
package com.zenrera.soda.views.fields;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.module.ModuleField;
import com.zenrera.soda.utils.GeneralUtils;

public class TextEditField extends BaseField {
    private TextView mTitleView;
    protected TextView mAnnotationView;
    private EditText mValueView;

    /**
     * Stores the field after inflation; the one-argument constructor does not set mModuleField.
     */
    public TextEditField(Context context, ModuleField moduleField) {
        super(context);
        initializeViews(context);

        mModuleField = moduleField;
    }

    public TextEditField(Context context) {
        super(context);
        initializeViews(context);
    }

    private void initializeViews(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_field_text_edit, this);

        mTitleView = findViewById(R.id.tv_title);
        mAnnotationView = findViewById(R.id.tv_annotation);
        // The annotation view is null-checked here and in setAnnotation, so a layout without it
        // still works.
        if (mAnnotationView != null) {
            mAnnotationView.setVisibility(View.GONE);
        }
        mValueView = findViewById(R.id.value);
        // Uses the value mIsEditable holds once the base constructor has run; later changes go
        // through setEditable.
        mValueView.setEnabled(mIsEditable);
        final TextEditField textEditField = this;
        mValueView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires for programmatic setText too, so setValue also notifies the listener.
                if (mDataChangeListener != null) {
                    mDataChangeListener.onViewDataChanged(textEditField);
                }
            }
        });
        mValueView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    final DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
                    // check to see if we are landscape
                    if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                        // Width above height counts as landscape: at 1920 by 1080 pixels the title
                        // becomes the hint, while at 1080 by 1920 the hint is cleared.
                        mValueView.setHint(mTitleView.getText());
                    }
                    else {
                        mValueView.setHint(null);
                    }
                }
                else {
                    // Losing focus clears the hint in either orientation.
                    mValueView.setHint(null);
                }
            }
        });
    }

    public void setTitle(String title) {
        this.mTitleView.setText(title);
    }

    public void setValue(String value) {
        mValueView.setText(value);
    }

    @Override
    public boolean hasChanged(String compareTo) {
        // True when the helper finds the original and current text unequal; its two boolean
        // options are passed through unchanged.
        return !GeneralUtils.isStringEqual(compareTo, getValue(), true, true);
    }

    public EditText getValueView() {
        return mValueView;
    }

    public void setAnnotation(String annotation) {
        if (mAnnotationView != null) {
            if (TextUtils.isEmpty(annotation)) {
                mAnnotationView.setText("");
                mAnnotationView.setVisibility(View.GONE);
            }
            else {
                mAnnotationView.setText(annotation);
                mAnnotationView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setValueLength(int valueLength) {
        // Zero or negative leaves the current filters in place; a positive value replaces all
        // earlier filters, so 10 cuts both typing and setText at ten characters.
        if (valueLength > 0) {
            mValueView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(valueLength)});
        }
    }

    public String getValue() {
        return mValueView.getText().toString();
    }

    public void setEditable(boolean editable) {
        // Skips the view update when the state already matches.
        if (mIsEditable != editable) {
            mIsEditable = editable;
            mValueView.setEnabled(mIsEditable);
        }
    }


    public String getTitle() {
        return mTitleView.getText().toString();
    }
}
