/*
 * Shows a module's records as a searchable list of files and opens a record's file when its row is
 * tapped, downloading it first when no local copy exists. onCreateView builds the list and calls
 * loadData, which shows an optional loading dialog and then posts loadAdapter to build
 * FileListAdapter from the filtered records. A tap goes through handleFileSelected, which checks
 * location links before processFileSelected opens the local file or starts a download. While the
 * download runs, a Realm change listener waits on the download record. The search text and whether
 * a single record was already opened are kept in the saved instance state across recreation.
 */
package com.zenrera.soda.views.modules;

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
import com.zenrera.soda.data.FileDownloadManager;
import com.zenrera.soda.data.LocationLinkManager;
import com.zenrera.soda.data.model.files.FileDownload;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.services.FileDownloadIntentService;
import com.zenrera.soda.utils.IntentUtils;
import com.zenrera.soda.utils.NetworkUtils;
import com.zenrera.soda.utils.SodaException;

import io.realm.RealmChangeListener;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class FileListModuleFragment extends BaseModuleFragment {

	/**
	 * Argument key for one record id. When the key is present, the list is limited to that record,
	 * the shortcut menu item is hidden and the record's file opens without a tap.
	 */
	private static final String ARG_MODULE_RECORD_ID = "arg_module_record_id";
    /**
     * Saved-state keys for the search query and for the flag that stops the single record from
     * opening a second time.
     */
    private static final String ARG_SAVED_SEARCH = "arg_saved_search";
    private static final String ARG_RECORD_OPENED = "arg_record_opened";

    /**
     * Only assigned inside getFilteredModuleRecords, and only when the record-id argument is
     * present.
     */
    private String mModuleRecordId;

	private RecyclerView mFileList;
	private TextView mStatusView;
	private SearchView mSearchView;

    /**
     * Query restored from saved state; it is applied once the options menu creates the search
     * view.
     */
    private String mSavedSearch;
    /**
     * Set the first time the single record is opened. It is saved so that recreating the screen,
     * for example on rotation, does not open the file again.
     */
    private boolean mRecordOpened;

	/**
	 * The database name and module id go under literal keys that handleFileSelected reads back. A
	 * null record id still stores the key, so containsKey reports true and the filtered list comes
	 * out empty.
	 */
	public static FileListModuleFragment newInstance(String databaseName, String moduleId, String moduleRecordId) {
		FileListModuleFragment fragment = new FileListModuleFragment();

		Bundle args = new Bundle();
		args.putString("arg_database_name", databaseName);
		args.putString("arg_module_id", moduleId);
		args.putString(ARG_MODULE_RECORD_ID, moduleRecordId);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored before loadData, so the posted loadAdapter already sees the saved flag and
        // query.
        if (savedInstanceState != null) {
            mSavedSearch = savedInstanceState.getString(ARG_SAVED_SEARCH);
            mRecordOpened = savedInstanceState.getBoolean(ARG_RECORD_OPENED);
        }

		View rootView = inflater.inflate(R.layout.fragment_file_list_module, container, false);

		mFileList = rootView.findViewById(R.id.list);
		mFileList.setHasFixedSize(true);
		mFileList.setLayoutManager(new LinearLayoutManager(getActivity()));
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(),
				DividerItemDecoration.VERTICAL);
		mFileList.addItemDecoration(dividerItemDecoration);

		mStatusView = rootView.findViewById(R.id.tv_status);

		// The adapter is not set here; loadData attaches it about 100 ms later, so the list has no
		// adapter until then.
		loadData();

		// The footer field comes from the base class and stays hidden on this screen.
		mFooterView = rootView.findViewById(R.id.footer);
		if (mFooterView != null) {
			mFooterView.setVisibility(View.GONE);
		}

        // Without this call onCreateOptionsMenu never runs, so mSearchView stays null and search
        // is neither offered nor saved.
        setHasOptionsMenu(true);

		return rootView;
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(ARG_RECORD_OPENED, mRecordOpened);

        // Only a non-empty query is stored. An empty one leaves the key absent, so on restore
        // mSavedSearch is null and the search view stays collapsed.
        if (mSearchView != null) {
            if (!TextUtils.isEmpty(mSearchView.getQuery())) {
                outState.putString(ARG_SAVED_SEARCH, mSearchView.getQuery().toString());
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        setMenuItemIcon(menu.findItem(R.id.action_search), ContextCompat.getDrawable(getActivity(), R.drawable.ic_menu_search));

        mSearchView = (SearchView)MenuItemCompat.getActionView(searchItem);
        mSearchView.setQueryHint(getString(R.string.search_query_hint));
        // Both submitting and typing filter the current adapter. The filter is skipped while the
        // delayed loadAdapter has not yet attached one.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                FileListAdapter adapter = (FileListAdapter)mFileList.getAdapter();
                if (adapter != null) {
                    adapter.filter(query);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                FileListAdapter adapter = (FileListAdapter)mFileList.getAdapter();
                if (adapter != null) {
                    adapter.filter(newText);
                }
                return false;
            }
        });

        // The item is expanded before setQuery so the view is shown. Submitting with true runs
        // onQueryTextSubmit, and clearFocus keeps the keyboard closed. If no adapter exists yet,
        // loadAdapter applies the same query later from mSearchView.
        if (!TextUtils.isEmpty(mSavedSearch)) {
            searchItem.expandActionView();
            mSearchView.setQuery(mSavedSearch, true);
            mSearchView.clearFocus();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected boolean showShortcutMenuItem() {
        // Hides the shortcut item whenever the screen was opened for a single record.
        return !getArguments().containsKey(ARG_MODULE_RECORD_ID);
    }

    private void loadData() {
        // The dialog appears only when the record count exceeds the resource threshold. Its
        // message uses the title argument, or an empty string when that argument is missing.
        if (getModuleRecords().size() > getResources().getInteger(R.integer.distractor_min_record_count)) {
            showDialog(getString(R.string.alert_loading_title), getString(R.string.alert_loading_message, getArguments().getString(
                    "arg_title", "")));
        }

        // The Handler is built on the calling thread's looper, so loadAdapter and hideDialog run
        // on that thread after 100 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAdapter();
                hideDialog();
            }
        }, 100);
    }

    @Override
    protected List<ModuleRecord> getFilteredModuleRecords() {
        // With the record-id argument present, only records whose id equals it are kept. For
        // example, id "a" among records "a" and "b" gives just "a", while a null or empty id gives
        // an empty list. Without the argument, the base filtering result is returned unchanged.
        List<ModuleRecord> moduleRecords = super.getFilteredModuleRecords();

        if (getArguments().containsKey(ARG_MODULE_RECORD_ID)) {
            mModuleRecordId = getArguments().getString(ARG_MODULE_RECORD_ID);

            List<ModuleRecord> mTempList = new ArrayList<>();

            if (!TextUtils.isEmpty(mModuleRecordId)) {
                for (ModuleRecord moduleRecord : moduleRecords) {
                    if (mModuleRecordId.equals(moduleRecord.realmGet$_id())) {
                        mTempList.add(moduleRecord);
                    }
                }
            }

            moduleRecords = mTempList;
        }

        return moduleRecords;
    }

    private void loadAdapter() {
		List<ModuleRecord> moduleRecords = getFilteredModuleRecords();

		// Whether the empty message shows depends on the unfiltered record count and the base
		// class's location flag, not on the filtered list built just above.
		if (getModuleRecords().size() == 0 || mAllLocationFiltered) {
			mFileList.setVisibility(View.INVISIBLE);
			mStatusView.setVisibility(View.VISIBLE);
            // The location variant of the message is chosen when every record was filtered out by
            // location; otherwise the plain no-entries text is used. mTitle fills in either one.
            mStatusView.setText(getString(mAllLocationFiltered ? R.string.file_list_no_entries_location_message : R.string
                    .file_list_no_entries_message, mTitle));
		}
		else {
			mFileList.setVisibility(View.VISIBLE);
			mStatusView.setVisibility(View.GONE);
		}

        // The row position comes from the RecyclerView and the record from the view tag set in
        // onBindViewHolder. Both therefore refer to the filtered list.
        final FileListAdapter adapter = new FileListAdapter(getActivity(), moduleRecords, new View.OnClickListener() {
            @Override
            public void onClick(View rootView) {
                final int itemPos = mFileList.getChildAdapterPosition(rootView);
                final ModuleRecord moduleRecord = (ModuleRecord)rootView.getTag();

                handleFileSelected(itemPos, moduleRecord);
            }
        });

		mFileList.setAdapter(adapter);

        // The adapter is rebuilt on every loadData, including after onDataUpdated, so any active
        // query is applied again to the fresh adapter.
        if (mSearchView != null && !TextUtils.isEmpty(mSearchView.getQuery())) {
			adapter.filter(mSearchView.getQuery().toString());
		}

		// Opened with one record id, the list holds at most that one record, so the file is opened
		// once right away without a tap. An empty id or no match leaves the list empty and nothing
		// opens.
		if (!mRecordOpened && getArguments().containsKey(ARG_MODULE_RECORD_ID) && moduleRecords != null && !moduleRecords.isEmpty()) {
			mRecordOpened = true;
			handleFileSelected(0, moduleRecords.get(0));
		}
	}

    private void handleFileSelected(final int itemPos, final ModuleRecord moduleRecord) {
        final String databaseName = getArguments().getString("arg_database_name");
        final String moduleId = getArguments().getString("arg_module_id");
        final String moduleRecordId = moduleRecord.realmGet$_id();

        // Only onSuccess continues to opening or downloading. A locked location shows its reason
        // and nothing else happens.
        LocationLinkManager.getInstance().validateLocationLinks(getActivity(), databaseName, moduleId, moduleRecordId,
                new LocationLinkManager.OnLocationValidationListener() {
                    @Override
                    public void onSuccess() {
                        processFileSelected(itemPos, moduleRecord);
                    }

                    @Override
                    public void onLocked(String reason) {
                        showLocationLockedMessage(reason);
                    }
                });
    }

    private void processFileSelected(int itemPos, ModuleRecord moduleRecord) {
        try {
            final String pdfPath = moduleRecord.getFieldValue("pdf_url");
            final String moduleRecordId = moduleRecord.realmGet$_id();

            // A record with no pdf_url, or with no id, is ignored without any message.
            if (TextUtils.isEmpty(pdfPath)) {
                return;
            }

            if (TextUtils.isEmpty(moduleRecordId)) {
                return;
            }

            // The download record is looked up by the module record id, the same key used when
            // binding rows.
            final FileDownload fileDownload = FileDownloadManager.getInstance().getFileDownLoad(moduleRecordId);
            if (fileDownload == null) {
                Timber.w("No file download exists... this should never happen");
            }
            else {
                // When a local copy exists, its last-used time is updated before the file is
                // handed to another app. Any SodaException from that hand-off is shown as a
                // snackbar.
                if (fileDownload.doesFileExist(getActivity())) {
                    FileDownloadManager.getInstance().updateFileDownloadLastUsed(moduleRecordId);

                    try {
                        IntentUtils.sendFileIntent(getActivity(), fileDownload);
                    }
                    catch (SodaException e) {
                        displaySnackbar(e.getMessage());
                    }
                }
                else {
                    if (NetworkUtils.isOnline(getActivity())) {
                        // Open the file once the download finishes, or report its error
                        fileDownload.addChangeListener(new RealmChangeListener<FileDownload>() {
                            @Override
                            public void onChange(FileDownload object) {
                                // Once the screen is gone it stops waiting for this download.
                                if (!isAdded()) {
                                    object.removeAllChangeListeners();
                                    return;
                                }
                                // Listeners are removed before anything else so later writes to
                                // the record do not open the file again. itemPos is the row
                                // position captured at tap time and is used to refresh only that
                                // row.
                                if (object.doesFileExist(getActivity())) {
                                    object.removeAllChangeListeners();
                                    mFileList.getAdapter().notifyItemChanged(itemPos);

                                    FileDownloadManager.getInstance().updateFileDownloadLastUsed(moduleRecordId);

                                    try {
                                        IntentUtils.sendFileIntent(getActivity(), object);
                                    }
                                    catch (SodaException e) {
                                        displaySnackbar(e.getMessage());
                                    }
                                }
                                else {
                                    // A recorded error ends the wait and is reported. With no
                                    // error yet, the download is still in progress, so the whole
                                    // list is refreshed to show the new icon and the listener
                                    // stays attached.
                                    if (!TextUtils.isEmpty(object.realmGet$downloadError())) {
                                        object.removeAllChangeListeners();
                                        displaySnackbar(getActivity().getString(R.string.download_failed_with_error,
                                                object.realmGet$downloadError()));
                                    }
                                    else {
                                        mFileList.getAdapter().notifyDataSetChanged();
                                    }
                                }
                            }
                        });

                        // The listener is registered before the download is started, so the first
                        // state change already reaches it.
                        FileDownloadIntentService.downloadFile(getActivity(), moduleRecordId);
                    }
                    else {
                        // When offline, no download is started and no listener is registered.
                        displaySnackbar(mFileList, getActivity().getString(R.string.error_no_internet_prompt));
                    }
                }
            }
        }
        catch (NullPointerException e) {

        }
    }

    @Override
    protected void onDataUpdated() {
        super.onDataUpdated();

        // Reloads only while attached, because loadData needs resources and arguments.
        // mRecordOpened prevents the rebuilt list from opening the single record again.
        if (isAdded()) {
            Timber.d("Updating file list with new data.");
            loadData();
        }
    }

    @Override
    public void displaySnackbar(String message) {
        // Snackbars are anchored to the file list view.
        displaySnackbar(mFileList, message);
    }

    @Override
    public boolean onBack() {
        return false;
    }

    /**
     * Holds the full record list and a filtered copy. Binding, counting and clicks all use the
     * filtered copy, so adapter positions index into it.
     */
    private static class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.ViewHolder> {

        private List<ModuleRecord> mItems;
        private List<ModuleRecord> mFilteredItems = new ArrayList<>();
        private View.OnClickListener mClickListener;

        private Context mContext;

        FileListAdapter(Context context, List<ModuleRecord> items, View.OnClickListener clickListener) {
            mItems = items;
            // Filtering rebuilds only this copy. The list passed in is kept by reference and
            // reread on every filter call.
            mFilteredItems.addAll(mItems);
            mContext = context;

            mClickListener = clickListener;
        }

        private Context getContext() {
            return mContext;
        }

        /**
         * Matching is a case-insensitive substring test on the "name" field. For example, query
         * "REP" is lowercased to "rep" and matches "Report.pdf" but not "notes". An empty query
         * restores every item.
         */
        public void filter(String query) {
            mFilteredItems.clear();

            if (query.isEmpty()) {
                mFilteredItems.addAll(mItems);
            }
            else {
                query = query.toLowerCase();
                for (ModuleRecord moduleRecord : mItems) {
                    String filenameField = moduleRecord.getFieldValue("name");
                    if (filenameField.toLowerCase().contains(query)) {
                        mFilteredItems.add(moduleRecord);
                    }
                }
            }

            // The whole data set is reported changed because the filtered list is rebuilt from
            // scratch.
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file, parent, false);
            // A single shared listener serves every row; it identifies the row through the tag and
            // adapter position.
            rootView.setOnClickListener(mClickListener);
            return new ViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ModuleRecord record = mFilteredItems.get(position);
            // The tag is what the fragment's click listener reads back to find the tapped record.
            holder.rootView.setTag(record);

            String filename = record.getFieldValue("name");
            holder.filename.setText(filename);

            String moduleRecordId = record.realmGet$_id();
            // Rows without an id get no download button.
            if (TextUtils.isEmpty(moduleRecordId)) {
                holder.downloadButton.setVisibility(View.GONE);
            }
            else {
                FileDownload fileDownload = FileDownloadManager.getInstance().getFileDownLoad(moduleRecordId);
                if (fileDownload != null) {
                    // Downloading shows a pending icon in the disabled color. Not downloaded and
                    // both pending states show the download icon, downloaded shows the done icon,
                    // and an error shows the error icon in the warning color. Any other state is
                    // decided by whether the file is present on disk.
                    switch (fileDownload.realmGet$state()) {
                        case FileDownload.FILE_DOWNLOAD_STATE_DOWNLOADING:
                            holder.downloadButton.setImageResource(R.drawable.ic_pending_black_24dp);
                            holder.downloadButton.setColorFilter(ContextCompat.getColor(mContext, R.color.disabledColor));
                            break;
                        case FileDownload.FILE_DOWNLOAD_STATE_NOT_DOWNLOADED:
                        case FileDownload.FILE_DOWNLOAD_STATE_PENDING_WIFI:
                        case FileDownload.FILE_DOWNLOAD_STATE_PENDING_OFFLINE:
                            holder.downloadButton.setImageResource(R.drawable.ic_cloud_download_white_24dp);
                            holder.downloadButton.setColorFilter(ContextCompat.getColor(mContext, R.color.brandColor));
                            break;
                        case FileDownload.FILE_DOWNLOAD_STATE_DOWNLOADED:
                            holder.downloadButton.setImageResource(R.drawable.ic_cloud_done_white_24dp);
                            holder.downloadButton.setColorFilter(ContextCompat.getColor(mContext, R.color.brandColor));
                            break;
                        case FileDownload.FILE_DOWNLOAD_STATE_ERROR:
                            holder.downloadButton.setImageResource(R.drawable.ic_error_black_24dp);
                            holder.downloadButton.setColorFilter(ContextCompat.getColor(mContext, R.color.warningIconColor));
                            break;
                        default:
                            if (fileDownload.doesFileExist(getContext())) {
                                holder.downloadButton.setImageResource(R.drawable.ic_cloud_done_white_24dp);
                                holder.downloadButton.setColorFilter(ContextCompat.getColor(mContext, R.color.brandColor));
                            }
                            else {
                                holder.downloadButton.setImageResource(R.drawable.ic_cloud_download_white_24dp);
                                holder.downloadButton.setColorFilter(ContextCompat.getColor(mContext, R.color.brandColor));
                            }
                    }
                    holder.downloadButton.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // The count comes from the filtered copy, so a query that matches nothing shows zero
            // rows.
            return mFilteredItems.size();
        }

        /**
         * Caches the row's views, which are looked up once when the row is inflated.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {
            View rootView;
            TextView filename;
            ImageView downloadButton;

            ViewHolder(View rootView) {
                super(rootView);
                this.rootView = rootView;
                filename = rootView.findViewById(R.id.file_name);
                downloadButton = rootView.findViewById(R.id.download);
            }
        }
    }
}
