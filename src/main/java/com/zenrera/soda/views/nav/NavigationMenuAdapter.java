/*
 * Binds a list of NavigationMenuItem rows into a RecyclerView. Headers are drawn as plain titles,
 * and other rows show an icon, a title, a change-count badge and an error marker. getItemViewType
 * reads each row's type, onCreateViewHolder uses that type to choose a layout and holder, and
 * onBindViewHolder fills the holder from the row's title and its optional backing MenuItem. The
 * adapter holds the caller's list and click listener by reference, and every non-header row view
 * shares that one listener. Because holders are recycled, binding resets the badge, the error
 * marker and any pending icon load before filling them again.
 */
package com.zenrera.soda.views.nav;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.menu.MenuItem;
import com.squareup.picasso.Picasso;

import java.util.List;

import timber.log.Timber;

public class NavigationMenuAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Read directly by getItemCount, getItemViewType and binding, so positions in this list are
     * adapter positions. getMenuItem and getMenuItems hand out this same list.
     */
    private List<NavigationMenuItem> mMenuItems;
    private View.OnClickListener mClickListener;
    /**
     * When false, item rows hide their icon view entirely and no icon is loaded.
     */
    private boolean mShowIcons;

    public NavigationMenuAdapter(Context context,
                                 List<NavigationMenuItem> menuItems,
                                 boolean showIcons,
                                 View.OnClickListener listener) {
        super();

        mContext = context;
        mMenuItems = menuItems;
        mShowIcons = showIcons;
        mClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Only TYPE_HEADER gets the header layout; any other type value, TYPE_ITEM included, is
        // built as a clickable item row.
        if (viewType == NavigationMenuItem.TYPE_HEADER) {
            View v = inflater.inflate(R.layout.item_nav_menu_header, parent, false);
            return new NavigationMenuAdapter.HeaderViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.item_nav_menu, parent, false);
            // Attached once per created view, so recycled rows keep it. The listener receives the
            // row's root view, and headers get no listener at all.
            v.setOnClickListener(mClickListener);
            return new NavigationMenuAdapter.ItemViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NavigationMenuItem item = mMenuItems.get(position);

        // The holder class follows from the view type chosen in getItemViewType, so a header row
        // always reaches the else branch with a HeaderViewHolder.
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

            itemViewHolder.titleView.setText(item.getTitle());

            MenuItem menuItem = item.getMenuItem();

            // Hidden first so rows without a MenuItem do not show a badge or error indicator left
            // over from a recycled row.
            itemViewHolder.badgeView.setVisibility(View.GONE);
            itemViewHolder.errorView.setVisibility(View.GONE);

            if (mShowIcons) {
                itemViewHolder.iconView.setVisibility(View.VISIBLE);
                // A recycled row's pending icon request would otherwise paint over this row's icon.
                Picasso.get().cancelRequest(itemViewHolder.iconView);

                // A settings row with no backing MenuItem shows the built-in gear drawable tinted
                // with the brand color. A settings row that does have a MenuItem takes the next
                // branch like any other row.
                if (item.isSettingsItem() && item.getMenuItem() == null) {
                    itemViewHolder.iconView.setColorFilter(ContextCompat.getColor(mContext, R.color.brandColor), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    itemViewHolder.iconView.setImageResource(R.drawable.ic_settings_black_36dp);
                } else if (menuItem != null) {
                    String iconUrl = menuItem.realmGet$icon_url();

                    // Tint priority: an explicit icon color from the MenuItem wins; otherwise a
                    // fontawesome icon type gets the brand color; otherwise any earlier filter is
                    // cleared. For example, an icon color of "#FF0000" tints the icon red whatever
                    // the icon type.
                    if (!TextUtils.isEmpty(menuItem.realmGet$icon_color())) {
                        try {
                            // Color.parseColor throws IllegalArgumentException for text it cannot
                            // parse; that is logged at debug level and binding continues with the
                            // icon load below.
                            itemViewHolder.iconView.setColorFilter(Color.parseColor(menuItem.realmGet$icon_color()), android.graphics.PorterDuff.Mode.SRC_ATOP);
                        } catch (Throwable tr) {
                            Timber.d(tr);
                        }
                    } else if (menuItem.realmGet$icon_type().equalsIgnoreCase("fontawesome")) {
                        itemViewHolder.iconView.setColorFilter(ContextCompat.getColor(mContext, R.color.brandColor), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    } else {
                        itemViewHolder.iconView.clearColorFilter();
                    }

                    // The placeholder shows empty_icon while the remote image loads. With no URL
                    // the empty icon is set directly, so the row does not keep a previous row's
                    // image.
                    if (!TextUtils.isEmpty(iconUrl)) {
                        Picasso.get().load(iconUrl).placeholder(R.drawable.empty_icon).into(itemViewHolder.iconView);
                    } else {
                        itemViewHolder.iconView.setImageResource(R.drawable.empty_icon);
                    }
                } else {
                    itemViewHolder.iconView.setImageResource(R.drawable.empty_icon);
                }
            } else {
                itemViewHolder.iconView.setVisibility(View.GONE);
            }

            // Rows without a MenuItem keep errorView hidden.
            if (menuItem != null) {
                // The badge shows the count as text when it is positive, for example 3 shows "3";
                // zero or a negative count hides it.
                int changeCount = menuItem.getChangeCountToDisplay();

                if (changeCount > 0) {
                    itemViewHolder.badgeView.setVisibility(View.VISIBLE);
                    itemViewHolder.badgeView.setText(Integer.toString(changeCount));
                } else {
                    itemViewHolder.badgeView.setVisibility(View.GONE);
                }

                // Display error state
                MenuItem.ErrorState errorType = menuItem.getErrorState();

                // Any other error state leaves errorView hidden.
                if (errorType == MenuItem.ErrorState.NORMAL) { // No error
                    itemViewHolder.errorView.setVisibility(View.GONE);
                } else if (errorType == MenuItem.ErrorState.WARNING) {
                    itemViewHolder.errorView.setVisibility(View.VISIBLE);
                    itemViewHolder.errorView.setBackgroundResource(R.drawable.warning_background);
                } else if (errorType == MenuItem.ErrorState.ERROR) {
                    itemViewHolder.errorView.setVisibility(View.VISIBLE);
                    itemViewHolder.errorView.setBackgroundResource(R.drawable.badge_background);
                }
            }
        } else {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

            headerViewHolder.titleView.setText(item.getTitle());
        }
    }

    @Override
    public int getItemCount() {
        return mMenuItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the row's stored type unchanged, so the values must match the constants that
        // onCreateViewHolder compares against.
        return mMenuItems.get(position).getType();
    }

    public NavigationMenuItem getMenuItem(int position) {
        return mMenuItems.get(position);
    }

    /**
     * Returns the list the adapter itself reads, not a copy.
     */
    public List<NavigationMenuItem> getMenuItems() {
        return mMenuItems;
    }

    /**
     * View references are looked up once per inflated item_nav_menu view and reused across
     * rebinds.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView errorView;
        TextView badgeView;
        ImageView iconView;

        ItemViewHolder(View v) {
            super(v);

            iconView = v.findViewById(R.id.iv_icon);
            titleView = v.findViewById(R.id.tv_title);
            errorView = v.findViewById(R.id.tv_error);
            badgeView = v.findViewById(R.id.tv_badge);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public HeaderViewHolder(View v) {
            super(v);

            titleView = v.findViewById(R.id.tv_title);
        }
    }
}
