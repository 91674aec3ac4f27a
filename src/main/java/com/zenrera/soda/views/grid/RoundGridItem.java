/*
 * Round grid cell: inflates the round layout through the base class. It then either removes the
 * icon padding or gives the icon a white circular background with an optional brand-colored
 * border, and finally applies the circle label color to the title.
 */
package com.zenrera.soda.views.grid;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.menu.MenuItem;
import com.zenrera.soda.utils.ViewUtils;

/**
 * Displays an item in the grid.
 */
public class RoundGridItem extends BaseGridItem {

    public RoundGridItem(Context context, MenuItem menuItem, boolean hideBandColors) {
        super(context, menuItem, R.layout.view_grid_item_round);

        // With band colors hidden, the icon loses its padding and no background is set here.
        // Otherwise the radius is half the icon diameter, which makes a circle, and the border
        // width is zero unless grid_show_button_borders is true.
        if (hideBandColors) {
            mIconView.setPaddingRelative(0, 0, 0, 0);
        } else {
            // Set the drawable to be white and round.
            ViewUtils.setBackground(mIconView, ContextCompat.getColor(context, android.R.color.white), getResources().getDimension(R.dimen.grid_round_icon_diameter) / 2, (getResources().getBoolean(R.bool.grid_show_button_borders) ? (int) getResources().getDimension(R.dimen.grid_border_width) : 0), ContextCompat.getColor(context, R.color.brandColor));
        }

        mTitleView.setTextColor(ContextCompat.getColor(context, R.color.gridCircleLabelColor));
    }
}
