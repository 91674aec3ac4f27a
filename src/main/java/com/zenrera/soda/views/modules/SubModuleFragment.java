/*
 * Lists the children of one stored menu item and opens the chosen child. Only the menu id is kept
 * in the arguments, so each loadAdapter call reads the menu item fresh from DataManager. It keeps
 * non-null children whose type is not UNKNOWN, drops those whose location-link access type for
 * their database and module is HIDDEN, and sets a new adapter. The list is rebuilt when the view
 * is created, on every resume, and on data or form-queue updates while the fragment is attached. A
 * tapped system shortcut goes straight to the activity. Any other child records its module id for
 * badge clearing, passes location validation, and then opens the fragment the activity builds for
 * it.
 */
package com.zenrera.soda.views.modules;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.soda.R;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.data.LocationLinkManager;
import com.zenrera.soda.data.model.locationlinks.LocationLinkModuleLink;
import com.zenrera.soda.data.model.menu.MenuItem;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.views.BaseActivity;
import com.zenrera.soda.views.SodaApp;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Displays a list of {@link MenuItem}s
 */
public class SubModuleFragment extends BaseModuleFragment {

    /**
     * Bundle key holding the id of the menu item whose children are listed.
     */
    private static final String ARG_MENU_ID = "arg_menu_id";

    private RecyclerView mRecyclerView;

    /**
     * Arguments are always set. An empty database name or module id is left out, while the title
     * and menu id are stored even when null.
     */
    public static SubModuleFragment newInstance(String databaseName, String moduleId, String title, String menuId) {
        SubModuleFragment fragment = new SubModuleFragment();

        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(databaseName)) {
            args.putString("arg_database_name", databaseName);
        }
        if (!TextUtils.isEmpty(moduleId)) {
            args.putString("arg_module_id", moduleId);
        }
        args.putString("arg_title", title);
        args.putString(ARG_MENU_ID, menuId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_submodule_list, container, false);

        mRecyclerView = view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // The base class's footer view is looked up and hidden; a layout without R.id.footer
        // yields null, hence the check.
        mFooterView = (ImageView) view.findViewById(R.id.footer);
        if (mFooterView != null) {
            mFooterView.setVisibility(View.GONE);
        }
        // Called after mRecyclerView is assigned, since the adapter setup and the click path both
        // use it.
        loadAdapter();

        return view;
    }

    /**
     * Rebuilds the list from the menu item currently stored for the id. When the arguments, the
     * menu item or its children list are missing, no adapter is set and any earlier one stays.
     */
    private void loadAdapter() {
        if (getArguments() != null) {
            String menuId = getArguments().getString(ARG_MENU_ID);
            MenuItem menuItem = DataManager.getInstance().getMenuItem(menuId);

            if ((menuItem != null) && (menuItem.realmGet$children() != null)) {
                // Presized to the child count. Null children and UNKNOWN types are dropped, e.g.
                // five children with one UNKNOWN leave four items before location filtering.
                List<MenuItem> menuItems = new ArrayList<MenuItem>(menuItem.realmGet$children().size());
                for (MenuItem child : menuItem.realmGet$children()) {
                    if (child != null) {
                        MenuItem.Type type = child.getType();
                        if (type != MenuItem.Type.UNKNOWN) {
                            menuItems.add(child);
                        }
                    }
                }

                final List<MenuItem> filteredMenuItems = new ArrayList<>();
                Timber.i("LOCATION LINKS: Filtering sub modules by location links");
                for (MenuItem subMenuItem : menuItems) {
                    // Only the database and module are checked, with no record id; any access type
                    // other than HIDDEN keeps the item.
                    LocationLinkModuleLink.AccessType accessType = LocationLinkManager.getInstance().getCurrentAccessType(subMenuItem.realmGet$database_name(), subMenuItem.realmGet$module_id(), null);
                    if (accessType != LocationLinkModuleLink.AccessType.HIDDEN) {
                        filteredMenuItems.add(subMenuItem);
                    }
                }

                // The listener closes over filteredMenuItems, so a row position indexes the same
                // list the adapter binds from.
                SubModuleRecyclerViewAdapter adapter = new SubModuleRecyclerViewAdapter(filteredMenuItems, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Returns NO_POSITION (-1) for a view that is no longer attached to the
                        // adapter, which get() would reject; such a tap is ignored.
                        int position = mRecyclerView.getChildAdapterPosition(v);
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        final MenuItem menuItem = filteredMenuItems.get(position);
                        final String databaseName = menuItem.realmGet$database_name();
                        final String moduleId = menuItem.realmGet$module_id();

                        // System shortcuts also skip the badge-clearing step below.
                        if (menuItem.isSystemShortcut()) {
                            // Handle click for system shortcuts.  No modules to check against
                            ((BaseActivity) getActivity()).onSystemShortcutSelected(menuItem);
                        } else {
                            if (moduleId != null) {
                                // The badge id is recorded before validation runs, so it stays
                                // recorded even when the location is locked.
                                SodaSharedPreferences.getInstance().addStringToSet(SodaApp.get(), "pref_cleared_badge_module_ids", moduleId);
                            }

                            // Validate that this module is not hidden by a location link
                            LocationLinkManager.getInstance().validateLocationLinks(getActivity(), databaseName, moduleId, null, new LocationLinkManager.OnLocationValidationListener() {
                                @Override
                                public void onSuccess() {
                                    // Nothing opens without an event listener, and a null fragment
                                    // from handleFragment is dropped without any message.
                                    if (mFragmentEventListener != null) {
                                        Fragment fragment = ((BaseActivity) getActivity()).handleFragment(menuItem);
                                        if (fragment != null) {
                                            mFragmentEventListener.onNewFragment(fragment, menuItem.realmGet$module_id(), true);
                                        }
                                    }
                                }

                                @Override
                                public void onLocked(final String locationLock) {
                                    // A locked location only shows the base class's lock message.
                                    showLocationLockedMessage(locationLock);
                                }
                            });
                        }
                    }
                });

                mRecyclerView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refilters on every resume. Together with onCreateView, the first display builds the
        // adapter twice.
        loadAdapter();
    }

    @Override
    protected void onDataUpdated() {
        super.onDataUpdated();

        // Reloads only while attached to an activity; updates that arrive otherwise are ignored.
        if (isAdded()) {
            loadAdapter();
        }
    }

    @Override
    protected void handleFormQueueStatusUpdate(final String formQueueStatus) {
        // The status value is not read; any form-queue change triggers a full reload.
        if (isAdded()) {
            loadAdapter();
        }
    }

    @Override
    public void displaySnackbar(final String message) {
        // Uses the list view as the snackbar anchor; it is set only once onCreateView has run.
        displaySnackbar(mRecyclerView, message);
    }

    @Override
    public boolean onBack() {
        // Always returns false, so this fragment claims no back press.
        return false;
    }

    /**
     * Binds MenuItem rows to item_sub_module views, reading the list reference passed in on every
     * bind; each reload replaces the whole adapter.
     */
    private static class SubModuleRecyclerViewAdapter extends RecyclerView.Adapter<SubModuleRecyclerViewAdapter.ViewHolder> {

        private List<MenuItem> mMenuItems;
        private View.OnClickListener mClickListener;

        public SubModuleRecyclerViewAdapter(List<MenuItem> menuItems, View.OnClickListener clickListener) {
            mMenuItems = menuItems;
            mClickListener = clickListener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sub_module, parent, false);
            // All rows share the fragment's single listener, which resolves the item by adapter
            // position.
            view.setOnClickListener(mClickListener);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.mMenuItem = mMenuItems.get(position);
            holder.mNameTextView.setText(holder.mMenuItem.realmGet$name());
            if (!TextUtils.isEmpty(holder.mMenuItem.realmGet$module_id())) {
                if (holder.mBadgeView != null) {
                    // Shows the item's display change count when positive, e.g. 2 shows "2"; zero
                    // or less hides the badge.
                    int changeCount = holder.mMenuItem.getChangeCountToDisplay();
                    if (changeCount > 0) {
                        holder.mBadgeView.setVisibility(View.VISIBLE);
                        holder.mBadgeView.setText(Integer.toString(changeCount));
                    } else {
                        holder.mBadgeView.setVisibility(View.GONE);
                    }
                }
            }

            MenuItem.ErrorState errorState = holder.mMenuItem.getErrorState();
            // NORMAL hides the indicator, WARNING shows it on the warning background, and ERROR
            // shows it on the badge background.
            if (errorState == MenuItem.ErrorState.NORMAL) {
                holder.mErrorView.setVisibility(View.GONE);
            } else if (errorState == MenuItem.ErrorState.WARNING) {
                holder.mErrorView.setVisibility(View.VISIBLE);
                holder.mErrorView.setBackgroundResource(R.drawable.warning_background);
            } else if (errorState == MenuItem.ErrorState.ERROR) {
                holder.mErrorView.setVisibility(View.VISIBLE);
                holder.mErrorView.setBackgroundResource(R.drawable.badge_background);
            }

            // With an empty icon_type, the icon view is hidden.
            if (!TextUtils.isEmpty(holder.mMenuItem.realmGet$icon_type())) {
                if (!TextUtils.isEmpty(holder.mMenuItem.realmGet$icon_url()) && (holder.mMenuItem.realmGet$icon_type().equalsIgnoreCase("input") || holder.mMenuItem.realmGet$icon_type().equalsIgnoreCase("fontawesome"))) {
                    holder.mIconImageView.setVisibility(View.VISIBLE);
                    Context context = holder.mIconImageView.getContext();
                    // A custom icon_color takes precedence over the brand tint. If parseColor
                    // rejects the string, the failure is only logged at debug level and the view's
                    // current filter is kept.
                    if (!TextUtils.isEmpty(holder.mMenuItem.realmGet$icon_color())) {
                        // Use custom color
                        try {
                            holder.mIconImageView.setColorFilter(Color.parseColor(holder.mMenuItem.realmGet$icon_color()), PorterDuff.Mode.SRC_ATOP);
                        } catch (Throwable t) {
                            Timber.d(t);
                        }
                    } else if (holder.mMenuItem.realmGet$icon_type().equalsIgnoreCase("fontawesome")) {
                        // Use brand color
                        holder.mIconImageView.setColorFilter(ContextCompat.getColor(context, R.color.brandColor), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        // input icons without a custom color have any tint left over from a
                        // recycled row cleared.
                        holder.mIconImageView.clearColorFilter();
                    }

                    // Picasso fetches the URL and fills the recycled image view when the load
                    // completes.
                    Picasso.get().load(holder.mMenuItem.realmGet$icon_url()).into(holder.mIconImageView);
                } else {
                    holder.mIconImageView.setVisibility(View.GONE);
                }
            } else {
                holder.mIconImageView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return mMenuItems.size();
        }

        /**
         * Finds the row's text, icon, error and badge views once per inflated row, so rebinding
         * needs no further lookups.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final TextView mNameTextView;
            public final ImageView mIconImageView;
            public MenuItem mMenuItem;
            public final TextView mErrorView;
            public final TextView mBadgeView;

            public ViewHolder(View view) {
                super(view);
                mNameTextView = (TextView) view.findViewById(R.id.text);
                mIconImageView = (ImageView) view.findViewById(R.id.icon);
                mErrorView = (TextView) view.findViewById(R.id.tv_error);
                mBadgeView = (TextView) view.findViewById(R.id.tv_badge);
            }
        }
    }
}
