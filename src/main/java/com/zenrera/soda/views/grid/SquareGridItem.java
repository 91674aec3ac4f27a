/*
 * Square grid cell: inflates the square layout through the base class and gives the whole cell a
 * white rounded background with an optional brand border.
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
public class SquareGridItem extends BaseGridItem {


    public SquareGridItem(Context context, MenuItem menuItem) {
        super(context, menuItem, R.layout.view_grid_item_square);

        // Border width is grid_border_width truncated to int when grid_show_button_borders is
        // true, and 0 otherwise; the corner radius stays a float.
        ViewUtils.setBackground(this, ContextCompat.getColor(context, android.R.color.white), getResources().getDimension(R.dimen.grid_square_item_background_radius), (getResources().getBoolean(R.bool.grid_show_button_borders) ? (int) getResources().getDimension(R.dimen.grid_border_width) : 0),ContextCompat.getColor(context, R.color.brandColor));
    }
}
