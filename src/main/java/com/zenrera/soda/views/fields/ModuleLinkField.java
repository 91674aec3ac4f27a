/*
 * Shows a module link as one of two buttons that share the same text and click handling, with
 * setLinkMode choosing which one is visible. The ModuleLink is only stored for callers to read
 * back. A listener passed to setOnClickListener receives this field, not the inner button, so a
 * handler can call getModuleLink on it. The field holds no editable value.
 */
package com.zenrera.soda.views.fields;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.modulelinks.ModuleLink;

public class ModuleLinkField extends BaseField {

    private Button mButtonView;
    private Button mLinkButtonView;
    private OnClickListener mOnClickListener;
    private ModuleLink mModuleLink;
    /**
     * Self reference that the inner click listeners pass as the clicked view.
     */
    private ModuleLinkField mThis;

    public ModuleLinkField(Context context) {
        super(context);
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_field_button, this);
        mButtonView = (Button) this.findViewById(R.id.button);
        mLinkButtonView = (Button) this.findViewById(R.id.link_button);
        mThis = this;
    }

    public void setText(String text) {
        mButtonView.setText(text);
        mLinkButtonView.setText(text);
    }

    /**
     * Makes exactly one of the two buttons visible; before any call both keep their layout's
     * visibility.
     */
    public void setLinkMode(boolean isLinkMode) {
        mButtonView.setVisibility(isLinkMode ? GONE : VISIBLE);
        mLinkButtonView.setVisibility(isLinkMode ? VISIBLE : GONE);
    }

    public void setModuleLink(ModuleLink moduleLink) {
        this.mModuleLink = moduleLink;
    }

    public ModuleLink getModuleLink() {
        return this.mModuleLink;
    }

    /**
     * Replaces the view's own click handling: the listener is stored and both buttons forward
     * clicks to it with this field as the source, while the field itself gets no listener. Passing
     * null makes later clicks do nothing.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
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

    /**
     * The value methods are inert because a link button carries no editable value.
     */
    @Override
    public String getValue() {
        return null;
    }

    @Override
    public void setValue(String value) {
    }

    @Override
    public boolean hasChanged(String value) {
        return false;
    }
}
