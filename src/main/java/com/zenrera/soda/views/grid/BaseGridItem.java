/*
 * Builds a grid cell from a MenuItem. The constructor stores the item, inflates the layout
 * resource id chosen by a subclass into this LinearLayout, and fills the shared icon, title, error
 * and badge views from the item. Round, square and wide subclasses pass their own layout and then
 * restyle the protected views, so they depend on initializeViews having already run. The icon
 * comes from a URL through Picasso, tinted by an explicit or brand color, or from a local
 * placeholder drawable. When the MenuItem is null, the layout is inflated but no view is filled.
 */
package com.zenrera.soda.views.grid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.menu.MenuItem;
import com.squareup.picasso.Picasso;

import timber.log.Timber;

/**
 * Super-class to render an item in the grid.
 */
public class BaseGridItem extends LinearLayout {

    /**
     * Item rendered by this cell; may be null, in which case initializeViews only inflates the
     * layout.
     */
    private MenuItem mMenuItem;

    /**
     * Protected so subclasses can restyle them after the base constructor returns; each is found
     * by a fixed id, so findViewById leaves a field null when the inflated layout lacks that id.
     */
    protected ImageView mIconView;
    protected TextView mTitleView;
    protected TextView mErrorView;
    protected TextView mBadgeView;

    public BaseGridItem(Context context, MenuItem menuItem, int contentViewId) {
        super(context);

        mMenuItem = menuItem;

        // The item must be assigned before this call, because initializeViews reads mMenuItem to
        // fill the views.
        initializeViews(context, contentViewId);
    }

    /**
     * Binding uses icon, tv_title and tv_error directly, and tv_badge only when it was found.
     */
    public void initializeViews(final Context context, int id) {

        // Inflate the correct content layout.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        // The two-argument inflate attaches the inflated hierarchy to this view, so the ids below
        // are found among this cell's children.
        inflater.inflate(id, this);

        // Find the icon, title, error and badge views.
        mIconView = (ImageView) this.findViewById(R.id.icon);
        mTitleView = (TextView) this.findViewById(R.id.tv_title);
        mErrorView = (TextView) this.findViewById(R.id.tv_error);
        mBadgeView = (TextView) this.findViewById(R.id.tv_badge);

        if (mMenuItem != null) {
            // Set the title.
            mTitleView.setText(mMenuItem.realmGet$name());

            // Set the icon.
            if (!TextUtils.isEmpty(mMenuItem.realmGet$icon_url())) {
                // Only the input and fontawesome icon types load a remote image; any other type
                // with a URL falls through to the local placeholder.
                if (mMenuItem.realmGet$icon_type().equalsIgnoreCase("input") || mMenuItem.realmGet$icon_type().equalsIgnoreCase("fontawesome")) {

                    // An explicit icon_color wins; a fontawesome icon without one gets the brand
                    // color, while an input icon without one stays untinted. SRC_ATOP keeps the
                    // image's shape and replaces its color.
                    if (!TextUtils.isEmpty(mMenuItem.realmGet$icon_color())) {
                        // Color.parseColor throws on a string it cannot parse; that failure is
                        // only logged, and the icon stays untinted.
                        try {
                            mIconView.setColorFilter(Color.parseColor(mMenuItem.realmGet$icon_color()), PorterDuff.Mode.SRC_ATOP);
                        } catch (Throwable t) {
                            Timber.d(t);
                        }
                    } else if (mMenuItem.realmGet$icon_type().equalsIgnoreCase("fontawesome")) {
                        mIconView.setColorFilter(ContextCompat.getColor(context, R.color.brandColor), PorterDuff.Mode.SRC_ATOP);
                    }

                    // Use the icon from url.
                    Picasso.get().load(mMenuItem.realmGet$icon_url()).placeholder(R.drawable.empty_icon).into(mIconView);
                } else {
                    // use a drawable in the app drawable folder
                    int resId = context.getResources().getIdentifier("grid_menu_item_image_placeholder", "drawable", context.getPackageName());
                    // getIdentifier returns 0 when the app has no drawable with that name, so
                    // empty_icon is used instead.
                    resId = (resId != 0) ? resId : R.drawable.empty_icon;
                    mIconView.setImageResource(resId);
                }
            } else {
                // use a drawable in the app drawable folder
                int resId = context.getResources().getIdentifier("grid_menu_item_image_placeholder", "drawable", context.getPackageName());
                // Same lookup as above, used when the item has no icon URL at all.
                resId = (resId != 0) ? resId : R.drawable.empty_icon;
                mIconView.setImageResource(resId);
            }

            // Set the changes count badge.
            if (!TextUtils.isEmpty(mMenuItem.realmGet$module_id()) && mBadgeView != null) {
                int changesCount = mMenuItem.getChangeCountToDisplay();
                // Zero or negative counts hide the badge; a count of 3 shows the text "3".
                if (changesCount > 0) {
                    mBadgeView.setVisibility(VISIBLE);
                    mBadgeView.setText(Integer.toString(changesCount));
                } else {
                    mBadgeView.setVisibility(GONE);
                }
            }

            // Set the error state.
            MenuItem.ErrorState errorState = mMenuItem.getErrorState();
            // If getErrorState returns none of these three values, the error view keeps its
            // inflated visibility.
            if (errorState == MenuItem.ErrorState.NORMAL) {
                mErrorView.setVisibility(GONE);
            } else if (errorState == MenuItem.ErrorState.WARNING) {
                mErrorView.setVisibility(VISIBLE);
                // Warnings and errors share one view and differ only in background drawable.
                mErrorView.setBackgroundResource(R.drawable.warning_background);
            } else if (errorState == MenuItem.ErrorState.ERROR) {
                mErrorView.setVisibility(VISIBLE);
                mErrorView.setBackgroundResource(R.drawable.badge_background);
            }
        }
    }

    /**
     * Returns the item given to the constructor, which may be null.
     */
    public MenuItem getMenuItem()
    {
        return mMenuItem;
    }
}
