/*
 * Shows a dashboard module as a vertical list of tappable items, built from the JSON stored in the
 * module's first record, and routes each tap to the screen it links to. A global-layout listener
 * and a posted runnable both call loadAdapter, which measures the list, parses the JSON, applies
 * its background colour and installs a new DashboardAdapter. The list height is stored in a field,
 * so a later layout rebuilds the list only when the height has changed. A tap passes the entry
 * through location validation and then chooses a handling fragment, a sub-dashboard, a record view
 * or a not-found screen.
 */
package com.zenrera.soda.views.modules;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.soda.R;
import com.zenrera.soda.access.AccessManager;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.data.LocationLinkManager;
import com.zenrera.soda.data.model.module.Module;
import com.zenrera.soda.data.model.module.ModuleJsonData.Dashboard.Dashboard;
import com.zenrera.soda.data.model.module.ModuleJsonData.Dashboard.DashboardEntry;
import com.zenrera.soda.data.model.module.ModuleJsonData.Dashboard.DashboardItem;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.views.BaseActivity;
import com.zenrera.soda.views.Generic404Fragment;
import com.zenrera.soda.views.dashboard.DashboardItemView;
import com.google.gson.Gson;

import java.util.List;

import timber.log.Timber;

public class DashboardModuleFragment extends BaseModuleFragment {

    /**
     * Set once in onCreateView; every later method reads it, so none of them may run before the
     * view exists.
     */
    private RecyclerView mRvDashboardItems;
    /**
     * Height of the list at the last load; the layout listener compares against it to decide
     * whether a rebuild is needed.
     */
    private int mDashboardHeight;
    private int mDashboardWidth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard_module, container, false);

        mRvDashboardItems = (RecyclerView) view.findViewById(R.id.rv_dashboard_items);
        mRvDashboardItems.setLayoutManager(new LinearLayoutManager(getActivity()));

        // mFooterView is inherited; it is hidden here, but loadAdapter still reads its size for
        // logging, so it must not be null by then.
        mFooterView = (ImageView) view.findViewById(R.id.footer);
        if (mFooterView != null) {
            mFooterView.setVisibility(View.GONE);
        }

        // Reloads the list when its height changes after the first layout, for example from 1200
        // to 1000 pixels, so items are sized to the new space.
        mRvDashboardItems.getViewTreeObserver().addOnGlobalLayoutListener(getOnLayoutListener(mRvDashboardItems));

        // Posting delays the first load until the view has been attached and laid out, so
        // getHeight and getWidth return real sizes rather than 0.
        mRvDashboardItems.post(new Runnable() {
            @Override
            public void run() {
                loadAdapter();
            }
        });

        return view;
    }

    private ViewTreeObserver.OnGlobalLayoutListener getOnLayoutListener(final View view) {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int newHeight = mRvDashboardItems.getHeight();
                // loadAdapter stores the new height, so a layout pass at an unchanged height does
                // nothing; without this check every pass would rebuild the adapter.
                if (mDashboardHeight != newHeight) {
                    loadAdapter();
                }
            }
        };
    }

    /**
     * Builds and installs a fresh adapter from the current module data. When there is no module,
     * no record or no parsable dashboard, it leaves the existing adapter as it is.
     */
    private void loadAdapter() {
        // Called from the layout listener, the posted runnable and data updates, any of which can
        // fire after the fragment has lost its activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Timber.d("Device height: " + metrics.heightPixels + ", width: " + metrics.widthPixels);

        // The adapter gets the measured size once at construction, which is why a size change
        // needs a whole new adapter rather than a refresh.
        mDashboardHeight = mRvDashboardItems.getHeight();
        mDashboardWidth = mRvDashboardItems.getWidth();
        Timber.d("Dashboard height: " + mDashboardHeight + ", width: " + mDashboardWidth);
        Timber.d("Footer height: " + mFooterView.getHeight() + ", width: " + mFooterView.getWidth());

        Module module = getModule();
        final List<ModuleRecord> moduleRecords = module != null ? getModuleRecords() : null;
        // Only the first record is used; an empty or null list ends the load without touching the
        // list.
        final ModuleRecord moduleRecord = moduleRecords != null && moduleRecords.size() > 0 ? moduleRecords.get(0) : null;
        if (moduleRecord != null) {

            String moduleJsonData = moduleRecord.getFieldValue("json_data");
            Gson gson = new Gson();
            // Gson returns null for null or empty input, so a record without json_data falls
            // through the check below.
            final Dashboard dashboard = gson.fromJson(moduleJsonData, Dashboard.class);
            if (dashboard != null) {
                if (!TextUtils.isEmpty(dashboard.background_color)) {
                    // Color.parseColor throws for a string it cannot read; the failure is logged
                    // and the list keeps its current background.
                    try {
                        mRvDashboardItems.setBackgroundColor(Color.parseColor(dashboard.background_color));
                    } catch (Throwable e) {
                        Timber.w(e);
                    }
                }
                DashboardAdapter dashboardAdapter = new DashboardAdapter(getActivity(), mDashboardHeight, mDashboardWidth, dashboard.getDisplayableItems(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Relies on each clicked item view carrying its DashboardEntry as the view
                        // tag.
                        final DashboardEntry dashboardEntry = (DashboardEntry) view.getTag();

                        // Without both identifiers there is nothing to look up, so a generic
                        // not-found screen is pushed instead.
                        if (TextUtils.isEmpty(dashboardEntry.database_name) || TextUtils.isEmpty(dashboardEntry.module_id)) {
                            Timber.w("Missing database name or module id");
                            mFragmentEventListener.onNewFragment(Generic404Fragment.newInstance(getString(R.string.general_no_content_generic)), dashboardEntry.module_id, true);
                        } else {
                            // Navigation runs only in onSuccess; when the location check fails,
                            // onLocked shows a message and nothing is opened.
                            LocationLinkManager.getInstance().validateLocationLinks(getActivity(), dashboardEntry.database_name, dashboardEntry.module_id, dashboardEntry.record_id, new LocationLinkManager.OnLocationValidationListener() {
                                @Override
                                public void onSuccess() {
                                    Fragment fragment = null;
                                    Module module = DataManager.getInstance().getModule(dashboardEntry.database_name, dashboardEntry.module_id);
                                    // An unknown module or any non-parent type goes to the
                                    // activity's generic handler; the cast requires the host
                                    // activity to be a BaseActivity.
                                    if (module == null || module.getType() != Module.Type.PARENT) {
                                        fragment = ((BaseActivity) getActivity()).handleFragment(module, dashboardEntry.database_name, dashboardEntry.module_id, null, dashboardEntry.record_id);
                                    } else {
                                        // A parent entry must list its children, because the
                                        // sub-dashboard is built from them.
                                        if (dashboardEntry.items == null || dashboardEntry.items.size() <= 0) {
                                            Timber.e("Error, parent module with no children defined.");
                                            fragment = Generic404Fragment.newInstance(getString(R.string.general_no_content, dashboardEntry.title));
                                        } else {
                                            // An access fragment takes precedence, so an access
                                            // check is shown before the sub-dashboard; a null
                                            // result means no check applies.
                                            fragment = AccessManager.getInstance().getAccessFragment(module, dashboardEntry, mFragmentEventListener);
                                            if (fragment == null) {
                                                fragment = SubDashboardFragment.newInstance(dashboardEntry.database_name, dashboardEntry.module_id, module.realmGet$name(), dashboardEntry);
                                            }
                                        }
                                    }

                                    // Null here means no handler produced a screen; an entry with
                                    // a record id then falls back to the record itself.
                                    if (fragment == null) {
                                        if (!TextUtils.isEmpty(dashboardEntry.record_id)) {
                                            // Since we have a record check if it exists and link to it instead
                                            ModuleRecord record = DataManager.getInstance().getModuleRecord(dashboardEntry.record_id);
                                            if (record != null) {
                                                // Shows the record through the listener and leaves
                                                // fragment null, so no new fragment is pushed below.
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

                                @Override
                                public void onLocked(String message) {
                                    showLocationLockedMessage(message);
                                }
                            });

                        }
                    }
                });
                // Replaces any earlier adapter, which discards the old item views and their stored
                // dimensions.
                mRvDashboardItems.setAdapter(dashboardAdapter);
            }
        }
    }

    @Override
    protected void onDataUpdated() {
        super.onDataUpdated();

        // Data can arrive while the fragment is detached, when there is no list to update.
        if (isAdded()) {
            Timber.d("Updating dashboard with new data.");
            loadAdapter();
        }
    }

    @Override
    public void displaySnackbar(String msg) {
        displaySnackbar(mRvDashboardItems, msg);
    }

    @Override
    public boolean onBack() {
        // Always returns false and does not handle the back press itself.
        return false;
    }

    /**
     * Binds dashboard items to DashboardItemView rows; it keeps the list size it was given at
     * construction, so it must be rebuilt when that size changes.
     */
    private static class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.ViewHolder> {

        private List<DashboardItem> mItems;
        private Context mContext;
        private int mDashboardHeight;
        private int mDashboardWidth;
        private View.OnClickListener mClickListener;

        public DashboardAdapter(Context context, int height, int width, List<DashboardItem> items, View.OnClickListener clickListener) {
            mContext = context;
            mDashboardHeight = height;
            mDashboardWidth = width;
            mItems = items;
            mClickListener = clickListener;
        }

        private Context getContext() {
            return mContext;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are created in code rather than inflated: full width, with height set by their
            // content.
            View dashboardItemView = new DashboardItemView(mContext);
            dashboardItemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

            return new ViewHolder(dashboardItemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final DashboardItem item = mItems.get(position);

            ((DashboardItemView)holder.itemView).configure(mDashboardHeight, mDashboardWidth, item, mClickListener);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
