/*
 * Builds one dashboard row inside an inflated container, choosing child views by the item's type:
 * one flat entry, one group header, or a horizontal row of group tiles separated by fixed gaps.
 * configure clears the container first, so calling it again replaces the children instead of
 * adding to them. heightBasis and widthBasis pass through to the item and entry size methods. The
 * click listener reaches flat entries and group tiles, but not headers.
 */
package com.zenrera.soda.views.dashboard;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.module.ModuleJsonData.Dashboard.DashboardEntry;
import com.zenrera.soda.data.model.module.ModuleJsonData.Dashboard.DashboardItem;

public class DashboardItemView extends LinearLayout {

    private Context mContext;
    private LinearLayout mContainerView;

    public DashboardItemView(Context context) {
        super(context);

        mContext = context;

        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_dashboard, this);

        mContainerView = (LinearLayout) findViewById(R.id.container);
    }

    public void configure(int heightBasis, int widthBasis, DashboardItem dashboardItem, OnClickListener listener) {
        // After clearing, an item with no entries, or of a type not handled below, leaves the
        // container empty.
        mContainerView.removeAllViews();

        if (dashboardItem.type == DashboardItem.Type.FLAT) {
            if (dashboardItem.entries.size() > 0) {
                DashboardFlatItemView view = new DashboardFlatItemView(mContext);
                // Only the first entry is shown; it fills the width and takes the height the item
                // derives from heightBasis.
                LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dashboardItem.getHeightInPixels(heightBasis));
                view.setLayoutParams(params);
                view.configure(dashboardItem.entries.get(0), listener);
                mContainerView.addView(view);
            }
        } else if (dashboardItem.type == DashboardItem.Type.GROUP_HEADER) {
            if (dashboardItem.entries.size() > 0) {
                DashboardGroupHeaderItemView view = new DashboardGroupHeaderItemView(mContext);
                view.configure(dashboardItem.entries.get(0));
                mContainerView.addView(view);
            }
        } else if (dashboardItem.type == DashboardItem.Type.GROUP_ROW) {
            if (dashboardItem.entries.size() > 0) {
                // The cast needs the container's parent in the layout to be a LinearLayout;
                // centering keeps a row narrower than its parent in the middle.
                LayoutParams params = (LayoutParams) mContainerView.getLayoutParams();
                params.gravity = Gravity.CENTER_HORIZONTAL;
                mContainerView.setLayoutParams(params);

                LinearLayout groupLayout = new LinearLayout(mContext);
                groupLayout.setOrientation(LinearLayout.HORIZONTAL);
                groupLayout.setPaddingRelative((int)mContext.getResources().getDimension(R.dimen.dashboard_group_horizontal_padding), 0, (int)mContext.getResources().getDimension(R.dimen.dashboard_group_horizontal_padding), 0);
                groupLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                // This is the width not given to tiles: padding on both sides plus one gap between
                // each pair of tiles. With 16 px padding, an 8 px gap and 3 entries it is 16*2 +
                // 8*2 = 48. Each dimension is truncated to an int before it is added.
                int totalGapsWidth = (int)mContext.getResources().getDimension(R.dimen.dashboard_group_horizontal_padding) * 2 + (int)mContext.getResources().getDimension(R.dimen.dashboard_group_item_horizontal_gap) * (dashboardItem.entries.size() - 1);

                for (int i = 0; i < dashboardItem.entries.size(); i++) {
                    DashboardEntry entry = dashboardItem.entries.get(i);

                    // A spacer goes before every tile except the first, giving entries.size() - 1
                    // gaps, the count used in totalGapsWidth.
                    if (i > 0) {
                        Space spacer = new Space(mContext);
                        spacer.setLayoutParams(new ViewGroup.LayoutParams((int)mContext.getResources().getDimension(R.dimen.dashboard_group_item_horizontal_gap), LayoutParams.WRAP_CONTENT));
                        groupLayout.addView(spacer);
                    }

                    DashboardGroupItemView view = new DashboardGroupItemView(mContext);
                    // Each entry computes its tile width from widthBasis and the gap total, and
                    // its height from heightBasis.
                    LayoutParams viewParams = new LinearLayout.LayoutParams(entry.getWidthInPixels(widthBasis, totalGapsWidth), entry.getHeightInPixels(heightBasis));
                    view.setLayoutParams(viewParams);
                    view.configure(entry, listener);
                    groupLayout.addView(view);
                }

                mContainerView.addView(groupLayout);
            }
        }
    }
}
