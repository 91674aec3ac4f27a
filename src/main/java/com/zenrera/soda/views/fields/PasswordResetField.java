/*
 * Inflates a layout holding one reset-link text view whose text callers set through setText; it
 * carries no field value, so getValue returns null, setValue ignores its input and hasChanged is
 * always false.
 */
package com.zenrera.soda.views.fields;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.zenrera.soda.R;

public class PasswordResetField extends BaseField{

    private TextView mResetLinkView;

    public PasswordResetField(Context context) {
        super(context);
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_field_password_reset, this);
        // setText relies on this lookup, which the constructor performs.
        mResetLinkView = findViewById(R.id.tv_reset_link);
    }

    public void setText(String text) {
        mResetLinkView.setText(text);
    }

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public void setValue(String valueString) {

    }

    @Override
    public boolean hasChanged(String compareValue) {
        return false;
    }
}
