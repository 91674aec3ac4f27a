/*
 * Wraps one inflated button, labelled with the submit string, so that click listeners receive this
 * wrapper view rather than the inner button.
 */
package com.zenrera.soda.views.assessment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenrera.soda.R;

public class AssessmentButtonView extends LinearLayout {

    private Button mButtonView;
    private OnClickListener mOnClickListener;
    /**
     * Holds this view so the anonymous listener below can hand the wrapper, not the button, to the
     * outer listener.
     */
    private AssessmentButtonView mThis;

    public AssessmentButtonView(Context context) {
        super(context);

        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_field_button, this);

        mButtonView = (Button) findViewById(R.id.button);
        mButtonView.setText(R.string.submit_button_label);

        mThis = this;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
        // The inner button carries the clicks, and the stored listener is read at click time, so
        // passing null makes clicks do nothing.
        mButtonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(mThis);
                }
            }
        });
    }
}
