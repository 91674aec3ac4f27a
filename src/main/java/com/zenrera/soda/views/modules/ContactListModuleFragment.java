/*
 * Shows a module's records as a scrollable contact list, optionally split into sections under
 * group headers, with a search box that filters contacts by name. onCreateView restores any saved
 * query, sets up the RecyclerView and calls loadData, which may show a loading dialog and then,
 * after a 100 ms post, builds a fresh ContactsAdapter. The SearchView in the options menu passes
 * each query change and submit to the adapter's filter. The same query is saved in the instance
 * state and reapplied whenever the adapter is rebuilt, including after onDataUpdated. Tapping a
 * contact validates location links before the fragment listener is asked to show the record, while
 * reset and refresh delete the temp module and re-show it.
 */
package com.zenrera.soda.views.modules;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.soda.R;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.data.LocationLinkManager;
import com.zenrera.soda.data.model.module.ModuleGroup;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.utils.ViewUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Displays view with list of contacts.
 *
 */

public class ContactListModuleFragment extends BaseModuleFragment {

  /**
   * Bundle key under which the current search text survives fragment recreation.
   */
  private static final String ARG_SAVED_SEARCH = "arg_saved_search";

  private SearchView mSearchView;
  private RecyclerView mRvContacts;
  private TextView mStatusView;
  /**
   * Query restored from the saved state; it is read only in onCreateOptionsMenu to re-expand the
   * search box.
   */
  private String mSavedSearch;

  @SuppressLint("InflateParams")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    if (savedInstanceState != null) {
      mSavedSearch = savedInstanceState.getString(ARG_SAVED_SEARCH);
    }

    View view = inflater.inflate(R.layout.fragment_contact_list_module, container, false);

    mRvContacts = (RecyclerView) view.findViewById(R.id.rv_contacts);
    mRvContacts.setHasFixedSize(true);
    mRvContacts.setLayoutManager(new LinearLayoutManager(getActivity()));
    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
    mRvContacts.addItemDecoration(dividerItemDecoration);

    mStatusView = (TextView) view.findViewById(R.id.tv_status);

    // mFooterView is declared outside this class; this list hides it whenever the layout contains
    // one.
    mFooterView = (ImageView) view.findViewById(R.id.footer);
    if (mFooterView != null) {
      mFooterView.setVisibility(View.GONE);
    }

    // The adapter is built later in a posted callback, so the menu and mSearchView may or may not
    // exist by then; loadAdapter handles both cases through its null check.
    loadData();

    setHasOptionsMenu(true);

    return view;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.search, menu);
    MenuItem searchItem = menu.findItem(R.id.action_search);
    setMenuItemIcon(menu.findItem(R.id.action_search), ContextCompat.getDrawable(getActivity(), R.drawable.ic_menu_search));

    // The cast assumes the search menu declares a SearchView as the action view of action_search.
    mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
    mSearchView.setQueryHint(getString(R.string.search_query_hint));

    mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

      @Override
      public boolean onQueryTextSubmit(String query) {
        ContactsAdapter adapter = (ContactsAdapter) mRvContacts.getAdapter();
        if (adapter != null) {
          adapter.filter(query);
        }
        // Returning true marks the submit as handled, so the SearchView does not run its default
        // search action.
        return true;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        ContactsAdapter adapter = (ContactsAdapter) mRvContacts.getAdapter();
        if (adapter != null) {
          adapter.filter(newText);
        }
        // Returning false leaves the SearchView free to run its default handling, such as showing
        // suggestions.
        return false;
      }
    });

    // Expanding first makes the restored text visible; setQuery with submit true runs the filter
    // through the listener, and clearFocus keeps the keyboard closed.
    if (!TextUtils.isEmpty(mSavedSearch)) {
      searchItem.expandActionView();
      mSearchView.setQuery(mSavedSearch, true);
      mSearchView.clearFocus();
    }

    // Extra menu items appear only when the fragment arguments ask for them.
    if (getArguments().getBoolean("arg_show_reset", false)) {
      inflater.inflate(R.menu.reset, menu);
    }
    if (getArguments().getBoolean("arg_show_refresh", false)) {
      inflater.inflate(R.menu.refresh, menu);
    }

    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // Reset and refresh are handled the same way: the temp module is deleted, its expiry is
    // cleared and the listener re-shows the module. With an empty module id the item falls through
    // to super after the deletion has already happened.
    if (id == R.id.action_reset || id == R.id.action_refresh) {
      com.zenrera.soda.data.model.module.Module module = getModule();
      if (module != null) {
        DataManager.getInstance().deleteTempModule(module);
      }

      String moduleId = getArguments().getString("arg_module_id");
      String databaseName = getArguments().getString("arg_database_name");
      if (!TextUtils.isEmpty(moduleId)) {
        clearTempModuleExpiry(moduleId);
        mFragmentEventListener.onReShowModule(databaseName, moduleId);
        return true;
      }
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Only a non-empty query is saved, so an empty search comes back as no query at all.
    if (mSearchView != null && !TextUtils.isEmpty(mSearchView.getQuery())) {
      outState.putString(ARG_SAVED_SEARCH, mSearchView.getQuery().toString());
    }
  }

  @Override
  public boolean onBack() {
    return false;
  }

  private void loadData() {
    // The dialog appears only when the module has more records than the
    // distractor_min_record_count resource.
    if (getModuleRecords().size() > getResources().getInteger(R.integer.distractor_min_record_count)) {
      showDialog(getString(R.string.alert_loading_title), getString(R.string.alert_loading_message, getArguments().getString("arg_title", "")));
    }

    // Show dialog for minimum of 100ms.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        // Runs on the main looper after 100 ms; hideDialog is called even when no dialog was
        // shown.
        loadAdapter();
        hideDialog();
      }
    }, 100);
  }

  private void loadAdapter() {
    List<ModuleRecord> records = getFilteredModuleRecords();
    // Emptiness is judged on the unfiltered records, while the list itself is built from
    // getFilteredModuleRecords. mAllLocationFiltered picks the location-specific message.
    if (getModuleRecords().size() == 0 || mAllLocationFiltered) {
      mRvContacts.setVisibility(View.INVISIBLE);
      mStatusView.setVisibility(View.VISIBLE);
      mStatusView.setText(getString(mAllLocationFiltered ? R.string.contact_list_no_entries_location_message : R.string.contact_list_no_entries_message, mTitle));
    } else {
      mRvContacts.setVisibility(View.VISIBLE);
      mStatusView.setVisibility(View.GONE);
    }

    // With groups, each group adds its header followed by the records whose group_key equals the
    // group key, ignoring case. Records with an empty or unmatched key are left out, and a group
    // with no records still gets a header until a non-empty search removes it.
    List<ModuleGroup> groups = getModule().realmGet$groups();
    List<ListItem> items = new ArrayList<>();
    if (groups != null && groups.size() > 0) {
      for (ModuleGroup group : groups) {
        items.add(new HeaderItem(group.realmGet$name()));
        for (ModuleRecord record : records) {
          if (!TextUtils.isEmpty(record.realmGet$group_key()) && record.realmGet$group_key().equalsIgnoreCase(group.realmGet$key())) {
            items.add(new ContactItem(record));
          }
        }
      }
    } else {
      for (ModuleRecord record : records) {
        items.add(new ContactItem(record));
      }
    }

    ContactsAdapter adapter = new ContactsAdapter(getActivity(), items, new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // NO_POSITION is returned for a view that no longer has an adapter position, such as one
        // being removed.
        int position = mRvContacts.getChildAdapterPosition(v);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The click listener is attached only to contact rows, so this position maps to a
        // ContactItem and never to a header's null.
        ModuleRecord record = ((ContactsAdapter) mRvContacts.getAdapter()).getModuleRecord(position);
        final String databaseName = getArguments().getString("arg_database_name");
        final String moduleId = getArguments().getString("arg_module_id");
        final String recordId = record.realmGet$_id();
        // Validation reports back through the listener: onSuccess opens the record and onLocked
        // shows the locked-location message.
        LocationLinkManager.getInstance().validateLocationLinks(getActivity(), databaseName, moduleId, recordId, new LocationLinkManager.OnLocationValidationListener() {
          @Override
          public void onSuccess() {
            mFragmentEventListener.onShowRecord(null, databaseName, moduleId, recordId, getModule().getType(), getArguments().getBoolean("arg_use_temp_modules", false));
          }

          @Override
          public void onLocked(String location) {
            showLocationLockedMessage(location);
          }
        });
      }
    });
    mRvContacts.setAdapter(adapter);

    // Reapplies the visible query to the new adapter, so rebuilding after a data update keeps the
    // list filtered.
    if (mSearchView != null && !TextUtils.isEmpty(mSearchView.getQuery())) {
      adapter.filter(mSearchView.getQuery().toString());
    }
  }

  @Override
  protected void onDataUpdated() {
    super.onDataUpdated();
    // Skips reloading when the fragment is detached, because loadData needs resources and
    // arguments.
    if (isAdded()) {
      Timber.d("Updating contact list with new data.");
      loadData();
    }
  }

  @Override
  public void displaySnackbar(final String message) {
    displaySnackbar(mRvContacts, message);
  }

  /**
   * The type constants double as RecyclerView view types in ContactsAdapter.
   */
  private abstract class ListItem {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_CONTACT = 1;

    public abstract int getType();
  }

  private class HeaderItem extends ListItem {

    private String mTitle;

    public HeaderItem(String title) {
      mTitle = title;
    }

    public String getTitle() {
      return mTitle;
    }

    @Override
    public int getType() {
      return TYPE_HEADER;
    }
  }

  private class ContactItem extends ListItem {

    private ModuleRecord mRecord;

    public ContactItem(ModuleRecord record) {
      mRecord = record;
    }

    public ModuleRecord getModuleRecord() {
      return mRecord;
    }

    @Override
    public int getType() {
      return TYPE_CONTACT;
    }
  }

  /**
   * Keeps the full item list and a filtered copy; every position used by the RecyclerView refers
   * to the filtered copy.
   */
  private static class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ListItem> mItems;
    private List<ListItem> mFilteredItems = new ArrayList<>();
    private Context mContext;
    private View.OnClickListener mClickListener;

    public ContactsAdapter(Context context, List<ListItem> items, View.OnClickListener clickListener) {
      mItems = items;
      mFilteredItems.addAll(items);
      mContext = context;
      mClickListener = clickListener;
    }

    private Context getContext() {
      return mContext;
    }

    /**
     * Rebuilds the filtered list in place. For example, with items [H1, Alice, H2, Bob] and query
     * "ali", the result is [H1, Alice]: H2 is added, Bob fails to match, and the trailing H2 is
     * removed. With query "zz", H1 is dropped when H2 arrives and H2 is dropped at the end,
     * leaving an empty list.
     */
    public void filter(String searchQuery) {
      mFilteredItems.clear();
      // An empty query restores every item, including headers that have no contacts.
      if (searchQuery.isEmpty()) {
        mFilteredItems.addAll(mItems);
      } else {
        // Both the query and the names are lower-cased with the default locale, so matching
        // ignores case.
        searchQuery = searchQuery.toLowerCase();
        for (ListItem item : mItems) {
          if (item instanceof HeaderItem) {
            // Remove previous header if it wasn't needed.
            if (mFilteredItems.size() > 0) {
              ListItem lastItem = mFilteredItems.get(mFilteredItems.size() - 1);
              if (lastItem instanceof HeaderItem) {
                mFilteredItems.remove(lastItem);
              }
            }
            mFilteredItems.add(item);
          } else {
            ContactItem contactItem = (ContactItem) item;
            ModuleRecord record = contactItem.getModuleRecord();
            if (record != null) {
              String name = record.getFieldValue("name").toLowerCase();
              if (!TextUtils.isEmpty(name) && name.contains(searchQuery)) {
                mFilteredItems.add(item);
              }
            }
          }
        }
        // Last item may be header if it wasn't needed.
        if (mFilteredItems.size() > 0) {
          ListItem lastItem = mFilteredItems.get(mFilteredItems.size() - 1);
          if (lastItem instanceof HeaderItem) {
            mFilteredItems.remove(lastItem);
          }
        }
      }
      // The whole list is rebound because filtering can add or remove any number of rows.
      notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
      return mFilteredItems.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Any view type other than a header is inflated as a contact row.
      if (viewType == ListItem.TYPE_HEADER) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_header, parent, false);
        return new HeaderViewHolder(view);
      } else {
        View contactView = LayoutInflater.from(getContext()).inflate(R.layout.item_contact_list, parent, false);
        // Each contact view gets the shared listener once at creation, and the fragment works out
        // the clicked row from the view's position.
        contactView.setOnClickListener(mClickListener);
        return new ContactViewHolder(contactView);
      }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
      ListItem item = mFilteredItems.get(position);
      if (item.getType() == ListItem.TYPE_HEADER) {
        HeaderItem header = (HeaderItem) item;
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        headerHolder.title.setText(header.getTitle());
      } else {
        ContactItem contactItem = (ContactItem) item;
        final ContactViewHolder viewHolder = (ContactViewHolder) holder;

        ModuleRecord record = contactItem.getModuleRecord();
        final String name = record.getFieldValue("name");
        viewHolder.name.setText(name);
        viewHolder.company.setText(record.getFieldValue("company"));
        viewHolder.title.setText(record.getFieldValue("title"));

        // The letter drawable is shown first and stays unless Picasso later delivers a photo.
        ViewUtils.setRoundedLetterDrawable(name, viewHolder.photo);

        viewHolder.name.setVisibility(TextUtils.isEmpty(viewHolder.name.getText()) ? View.GONE : View.VISIBLE);
        viewHolder.company.setVisibility(TextUtils.isEmpty(viewHolder.company.getText()) ? View.GONE : View.VISIBLE);
        viewHolder.title.setVisibility(TextUtils.isEmpty(viewHolder.title.getText()) ? View.GONE : View.VISIBLE);

        String photoURL = record.getFieldValue("photo");
        if (!TextUtils.isEmpty(photoURL)) {
          Picasso.get()
                  .load(photoURL)
                  .into(viewHolder.photo, new Callback() {
                    @Override
                    public void onSuccess() {
                      // If rounding the loaded photo runs out of memory, the row falls back to the
                      // letter drawable.
                      try {
                        ViewUtils.setRoundedImage(viewHolder.photo);
                      } catch (OutOfMemoryError e) {
                        ViewUtils.setRoundedLetterDrawable(name, viewHolder.photo);
                      }
                    }

                    @Override
                    public void onError(Exception e) {
                      ViewUtils.setRoundedLetterDrawable(name, viewHolder.photo);
                    }
                  });
        } else {
          // Cancelling stops a load started for an earlier binding of this recycled holder from
          // overwriting the letter drawable.
          Picasso.get().cancelRequest(viewHolder.photo);
        }
      }
    }

    @Override
    public int getItemCount() {
      return mFilteredItems.size();
    }

    /**
     * Returns null for header positions.
     */
    public ModuleRecord getModuleRecord(int position) {
      ListItem item = mFilteredItems.get(position);
      if (item instanceof ContactItem) {
        return ((ContactItem) item).getModuleRecord();
      }

      return null;
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

      TextView title;

      public HeaderViewHolder(View itemView) {
        super(itemView);

        title = (TextView) itemView.findViewById(R.id.text);
      }
    }

    public static class ContactViewHolder extends RecyclerView.ViewHolder {

      ImageView photo;
      TextView name;
      TextView company;
      TextView title;

      public ContactViewHolder(View itemView) {
        super(itemView);

        photo = (ImageView) itemView.findViewById(R.id.iv_contact_photo);
        name = (TextView) itemView.findViewById(R.id.tv_contact_name);
        company = (TextView) itemView.findViewById(R.id.tv_contact_company);
        title = (TextView) itemView.findViewById(R.id.tv_contact_position);
      }
    }
  }
}
