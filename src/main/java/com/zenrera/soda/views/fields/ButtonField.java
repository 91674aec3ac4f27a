/*
 * Renders a form action as a clickable button rather than a data field: it holds no value, so
 * getValue returns null, setValue ignores its input and hasChanged is always false. The layout
 * carries two buttons, a normal one and a link-styled one, that always show the same text.
 * setLinkMode picks which one is visible, and setOnClickListener wires both of them to one stored
 * listener.
 */
package com.zenrera.soda.views.fields;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.module.ModuleField;

public class ButtonField extends BaseField {

    private Button mButtonView;
    private Button mLinkButtonView; //link-styled alternative to mButtonView
    private OnClickListener mOnClickListener;

    /**
     * Set by the ModuleField constructor instead of BaseField's field of the same name, which
     * stays null in this class; getModuleField is overridden to return this one.
     */
    private ModuleField mModuleField;
    /**
     * Holds this field so the inner click handlers can pass the ButtonField, not the tapped
     * Button, to the listener.
     */
    private ButtonField mThis;

    public ButtonField(Context context) {
        super(context);
        initializeViews(context);
    }

    public ButtonField(Context context, ModuleField field) {
        super(context);
        mModuleField = field;
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_field_button, this);

        mButtonView = (Button) findViewById(R.id.button);
        mLinkButtonView = (Button) findViewById(R.id.link_button);

        mThis = this;
    }

    public void setText(String text) {
        mButtonView.setText(text);
        mLinkButtonView.setText(text);
    }

    public void setLinkMode(boolean isLinkMode) {
        if (isLinkMode) {
            mButtonView.setVisibility(GONE);
            mLinkButtonView.setVisibility(VISIBLE);
        } else {
            mButtonView.setVisibility(VISIBLE);
            mLinkButtonView.setVisibility(GONE);
        }
    }

    @Override
    public ModuleField getModuleField() {
        return mModuleField;
    }

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public void setValue(String value) {
    }

    /**
     * Clicks on either inner button are forwarded with this field as the view, so a caller sees
     * the same source whichever button setLinkMode shows.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
        mButtonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(mThis);
                }
            }
        });
        mLinkButtonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(mThis);
                }
            }
        });
    }

    @Override
    public boolean hasChanged(String initValue) {
        return false;
    }
}
