/*
 * Renders the heading of a dashboard group as a single text view. It has no image, subtitle or
 * click handling; the entry styles it and may tint its background.
 */
package com.zenrera.soda.views.dashboard;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.module.ModuleJsonData.Dashboard.DashboardEntry;

import timber.log.Timber;

public class DashboardGroupHeaderItemView extends LinearLayout {

    private Context mContext;
    private TextView mTitleView;

    public DashboardGroupHeaderItemView(Context context) {
        super(context);

        mContext = context;
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_dashboard_group_header_item, this);

        mTitleView = (TextView) findViewById(R.id.tv_title);
    }

    public void configure(DashboardEntry entry) {
        // A null title leaves the text view empty.
        mTitleView.setText(entry.title);
        // The entry styles the view only after the title text is in place.
        entry.configureGroupTitleView(mTitleView);

        if (!TextUtils.isEmpty(entry.background_color)) {
            // An unparseable color string is logged and leaves the background as it was, so bad
            // color data cannot stop the header from showing.
            try {
                setBackgroundColor(Color.parseColor(entry.background_color));
            } catch (Throwable t) {
                Timber.w(t);
            }
        }
    }
}
