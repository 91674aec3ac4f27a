/*
 * Shows a module's records as a list of feed entries, newest first, each with a title, date,
 * excerpt and optional thumbnail, plus a search box that narrows the list by title and excerpt.
 * loadAdapter rebuilds the adapter whenever the view is created or the base class reports new
 * data. It also trims the stored set of read-entry hashes down to the records that still exist.
 * Tapping a row stores that record's title+date hash in shared preferences, repaints the row grey
 * and asks the fragment event listener to show the record. The search text survives recreation
 * through the saved-instance bundle and is re-applied when the menu is built and whenever the
 * adapter is replaced.
 */
package com.zenrera.soda.views.modules;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.utils.DateUtils;
import com.zenrera.soda.utils.GeneralUtils;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

public class RssModuleFragment extends BaseModuleFragment {

    /**
     * Bundle key under which onSaveInstanceState keeps the search text for the next onCreateView.
     */
    private static final String ARG_SAVED_SEARCH = "arg_saved_search";

    private RecyclerView mRssList;

    private TextView mStatusView;

    private SearchView mSearchView;

    /**
     * Set only when a non-empty query was saved; read by onCreateOptionsMenu to restore the
     * search.
     */
    private String mSavedSearch;

    public RssModuleFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // On first creation the bundle is null, so mSavedSearch stays null and no search is
        // restored.
        if (savedInstanceState != null) {
            mSavedSearch = savedInstanceState.getString(ARG_SAVED_SEARCH);
        }

        View rootView = inflater.inflate(R.layout.fragment_rss_module, container, false);
        mRssList = (RecyclerView) rootView.findViewById(R.id.list);
        mRssList.setHasFixedSize(true);
        mRssList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mStatusView = (TextView) rootView.findViewById(R.id.tv_status);
        // loadAdapter needs mRssList and mStatusView, so it must come after they are found.
        // mSearchView is still null here because the menu is built later, so no filter is applied
        // yet.
        loadAdapter();
        // mFooterView is inherited; the null check covers a layout without a footer view.
        mFooterView = (ImageView) rootView.findViewById(R.id.footer);
        if (mFooterView != null) {
            mFooterView.setVisibility(View.GONE);
        }
        // Without this, onCreateOptionsMenu is never called and the search view is never created.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a non-empty query is saved, so a recreated fragment with no saved key starts
        // unfiltered.
        if (mSearchView != null && !TextUtils.isEmpty(mSearchView.getQuery())) {
            outState.putString(ARG_SAVED_SEARCH, mSearchView.getQuery().toString());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);

        setMenuItemIcon(menu.findItem(R.id.action_search), ContextCompat.getDrawable(getActivity(), R.drawable.ic_menu_search));

        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        mSearchView.setQueryHint(getString(R.string.search_query_hint));
        // Both submitting and typing call the current adapter's filter. Submit returns true to
        // mark the event as handled; change returns false so the SearchView's default handling
        // still runs.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                ((RssListAdapter) mRssList.getAdapter()).filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                ((RssListAdapter) mRssList.getAdapter()).filter(newText);
                return false;
            }
        });

        // Restore the in-progress search query.
        if (!TextUtils.isEmpty(mSavedSearch)) {
            // The item is expanded before setting the query so the text lands in a visible view.
            // setQuery with submit=true fires onQueryTextSubmit, which filters the list.
            // clearFocus keeps the keyboard from opening.
            searchItem.expandActionView();
            mSearchView.setQuery(mSavedSearch, true);
            mSearchView.clearFocus();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void onDataUpdated() {
        super.onDataUpdated();
        // Data can arrive while the fragment is detached. loadAdapter uses getActivity, getString
        // and getArguments, so it only runs while the fragment is added.
        if (isAdded()) {
            loadAdapter();
        }
    }

    private void loadAdapter() {

        // Show a status message when there are no entries
        if (getModuleRecords().size() == 0) {
            // INVISIBLE rather than GONE keeps the list's layout space while the status text is
            // shown.
            mRssList.setVisibility(View.INVISIBLE);
            mStatusView.setVisibility(View.VISIBLE);
            mStatusView.setText(getString(R.string.rss_list_no_entries_message, mTitle));
        } else {
            mRssList.setVisibility(View.VISIBLE);
            mStatusView.setVisibility(View.GONE);
        }

        List<ModuleRecord> items = new ArrayList<>();
        // Becomes true if at least one record has a non-empty image_url; it is passed to the
        // adapter as showImages.
        boolean thereAreImages = false;
        for (ModuleRecord record : getModuleRecords()) {
            items.add(record);
            if (!TextUtils.isEmpty(record.getFieldValue("image_url"))) {
                thereAreImages = true;
            }
        }

        // Sort in descending order based on the date
        Collections.sort(items, new Comparator<ModuleRecord>() {
            @Override
            public int compare(ModuleRecord lhsItem, ModuleRecord rhsItem) {
                try {
                    Date lhsDate = DateUtils.sDateTimeFormat.parse(lhsItem.getFieldValue("date"));
                    Date rhsDate = DateUtils.sDateTimeFormat.parse(rhsItem.getFieldValue("date"));

                    // Arguments are swapped, so newer dates sort first: lhs time 1000 and rhs time
                    // 2000 give Long.compare(2000, 1000) = 1, which places lhs after rhs.
                    return Long.compare(rhsDate.getTime(), lhsDate.getTime());
                } catch (NullPointerException e) {
                    Timber.e(e, "Error sorting RSS feed list by date");
                } catch (ParseException e) {
                    Timber.e(e, "Error parsing date of RSS item");
                }
                // Reached only after a null or unparsable date; the pair is then treated as equal
                // and keeps no defined order.
                return 0;
            }
        });

        // Clear out the stored "read" RSS item IDs for records that have been deleted.
        Set<String> defaultSet = new HashSet<>();
        List<String> currentRecordHashes = new ArrayList<>();
        for (ModuleRecord rssRecord : getModuleRecords()) {
            // The title+date hash is the identity used for read state, both here and in the click
            // listener and onBindViewHolder.
            String hash = rssRecord.getHashString(Arrays.asList("title", "date"));
            currentRecordHashes.add(hash);
        }
        // The key is the shared prefix suffixed with this module's id, so each module keeps its
        // own read set.
        Set<String> previouslyReadRecords = SodaSharedPreferences.getInstance().get(getActivity(),
                SodaSharedPreferences.keyWithSuffix("pref_rss_record_read", getArguments().getString("arg_module_id")), defaultSet);
        Set<String> previouslyReadRecordsToSave = new HashSet<>();
        // A read hash is kept only if it equals the hash of a current record; an empty current
        // hash never counts as a match.
        for (String readRecord : previouslyReadRecords) {
            boolean recordExists = false;
            for (String currentRecord : currentRecordHashes) {
                if (!TextUtils.isEmpty(currentRecord) && currentRecord.equals(readRecord)) {
                    recordExists = true;
                }
            }
            if (recordExists) {
                previouslyReadRecordsToSave.add(readRecord);
            }
        }
        // When no read hash survives, the key is cleared instead of storing an empty set.
        if (previouslyReadRecordsToSave.size() > 0) {
            SodaSharedPreferences.getInstance().put(getActivity(),
                    SodaSharedPreferences.keyWithSuffix("pref_rss_record_read", getArguments().getString("arg_module_id")),
                    previouslyReadRecordsToSave);
        } else {
            SodaSharedPreferences.getInstance().clear(getActivity(), SodaSharedPreferences.keyWithSuffix("pref_rss_record_read",
                    getArguments().getString("arg_module_id")));
        }

        // One listener serves every row; it finds the record through the tag that onBindViewHolder
        // sets on the row view.
        RssListAdapter adapter = new RssListAdapter(getActivity(), getArguments().getString("arg_module_id"), items, thereAreImages, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ModuleRecord item = (ModuleRecord) view.getTag();
                // The record needs a web_url data item and a non-empty value; otherwise the
                // missing-data alert is shown.
                if (item != null && item.realmGet$data().hasDataItem("web_url")) {
                    if (!TextUtils.isEmpty(item.getFieldValue("web_url"))) {
                        String moduleId = getArguments().getString("arg_module_id");
                        String hashString = item.getHashString(
                                Arrays.asList("title", "date"));
                        if (hashString != null) {
                            // Only the first tap on an unread record writes the hash.
                            // notifyItemChanged then rebinds the row, and the rebind reads the
                            // preference and greys the title.
                            if (!SodaSharedPreferences.getInstance().setContainsString(getActivity(), SodaSharedPreferences.keyWithSuffix(
                                    "pref_rss_record_read", moduleId), hashString)) {
                                SodaSharedPreferences.getInstance().addStringToSet(getActivity(), SodaSharedPreferences.keyWithSuffix(
                                        "pref_rss_record_read", moduleId), hashString);
                                int position = mRssList.getChildAdapterPosition(view);
                                mRssList.getAdapter().notifyItemChanged(position);
                            }
                        }
                        // Navigation happens on every valid tap, whether the record was already
                        // read or not.
                        mFragmentEventListener.onShowRecord(mTitle, getArguments().getString("arg_database_name"), moduleId, item.realmGet$_id(), getModule().getType());
                    } else {
                        mFragmentEventListener.onDisplayAlert(getString(R.string.error_module_data_missing));
                    }
                } else {
                    mFragmentEventListener.onDisplayAlert(getString(R.string.error_module_data_missing));
                }
            }
        });

        // The new adapter starts unfiltered, so the query has to be applied to it again.
        mRssList.setAdapter(adapter);

        // Apply search query.
        if (mSearchView != null && !TextUtils.isEmpty(mSearchView.getQuery())) {
            // This runs on data updates once the menu exists; on the first load mSearchView is
            // null and onCreateOptionsMenu restores the query instead.
            adapter.filter(mSearchView.getQuery().toString());
        }
    }

    @Override
    public boolean onBack() {
        // Returns false: this fragment does no special back handling.
        return false;
    }

    @Override
    public void displaySnackbar(String message) {
        // The snackbar is anchored to the list view.
        displaySnackbar(mRssList, message);
    }

    /**
     * mItems holds every sorted record, and mFilteredItems holds the subset on screen. Adapter
     * positions index mFilteredItems.
     */
    static private class RssListAdapter extends RecyclerView.Adapter<RssListAdapter.ViewHolder> {

        static class ViewHolder extends RecyclerView.ViewHolder {
            View rootView;
            TextView title;
            TextView date;
            TextView excerpt;
            ImageView image;

            ViewHolder(View v) {
                super(v);
                rootView = v;
                title = (TextView) v.findViewById(R.id.tv_title);
                date = (TextView) v.findViewById(R.id.tv_date);
                excerpt = (TextView) v.findViewById(R.id.tv_excerpt);
                image = (ImageView) v.findViewById(R.id.iv_image);
            }
        }

        private Context mContext;
        private String mModuleId;
        private List<ModuleRecord> mItems;
        /**
         * Starts as a copy of all items, so the list begins unfiltered.
         */
        private List<ModuleRecord> mFilteredItems = new ArrayList<>();
        private boolean mShowImages;
        private View.OnClickListener mClickListener;

        RssListAdapter(Context context, String moduleId, List<ModuleRecord> items, boolean showImages, View.OnClickListener clickListener) {
            mContext = context;
            mModuleId = moduleId;
            mItems = items;
            mFilteredItems.addAll(items);
            mShowImages = showImages;
            mClickListener = clickListener;
        }

        /**
         * Apply search filter.
         */
        public void filter(String query) {
            // The match is a case-insensitive substring test on title, title_html and excerpt. For
            // example, the query "Rain" becomes "rain" and matches the title "Heavy rainfall". An
            // empty query restores every item.
            mFilteredItems.clear();
            if (query.isEmpty()) {
                mFilteredItems.addAll(mItems);
            } else {
                query = query.toLowerCase();
                for (ModuleRecord item : mItems) {
                    String title = item.getFieldValue("title").toLowerCase();
                    String titleHtml = item.getFieldValue("title_html").toLowerCase();
                    String excerpt = item.getFieldValue("excerpt").toLowerCase();
                    if (title.contains(query) || titleHtml.contains(query) || excerpt.contains(query)) {
                        mFilteredItems.add(item);
                    }
                }
            }

            // A full refresh is used because which items are in the list can change entirely.
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create a new view.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rss, parent, false);
            // The shared click listener is attached once, when the view is created; the record it
            // acts on comes from the tag set at bind time.
            v.setOnClickListener(mClickListener);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Get element from your dataSet at this position and replace the contents of the view
            // with that element
            ModuleRecord record = mFilteredItems.get(position);
            // The click listener reads this tag, so it must be updated on every bind of a recycled
            // view.
            holder.rootView.setTag(record);

            // Clears any image left from the previous record in this recycled holder before a new
            // load starts.
            holder.image.setImageResource(android.R.color.transparent);

            String titleString = record.getFieldValue("title");
            String titleHtmlString = record.getFieldValue("title_html");
            // title_html is preferred over the plain title. API 24 and above use the compact HTML
            // mode; older versions use the single-argument call.
            if (!TextUtils.isEmpty(titleHtmlString)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.title.setText(Html.fromHtml(titleHtmlString, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    holder.title.setText(Html.fromHtml(titleHtmlString));
                }
            } else {
                holder.title.setText(titleString);
            }

            // Style the title based on whether the record has been marked as already read.
            String recordHash = record.getHashString(Arrays.asList("title", "date"));
            // Read state is looked up on each bind, so rebinding after a tap picks up the new grey
            // colour.
            if (SodaSharedPreferences.getInstance().setContainsString(mContext,
                    SodaSharedPreferences.keyWithSuffix("pref_rss_record_read", mModuleId), recordHash)) {
                holder.title.setTextColor(ContextCompat.getColor(mContext, R.color.iOSGrayColor));
            } else {
                holder.title.setTextColor(Color.BLACK);
            }

            // Visibility is reset because a recycled holder may have had its date hidden by an
            // earlier parse failure.
            holder.date.setVisibility(View.VISIBLE);
            try {

                String dateString = record.getFieldValue("date");
                String dateTimeZoneAbbreviation = record.getFieldValue("date_timezone_abbr");
                // The stored date is parsed with one format and re-formatted with the header
                // format; a non-empty timezone abbreviation is appended after a space. A
                // ParseException hides the date.
                Date date = DateUtils.sDateTimeFormat.parse(dateString);
                String newDateString = DateUtils.sHeaderDateTimeFormat.format(date);
                if (!TextUtils.isEmpty(dateTimeZoneAbbreviation)) {
                    newDateString = newDateString + " " + dateTimeZoneAbbreviation;
                }
                holder.date.setText(newDateString);
            } catch (ParseException e) {
                e.printStackTrace();
                holder.date.setVisibility(View.GONE);
            }

            String excerptHtmlString = record.getFieldValue("excerpt_html");
            String excerptString = record.getFieldValue("excerpt");
            // excerpt_html wins: it goes through stripHtmlTags and then stripHtml before display.
            // Otherwise the plain excerpt is used, and the view is hidden when both are empty.
            if (!TextUtils.isEmpty(excerptHtmlString)) {
                String excerptNoImagesString = GeneralUtils.stripHtmlTags(excerptHtmlString, null, true);
                excerptString = GeneralUtils.stripHtml(excerptNoImagesString);
                holder.excerpt.setText(excerptString);
                holder.excerpt.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(excerptString)){
                holder.excerpt.setText(excerptString);
                holder.excerpt.setVisibility(View.VISIBLE);
            } else {
                holder.excerpt.setVisibility(View.GONE);
            }

            String imageUrl = record.getFieldValue("image_url");
            if (!TextUtils.isEmpty(imageUrl)) {
                holder.image.setVisibility(View.VISIBLE);
                // The URL is trimmed before loading. resize(200, 0) scales to 200 pixels wide, and
                // the 0 height keeps the aspect ratio. On failure the not-loaded drawable is
                // shown.
                Picasso.get()
                        .load(imageUrl.trim())
                        .resize(200, 0)
                        .into(holder.image, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {
                                holder.image.setImageResource(R.drawable.image_not_loaded);
                            }
                        });
            } else {
                holder.image.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // The count comes from the filtered list, matching the positions used in
            // onBindViewHolder.
            return mFilteredItems.size();
        }
    }
}
