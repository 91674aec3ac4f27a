/*
 * Builds a list of every known file download in code (a hidden progress band, an empty-state
 * message and a RecyclerView) and sends a tapped file to the host as a PDFLIST record. Each
 * refresh throws the old adapter away and builds a new one from FileDownloadManager's list sorted
 * by file name, so the rows always match the stored states and files. Refreshes come from
 * onResume, "Clear all", and the two background-status methods. Those status methods write to
 * views created in onCreateView, so they must only be called once the view exists.
 */
package com.zenrera.soda.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.soda.R;
import com.zenrera.soda.data.FileDownloadManager;
import com.zenrera.soda.data.model.files.FileDownload;
import com.zenrera.soda.data.model.module.Module;
import com.zenrera.soda.views.modules.BaseModuleFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu shortcut manage_downloads: every file the document modules know of, by file name, with
 * an icon for its download state. A tap opens the file or downloads it, through the activity's
 * PDFLIST record handling (Wi-Fi warning and progress dialog included). "Clear all" deletes the
 * downloaded files that are not required; required ones stay on the device. While files download
 * in the background MainActivity reports the progress here ("n of m" and the file name) instead
 * of in the menu, and the list follows the states.
 */
public class ManageDownloadsFragment extends BaseModuleFragment {

    /**
     * Also serves as the snackbar anchor, and refreshList uses it as the sign that the views
     * exist.
     */
    private RecyclerView mFileList;
    private TextView mEmptyView;
    private LinearLayout mDownloadStatusView;
    private TextView mDownloadStatusTextView;
    private TextView mDownloadFileNameTextView;

    /**
     * Only the title goes into the arguments, because the file list is read from
     * FileDownloadManager each time the view is built.
     */
    public static ManageDownloadsFragment newInstance(String title) {
        ManageDownloadsFragment fragment = new ManageDownloadsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        // 16 dp in pixels; at density 2.0 this is 32 px, and the status band uses half of it (16
        // px) top and bottom.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Background download progress, hidden until MainActivity reports some.
        mDownloadStatusView = new LinearLayout(context);
        mDownloadStatusView.setOrientation(LinearLayout.VERTICAL);
        mDownloadStatusView.setPadding(padding, padding / 2, padding, padding / 2);
        mDownloadStatusView.setBackgroundColor(ContextCompat.getColor(context, R.color.navBackgroundColor));
        mDownloadStatusView.setVisibility(View.GONE);
        mDownloadStatusTextView = new TextView(context);
        mDownloadStatusTextView.setTextColor(ContextCompat.getColor(context, R.color.navTitleColor));
        mDownloadStatusView.addView(mDownloadStatusTextView);
        mDownloadFileNameTextView = new TextView(context);
        mDownloadFileNameTextView.setTextColor(ContextCompat.getColor(context, R.color.navTitleColor));
        mDownloadStatusView.addView(mDownloadFileNameTextView);
        rootView.addView(mDownloadStatusView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mEmptyView = new TextView(context);
        mEmptyView.setPadding(padding, padding, padding, padding);
        mEmptyView.setVisibility(View.GONE);
        rootView.addView(mEmptyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mFileList = new RecyclerView(context);
        mFileList.setLayoutManager(new LinearLayoutManager(context));
        mFileList.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        // Height 0 with weight 1 makes the list take whatever height the status band and the empty
        // message leave, so the band stays on top and the list scrolls below it.
        rootView.addView(mFileList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        // Runs after mEmptyView and mFileList exist, since loadAdapter writes to both.
        loadAdapter();

        // Without this, onCreateOptionsMenu is not called and the "Clear all" item never appears.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Files may have been opened, downloaded or removed while another screen was showing.
        refreshList();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.clear_all, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_clear_all) {
            // Required files stay, so after the refresh only the deleted rows switch to the
            // download icon.
            FileDownloadManager.getInstance().deleteAllNonRequiredFiles();
            refreshList();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Same figures as the menu's status area: the number of the file now downloading out of all
     * files of the current batch, and its name.
     */
    public void showBackgroundDownloadStatus(int totalCompleted, int totalInProgress, int totalQueued, String currentFileName) {
        int totalItems = totalCompleted + totalInProgress + totalQueued;
        int itemNumber = totalInProgress + totalQueued + 1;
        // With nothing completed the sum counts one past the total: 0 completed, 1 in progress and
        // 2 queued gives 4, which is cut back to 3, shown as "3 of 3".
        if (itemNumber > totalItems) {
            itemNumber = totalItems;
        }
        mDownloadStatusTextView.setText(getString(R.string.download_status, itemNumber, totalItems));
        mDownloadFileNameTextView.setText(currentFileName);
        mDownloadStatusView.setVisibility(View.VISIBLE);

        // Refreshing makes the row of the file now downloading switch to the pending icon.
        refreshList();
    }

    public void hideBackgroundDownloadStatus() {
        mDownloadStatusView.setVisibility(View.GONE);

        // Refreshing lets the files that just finished show their final icon.
        refreshList();
    }

    /**
     * Builds a fresh adapter over a new copy of the list instead of notifying the old one, so each
     * call shows the manager's current state.
     */
    private void loadAdapter() {
        List<FileDownload> fileDownloads = new ArrayList<>(FileDownloadManager.getInstance().getSortedFileDownLoads("fileName"));

        if (fileDownloads.isEmpty()) {
            // The title fills the message; an empty adapter is still set below so no old rows stay
            // on screen.
            mEmptyView.setText(getString(R.string.file_list_no_entries_message, mTitle));
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }

        // One listener serves every row and finds its file through the view tag set in
        // onBindViewHolder.
        mFileList.setAdapter(new DownloadListAdapter(getActivity(), fileDownloads, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileDownload fileDownload = (FileDownload) view.getTag();
                // A row with no tag, or no host listening, ignores the tap.
                if (fileDownload != null && mFragmentEventListener != null) {
                    // The activity opens a downloaded file, or downloads it first.
                    mFragmentEventListener.onShowRecord(fileDownload.realmGet$fileName(), null, null,
                            fileDownload.realmGet$id(), Module.Type.PDFLIST);
                }
            }
        }));
    }

    private void refreshList() {
        // Before onCreateView mFileList is null, and a detached fragment can't call getString or
        // getActivity in loadAdapter, so both cases skip the refresh.
        if (mFileList != null && isAdded()) {
            loadAdapter();
        }
    }

    @Override
    public void displaySnackbar(String message) {
        displaySnackbar(mFileList, message);
    }

    @Override
    public boolean onBack() {
        return false;
    }

    /**
     * Holds a fixed list; it is replaced, never changed, when the data changes.
     */
    private static class DownloadListAdapter extends RecyclerView.Adapter<DownloadListAdapter.ViewHolder> {
        private final Context mContext;
        private final List<FileDownload> mItems;
        private final View.OnClickListener mClickListener;

        DownloadListAdapter(Context context, List<FileDownload> items, View.OnClickListener clickListener) {
            mContext = context;
            mItems = items;
            mClickListener = clickListener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file, parent, false);
            // Set once per created row rather than on every bind, because the file is read from
            // the tag at tap time.
            rootView.setOnClickListener(mClickListener);
            return new ViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            FileDownload fileDownload = mItems.get(position);
            // Set on every bind so a recycled row points to the file it now shows.
            holder.rootView.setTag(fileDownload);
            holder.fileName.setText(fileDownload.realmGet$fileName());

            // A file on the device counts as downloaded whatever its stored state; the other
            // icons follow the state codes of FileDownload.
            if (fileDownload.realmGet$state() == FileDownload.FILE_DOWNLOAD_STATE_DOWNLOADING) {
                // Tested before the file's presence, so a file being downloaded shows as pending
                // even when a file already exists on the device.
                holder.stateIcon.setImageResource(R.drawable.ic_pending_black_24dp);
                holder.stateIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.disabledColor));
            } else if (fileDownload.doesFileExist(mContext)) {
                holder.stateIcon.setImageResource(R.drawable.ic_cloud_done_white_24dp);
                holder.stateIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.brandColor));
            } else if (fileDownload.realmGet$state() == FileDownload.FILE_DOWNLOAD_STATE_ERROR) {
                // The error icon appears only when the file is missing and its state is error.
                holder.stateIcon.setImageResource(R.drawable.ic_error_black_24dp);
                holder.stateIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.warningIconColor));
            } else {
                // Not on the device and no error: the row offers a download.
                holder.stateIcon.setImageResource(R.drawable.ic_cloud_download_white_24dp);
                holder.stateIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.brandColor));
            }
            // Made visible on every bind, whatever visibility the item_file layout gives it.
            holder.stateIcon.setVisibility(View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Looks up the row's views once per created row, so binding does no findViewById.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {
            View rootView;
            TextView fileName;
            ImageView stateIcon;

            ViewHolder(View rootView) {
                super(rootView);
                this.rootView = rootView;
                fileName = rootView.findViewById(R.id.file_name);
                // The R.id.download view shows the state icon set in onBindViewHolder.
                stateIcon = rootView.findViewById(R.id.download);
            }
        }
    }
}
