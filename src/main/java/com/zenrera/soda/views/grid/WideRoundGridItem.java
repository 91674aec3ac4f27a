/*
 * Wide round grid cell: inflates the wide layout through the base class. It insets the inner
 * container left and right by the given margin and gives the container a white background whose
 * corner radius is half the round icon diameter.
 */
package com.zenrera.soda.views.grid;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.menu.MenuItem;
import com.zenrera.soda.utils.ViewUtils;

/**
 * Displays an item in the grid.
 */
public class WideRoundGridItem extends BaseGridItem {

    /**
     * Inner LinearLayout from the wide layout; its layout params are cast to
     * RelativeLayout.LayoutParams, so its parent must be a RelativeLayout.
     */
    protected LinearLayout mContainer;

    public WideRoundGridItem(Context context, MenuItem menuItem, int margin) {
        super(context, menuItem, R.layout.view_grid_item_wide);

        mContainer = (LinearLayout) this.findViewById(R.id.container);
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) mContainer.getLayoutParams();
        // Pixel margins go on the left and right only, with top and bottom set to 0; a margin of
        // 16 gives 16 px on each side.
        containerParams.setMargins(margin, 0, margin, 0);

        // Set the drawable to be white and round.
        ViewUtils.setBackground(mContainer, ContextCompat.getColor(context, android.R.color.white), getResources().getDimension(R.dimen.grid_round_icon_diameter) / 2, (getResources().getBoolean(R.bool.grid_show_button_borders) ? (int) getResources().getDimension(R.dimen.grid_border_width) : 0), ContextCompat.getColor(context, R.color.brandColor));

    }
}
