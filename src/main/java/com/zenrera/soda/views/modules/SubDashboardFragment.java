/*
 * Shows the child entries of one dashboard entry as a vertical list and opens the matching screen
 * when a row is tapped. newInstance stores the entry as JSON in the arguments. loadAdapter parses
 * that JSON back, drops children whose current location-link access type is HIDDEN, and sets a new
 * adapter over the remaining entries. The list is rebuilt when the view is created, on every
 * resume, and on data or form-queue updates while the fragment is attached. A tap first passes
 * location-link validation. Only on success does it pick a target: an access fragment or a nested
 * SubDashboardFragment for parent modules, the activity's handler for other modules, and then a
 * record view or a 404 screen as fallbacks.
 */
package com.zenrera.soda.views.modules;

import android.app.Fragment;
import android.content.Context;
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
import com.zenrera.soda.access.AccessManager;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.data.LocationLinkManager;
import com.zenrera.soda.data.model.locationlinks.LocationLinkModuleLink;
import com.zenrera.soda.data.model.module.ModuleJsonData.Dashboard.DashboardEntry;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.views.BaseActivity;
import com.zenrera.soda.views.Generic404Fragment;
import com.zenrera.soda.views.SodaApp;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Displays a list of {@link DashboardEntry}s
 */
public class SubDashboardFragment extends BaseModuleFragment {

    /**
     * Bundle key for the Gson JSON text of the DashboardEntry; loadAdapter reads it back under the
     * same key.
     */
    private static final String ARG_DASHBOARD_ENTRY = "arg_dashboard_entry";

    /**
     * Kept so a tapped row view can be mapped to its adapter position, and so snackbars have a
     * view to anchor on.
     */
    private RecyclerView mRecyclerView;

    /**
     * Builds the fragment and its arguments. When dashboardEntry is null the bundle stays empty,
     * even the title is not stored, so loadAdapter later finds no JSON and sets no adapter. An
     * empty database name or module id is left out instead of being stored.
     */
    public static SubDashboardFragment newInstance(String databaseName, String moduleId, String title, DashboardEntry dashboardEntry) {
        SubDashboardFragment fragment = new SubDashboardFragment();

        Bundle args = new Bundle();
        if (dashboardEntry != null) {
            if (!TextUtils.isEmpty(databaseName)) {
                args.putString("arg_database_name", databaseName);
            }
            if (!TextUtils.isEmpty(moduleId)) {
                args.putString("arg_module_id", moduleId);
            }
            args.putString("arg_title", title);

            // The entry travels as JSON text, so each loadAdapter call parses a new DashboardEntry
            // rather than sharing the caller's object.
            Gson gson = new GsonBuilder().create();
            args.putString(ARG_DASHBOARD_ENTRY, gson.toJson(dashboardEntry));
        }
        // setArguments runs even with an empty bundle, so getArguments is non-null in loadAdapter
        // for fragments built here.
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_submodule_list, container, false);

        mRecyclerView = view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // The footer view held by the base class is looked up and hidden here; a layout without
        // R.id.footer yields null, hence the check.
        mFooterView = (ImageView) view.findViewById(R.id.footer);
        if (mFooterView != null) {
            mFooterView.setVisibility(View.GONE);
        }
        // Runs only after mRecyclerView is assigned, because both the adapter setup and the click
        // listener dereference it.
        loadAdapter();

        return view;
    }

    /**
     * Rebuilds the list from the arguments on each call, so later location-link or data changes
     * show up. Missing arguments or empty JSON set nothing and leave any earlier adapter in place.
     * A parse failure is logged, and the null entry then skips filtering, giving an empty adapter.
     */
    private void loadAdapter() {
        if (getArguments() != null) {
            String json = getArguments().getString(ARG_DASHBOARD_ENTRY);

            if (!TextUtils.isEmpty(json)) {
                DashboardEntry dashboardEntry = null;

                try {
                    Gson gson = new Gson();
                    dashboardEntry = gson.fromJson(json, DashboardEntry.class);
                } catch (Throwable t) {
                    Timber.w(t.getLocalizedMessage() + " - Dashboard entry contains invalid JSON: " + json);
                }

                final List<DashboardEntry> filteredEntries = new ArrayList<>();
                if (dashboardEntry != null) {
                    Timber.i("LOCATION LINKS: Filtering sub entries by location links");
                    // An entry is kept unless its access type for its database, module and record
                    // is exactly HIDDEN; any other value, null included, keeps it.
                    for (DashboardEntry entry : dashboardEntry.items) {
                        LocationLinkModuleLink.AccessType accessType = LocationLinkManager.getInstance().getCurrentAccessType(entry.database_name, entry.module_id, entry.record_id);
                        if (accessType != LocationLinkModuleLink.AccessType.HIDDEN) {
                            filteredEntries.add(entry);
                        }
                    }
                }

                // The listener closes over filteredEntries, so a row position indexes the same
                // list the adapter binds from.
                SubDashboardRecyclerViewAdapter adapter = new SubDashboardRecyclerViewAdapter(filteredEntries, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getChildAdapterPosition can return NO_POSITION (-1) for a view that is
                        // being removed; such a tap is ignored, as get(-1) would throw.
                        int position = mRecyclerView.getChildAdapterPosition(v);
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        final DashboardEntry dashboardEntry = filteredEntries.get(position);

                        // The module id is added to the cleared-badge string set before validation
                        // starts, so it stays recorded even if the location turns out to be
                        // locked.
                        if (dashboardEntry.module_id != null) {
                            SodaSharedPreferences.getInstance().addStringToSet(SodaApp.get(), "pref_cleared_badge_module_ids", dashboardEntry.module_id);
                        }

                        // Validate that this module / record is not hidden by a location link
                        LocationLinkManager.getInstance().validateLocationLinks(getActivity(), dashboardEntry.database_name, dashboardEntry.module_id, dashboardEntry.record_id, new LocationLinkManager.OnLocationValidationListener() {
                            // Runs only when validation passes. Candidates are tried in order: a
                            // parent-module fragment, the activity's handler, then a record view
                            // or a 404 screen.
                            @Override
                            public void onSuccess() {
                                // With no event listener nothing is opened, because the listener
                                // is the only route by which a fragment or a record view is handed
                                // on.
                                if (mFragmentEventListener != null) {
                                    Fragment fragment = null;
                                    com.zenrera.soda.data.model.module.Module module = DataManager.getInstance().getModule(dashboardEntry.database_name, dashboardEntry.module_id);
                                    // A null module is not PARENT, so it falls to the else branch
                                    // and the activity's handleFragment receives null.
                                    if ((module != null) && (module.getType() == com.zenrera.soda.data.model.module.Module.Type.PARENT)) {
                                        // Parent module
                                        if ((dashboardEntry.items != null) && (dashboardEntry.items.size() > 0)) {
                                            // For a parent with at least one child, AccessManager
                                            // may supply a fragment. When it returns null, a
                                            // nested SubDashboardFragment lists this entry's own
                                            // items, titled with the module name.
                                            fragment = AccessManager.getInstance().getAccessFragment(module, dashboardEntry, mFragmentEventListener);
                                            if (fragment == null) {
                                                // Create a new fragment for viewing just this module
                                                fragment = SubDashboardFragment.newInstance(dashboardEntry.database_name, dashboardEntry.module_id, module.realmGet$name(), dashboardEntry);
                                            }
                                        } else {
                                            // Parent module with no children.  Show 404
                                            Timber.e("Error, parent module with no children defined.");
                                            fragment = Generic404Fragment.newInstance(getString(R.string.general_no_content, module.realmGet$name()));
                                        }
                                    } else {
                                        // Non-parent modules go to the activity together with the
                                        // record id, so it can target a single record.
                                        fragment = ((BaseActivity) getActivity()).handleFragment(module, dashboardEntry.database_name, dashboardEntry.module_id, null, dashboardEntry.record_id);
                                    }
                                    // Fallback when no fragment was produced. If the record id
                                    // resolves to a stored record, the record is shown through
                                    // onShowRecord and fragment stays null, so nothing else is
                                    // pushed. Otherwise a generic 404 fragment is used.
                                    if (fragment == null) {
                                        if (!TextUtils.isEmpty(dashboardEntry.record_id)) {
                                            ModuleRecord moduleRecord = DataManager.getInstance().getModuleRecord(dashboardEntry.record_id);
                                            if (moduleRecord != null) {
                                                mFragmentEventListener.onShowRecord(null, dashboardEntry.database_name, dashboardEntry.module_id, dashboardEntry.record_id, module.getType());
                                            } else {
                                                fragment = Generic404Fragment.newInstance(getString(R.string.general_no_content_generic));
                                                Timber.w("Failed to create fragment or details view");
                                            }
                                        } else {
                                            fragment = Generic404Fragment.newInstance(getString(R.string.general_no_content_generic));
                                            Timber.w("Failed to create fragment.  Likely an unknown type");
                                        }
                                    }
                                    if (fragment != null) {
                                        mFragmentEventListener.onNewFragment(fragment, dashboardEntry.module_id, true);
                                    }
                                }
                            }

                            @Override
                            public void onLocked(final String locationLock) {
                                // A locked location only shows the base class's lock message; the
                                // badge id added before validation stays recorded.
                                showLocationLockedMessage(locationLock);
                            }
                        });
                    }
                });

                mRecyclerView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds and refilters the list each time the fragment resumes. Because onCreateView
        // also loads, the first display builds the adapter twice.
        loadAdapter();
    }

    @Override
    protected void onDataUpdated() {
        super.onDataUpdated();

        // Reloads only while attached to an activity; updates that arrive when the fragment is not
        // added are ignored.
        if (isAdded()) {
            loadAdapter();
        }
    }

    @Override
    protected void handleFormQueueStatusUpdate(final String formQueueStatus) {
        // The status string is not read; any form-queue change triggers the same full reload.
        if (isAdded()) {
            loadAdapter();
        }
    }

    @Override
    public void displaySnackbar(final String message) {
        // Snackbars anchor on the list view, which is null until onCreateView runs.
        displaySnackbar(mRecyclerView, message);
    }

    @Override
    protected boolean showShortcutMenuItem() {
        // This screen never offers the shortcut menu item.
        return false;
    }

    @Override
    public boolean onBack() {
        // Always returns false, so this fragment claims no back press.
        return false;
    }

    /**
     * Binds DashboardEntry rows to item_sub_module views. The list reference is kept as passed, so
     * it is read on every bind; each reload supplies a whole new adapter instead of changing this
     * list.
     */
    private static class SubDashboardRecyclerViewAdapter extends RecyclerView.Adapter<SubDashboardRecyclerViewAdapter.ViewHolder> {

        private List<DashboardEntry> mDashboardEntries;
        private View.OnClickListener mClickListener;

        public SubDashboardRecyclerViewAdapter(List<DashboardEntry> dashboardEntries, View.OnClickListener clickListener) {
            mDashboardEntries = dashboardEntries;
            mClickListener = clickListener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sub_module, parent, false);
            // Every row shares the fragment's single listener, which finds its entry by adapter
            // position.
            view.setOnClickListener(mClickListener);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.mDashboardEntry = mDashboardEntries.get(position);

            com.zenrera.soda.data.model.module.Module module = DataManager.getInstance().getModule(holder.mDashboardEntry.database_name, holder.mDashboardEntry.module_id);
            // With no stored module for the entry, the row shows empty text and hides the icon and
            // badge, but it stays clickable.
            if (module == null) {
                holder.mNameTextView.setText("");
                holder.mIconImageView.setVisibility(View.GONE);
                holder.mBadgeView.setVisibility(View.GONE);
            } else {
                ModuleRecord record = null;
                if (!TextUtils.isEmpty(holder.mDashboardEntry.record_id)) {
                    // Lookup the record name
                    record = DataManager.getInstance().getModuleRecord(holder.mDashboardEntry.record_id);
                }

                // The title prefers the record's title, resolved with the module's type, and falls
                // back to the module name when there is no record id or no stored record.
                if (record != null) {
                    holder.mNameTextView.setText(record.getTitle(module.getType()));
                } else {
                    holder.mNameTextView.setText(module.realmGet$name());
                }
                // Icon and badge are reset to hidden on each bind because holders are recycled;
                // they are shown again only when this entry qualifies.
                holder.mIconImageView.setVisibility(View.GONE);
                holder.mBadgeView.setVisibility(View.GONE);

                int changeCount = DataManager.getInstance().getLastModifiedDataModuleChangeCount(module.realmGet$id());
                // The badge shows only a positive change count for the module, e.g. 3 shows "3"
                // while 0 keeps it hidden.
                if (changeCount > 0) {
                    holder.mBadgeView.setVisibility(View.VISIBLE);
                    holder.mBadgeView.setText(Integer.toString(changeCount));
                }

                if (!TextUtils.isEmpty(holder.mDashboardEntry.icon_type)) {
                    // An icon shows only for types input or fontawesome, matched ignoring case,
                    // with a non-empty URL. fontawesome icons get the brand tint, while input
                    // icons have any tint left from a recycled row cleared.
                    if (!TextUtils.isEmpty(holder.mDashboardEntry.icon_url) && (holder.mDashboardEntry.icon_type.equalsIgnoreCase("input") || holder.mDashboardEntry.icon_type.equalsIgnoreCase("fontawesome"))) {
                        holder.mIconImageView.setVisibility(View.VISIBLE);
                        Context context = holder.mIconImageView.getContext();
                        String iconType = holder.mDashboardEntry.icon_type;
                        if (holder.mDashboardEntry.icon_type.equalsIgnoreCase("fontawesome")) {
                            // Use brand color
                            holder.mIconImageView.setColorFilter(ContextCompat.getColor(context, R.color.brandColor), PorterDuff.Mode.SRC_ATOP);
                        } else {
                            holder.mIconImageView.clearColorFilter();
                        }
                        // Picasso fetches the URL and fills the recycled image view when the load
                        // completes.
                        Picasso.get().load(holder.mDashboardEntry.icon_url).into(holder.mIconImageView);
                    } else {
                        holder.mIconImageView.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return mDashboardEntries.size();
        }

        /**
         * Finds the row's text, icon and badge views once per inflated row, so rebinding needs no
         * further lookups.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final TextView mNameTextView;
            public final ImageView mIconImageView;
            public DashboardEntry mDashboardEntry;
            public final TextView mBadgeView;

            public ViewHolder(View view) {
                super(view);
                mNameTextView = (TextView) view.findViewById(R.id.text);
                mIconImageView = (ImageView) view.findViewById(R.id.icon);
                mBadgeView = (TextView) view.findViewById(R.id.tv_badge);
            }
        }
    }
}
