/*
 * Wide square grid cell: reuses the wide layout from the round variant. It insets the error view
 * from the top and start edges and the badge from the top and end edges by
 * grid_square_item_padding, and gives the whole cell the same white rounded background as the
 * square cell.
 */
package com.zenrera.soda.views.grid;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.menu.MenuItem;
import com.zenrera.soda.utils.ViewUtils;

/**
 * Displays an item in the grid.
 */
public class WideSquareGridItem extends BaseGridItem {

    public WideSquareGridItem(Context context, MenuItem menuItem, int margin) {
        super(context, menuItem, R.layout.view_grid_item_wide);

        // Make sure all of the error badges etc are inset properly.
        // First, move the error field.
        RelativeLayout.LayoutParams errorParams = (RelativeLayout.LayoutParams) mErrorView.getLayoutParams();
        // setMargins fixes the top inset and zeroes the other sides; the following setMarginStart
        // then supplies the start inset, so both calls are needed. The cast requires the error
        // view to sit in a RelativeLayout.
        errorParams.setMargins(0, (int) getResources().getDimension(R.dimen.grid_square_item_padding), 0, 0);
        errorParams.setMarginStart((int) getResources().getDimension(R.dimen.grid_square_item_padding));

        // Next, move the badge count.
        RelativeLayout.LayoutParams badgeParams = (RelativeLayout.LayoutParams) mBadgeView.getLayoutParams();
        // The badge mirrors the error view but is inset from the end edge, so the two sit in
        // opposite top corners.
        badgeParams.setMargins(0, (int) getResources().getDimension(R.dimen.grid_square_item_padding), 0, 0);
        badgeParams.setMarginEnd((int) getResources().getDimension(R.dimen.grid_square_item_padding));

        // Border width is zero unless grid_show_button_borders is true; the radius matches the
        // square cell so both square variants look alike.
        ViewUtils.setBackground(this, ContextCompat.getColor(context, android.R.color.white), getResources().getDimension(R.dimen.grid_square_item_background_radius), (getResources().getBoolean(R.bool.grid_show_button_borders) ? (int) getResources().getDimension(R.dimen.grid_border_width) : 0), ContextCompat.getColor(context, R.color.brandColor));
    }
}
