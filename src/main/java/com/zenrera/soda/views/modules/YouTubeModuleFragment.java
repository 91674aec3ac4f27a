/*
 * Shows the playlists of one YouTube channel and filters their videos by a search query. onCreate
 * reads the channel id from the first module record, and onCreateView builds two RecyclerViews,
 * one for playlists and one for search results, which swap visibility with a status text. Each
 * onResume calls setupDownload, which either shows cached data from the shared
 * YouTubeServiceManager or starts a download and registers this fragment as listener;
 * downloadFinished then fills the list. The search text survives a pause through mSavedSearch and
 * recreation through the saved-state bundle, and is resubmitted once the search view or the
 * playlist data exists.
 */
package com.zenrera.soda.views.modules;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.data.model.youtube.YouTubeDownloadListener;
import com.zenrera.soda.data.model.youtube.YouTubePlaylist;
import com.zenrera.soda.data.model.youtube.YouTubeServiceManager;
import com.zenrera.soda.data.model.youtube.YouTubeVideo;
import com.zenrera.soda.utils.NetworkUtils;
import com.zenrera.soda.views.OnFragmentEventListener;
import com.zenrera.soda.views.youtube.YouTubePlaylistItem;
import com.zenrera.soda.views.youtube.YouTubeVideoFragment;
import com.zenrera.soda.views.youtube.YouTubeVideoItem;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Shows the playlists of a YouTube channel and lets the user search their videos.
 */
public class YouTubeModuleFragment extends BaseModuleFragment implements YouTubeDownloadListener {

	/**
	 * Bundle key under which onSaveInstanceState stores the query and onCreateView reads it back.
	 */
	private static final String ARG_SAVED_SEARCH = "arg_saved_search";

	/**
	 * Holds only playlists with at least one video, and is null until setupChannelList runs;
	 * setupDownload uses the null to choose the big spinner, and searchPlayLists uses it to skip
	 * filtering.
	 */
	private ArrayList<YouTubePlaylist> mPlaylistArray;
	/**
	 * Taken from the "channel_id" field of the first module record; it stays null when there are
	 * no records, and setupDownload then shows the empty message.
	 */
	private String mChannelId;
	private RecyclerView mRvList;
	private TextView mStatusView;
	private AVLoadingIndicatorView mCircularProgBar;
	private ProgressBar mHorizontalProgBar;
	private YouTubeServiceManager mYouTubeServiceManager;
	/**
	 * Query waiting to be reapplied, set from the bundle in onCreateView or from the search view
	 * in onPause, and resubmitted in onResume and onCreateOptionsMenu.
	 */
	private String mSavedSearch;
	private SearchView mSearchView;
	private RecyclerView mRvSearchResults;
	/**
	 * One list instance shared with SearchResultAdapter and its click listener; searchPlayLists
	 * clears and refills it in place, so the adapter built on the first search keeps showing
	 * current results.
	 */
	private List<YouTubeVideo> mFilteredVideos;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mYouTubeServiceManager = YouTubeServiceManager.sharedInstance();

		View view = inflater.inflate(R.layout.fragment_youtube_module, container, false);

		mRvList = view.findViewById(R.id.rv_list);
		mRvList.setHasFixedSize(true);
		mRvList.setLayoutManager(new LinearLayoutManager(getActivity()));

		mRvSearchResults = view.findViewById(R.id.rv_search_result);
		mRvSearchResults.setHasFixedSize(true);
		mRvSearchResults.setLayoutManager(new LinearLayoutManager(getActivity()));
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
		mRvSearchResults.addItemDecoration(dividerItemDecoration);

		mStatusView = view.findViewById(R.id.tv_status);
		mCircularProgBar = view.findViewById(R.id.loading_spinner);
		mCircularProgBar.hide();
		mHorizontalProgBar = view.findViewById(R.id.pb_progress_horizontal);

		// Causes onCreateOptionsMenu to run, which creates mSearchView; until then mSearchView is
		// null, which is why the lifecycle methods check it.
		setHasOptionsMenu(true);

		if (savedInstanceState != null) {
			mSavedSearch = savedInstanceState.getString(ARG_SAVED_SEARCH);
		}

		// The footer is hidden only when the layout provides one.
		mFooterView = view.findViewById(R.id.footer);
		if(mFooterView != null){
			mFooterView.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only the first record is read; any later records are ignored.
		List<ModuleRecord> moduleRecords = getModuleRecords();
		if(moduleRecords != null && moduleRecords.size() > 0){
			ModuleRecord record = (ModuleRecord) moduleRecords.get(0);
			mChannelId = record.getFieldValue("channel_id");
		}
	}

	@Override
	public void onPause() {
		// Cleared first so that an empty query at pause drops an older saved search rather than
		// restoring it on resume.
		mSavedSearch = "";
		if(mSearchView != null && !TextUtils.isEmpty(mSearchView.getQuery())){
			mSavedSearch = mSearchView.getQuery().toString();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		// Runs on every resume, so coming back to the fragment checks again whether cached data is
		// still fresh.
		setupDownload();

		// If the menu is already built, the saved query is resubmitted here; otherwise
		// onCreateOptionsMenu does it once the search view exists.
		if(!TextUtils.isEmpty(mSavedSearch) && mSearchView != null) {
			mSearchView.setQuery(mSavedSearch, true);
			mSearchView.clearFocus();
		}

		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mSearchView != null && !TextUtils.isEmpty(mSearchView.getQuery())) {
			outState.putString(ARG_SAVED_SEARCH, mSearchView.getQuery().toString());
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// item and alertMenuItem are looked up by the same id and refer to the same menu item.
		inflater.inflate(R.menu.search, menu);
		final MenuItem item = menu.findItem(R.id.action_search);
		MenuItem alertMenuItem = menu.findItem(R.id.action_search);
		Drawable searchIcon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_menu_search);
		setMenuItemIcon(alertMenuItem, searchIcon);
		mSearchView = (SearchView) MenuItemCompat.getActionView(item);
		mSearchView.setQueryHint(getString(R.string.search_query_hint));
		// Submit and each text change both run the same filter, so results update while typing.
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String s) {
				handleSearchString(s);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String s) {
				handleSearchString(s);
				return false;
			}
		});


		// The action view is expanded before the query is set so the restored text is visible, and
		// clearFocus keeps the keyboard from opening.
		if(!TextUtils.isEmpty(mSavedSearch)){
			item.expandActionView();
			mSearchView.setQuery(mSavedSearch, true);
			mSearchView.clearFocus();
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * An empty query brings back the playlist list and hides the results and the status; any other
	 * text filters.
	 */
	public void handleSearchString(String search){
		if(TextUtils.isEmpty(search)){
			mRvList.setVisibility(View.VISIBLE);
			mRvSearchResults.setVisibility(View.INVISIBLE);
			mStatusView.setVisibility(View.INVISIBLE);
		}
		else{
			searchPlayLists(search);
		}
	}

	/**
	 * Order example: with playlists A and B, the results are A's full matches, then B's full
	 * matches, then A's partial matches, then B's partial matches, so full matches from every
	 * playlist rank ahead of partial ones.
	 */
	public void searchPlayLists(String filter){
		if(mFilteredVideos == null){
			mFilteredVideos = new ArrayList<>();
		}
		else{
			mFilteredVideos.clear();
		}

		// Before any playlists are loaded the query changes nothing; setupChannelList resubmits it
		// once data arrives.
		if(mPlaylistArray != null){

			for (YouTubePlaylist playlist : mPlaylistArray){
				playlist.setFilter(filter);
				mFilteredVideos.addAll(playlist.getFullyMatchedVideos());
			}

			for (YouTubePlaylist playlist : mPlaylistArray){
				playlist.setFilter(filter);
				mFilteredVideos.addAll(playlist.getPartiallyMatchedVideos());
			}

			if(mFilteredVideos.size() == 0){
				mRvList.setVisibility(View.INVISIBLE);
				mRvSearchResults.setVisibility(View.INVISIBLE);
				mStatusView.setVisibility(View.VISIBLE);
				mStatusView.setText(getString(R.string.youtube_list_no_entries_message, filter));
			}
			else{
				mRvList.setVisibility(View.INVISIBLE);
				mRvSearchResults.setVisibility(View.VISIBLE);
				mStatusView.setVisibility(View.GONE);

				// The adapter is created once and bound to mFilteredVideos; later searches only
				// notify it, because that list was refilled in place.
				if(mRvSearchResults.getAdapter() == null) {
					View.OnClickListener onClickListener = new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The adapter position indexes mFilteredVideos directly because the
							// adapter shows that list in order; NO_POSITION means the row is no
							// longer bound, so the click is ignored.
							int position = mRvSearchResults.getChildAdapterPosition(view);
							if (position == RecyclerView.NO_POSITION) {
								return;
							}
							YouTubeVideo video = mFilteredVideos.get(position);
							YouTubeVideoFragment fragment = YouTubeVideoFragment.newInstance(video.getID(), video.getTitle());
							mFragmentEventListener.onNewFragment(fragment, null, true);
						}
					};
					SearchResultAdapter adapter = new SearchResultAdapter(getActivity(), mFilteredVideos, onClickListener);
					mRvSearchResults.setAdapter(adapter);
				}
				else{
					mRvSearchResults.getAdapter().notifyDataSetChanged();
				}
			}
		}
	}

	private void setupDownload(){
		// Without a channel id nothing is downloaded and the empty message names the module title.
		if(mChannelId != null) {
			if (NetworkUtils.isOnline(getActivity())) {
				// Without any playlists yet, show the big spinner instead of the thin bar
				boolean showBigBar = true;
				if (mPlaylistArray != null) {
					showBigBar = false;
				}

				// A download already running for this channel is not started again; the fragment
				// only attaches as listener and shows progress.
				if (mYouTubeServiceManager.isDownloadInProgress(mChannelId)) {
					mYouTubeServiceManager.setDownloadListener(mChannelId, this);
					if (showBigBar) {
						mCircularProgBar.show();
					} else {
						mHorizontalProgBar.setVisibility(View.VISIBLE);
					}
				} else {
					// Cached data that needs no refresh is shown at once; this branch is reached
					// only while online.
					if (mYouTubeServiceManager.isDataDownloaded(mChannelId) && !mYouTubeServiceManager.isRefreshRequired(mChannelId)) {
						setupChannelList(mYouTubeServiceManager.getVideoChannelVideoCategoryList(mChannelId));
					} else {
						mYouTubeServiceManager.downloadVideoChannelData(getActivity(), mChannelId);
						mYouTubeServiceManager.setDownloadListener(mChannelId, this);

						if (showBigBar) {
							mCircularProgBar.show();
						} else {
							mHorizontalProgBar.setVisibility(View.VISIBLE);
						}
					}
				}
			} else {
				// Offline, only a snackbar is shown and the lists are left as they were.
				displaySnackbar(mRvList, getActivity().getString(R.string.error_no_internet_prompt));
			}
		}
		else{
			mRvList.setVisibility(View.INVISIBLE);
			mRvSearchResults.setVisibility(View.INVISIBLE);
			mStatusView.setVisibility(View.VISIBLE);
			mStatusView.setText(getString(R.string.youtube_list_no_entries_message, mTitle));
		}
	}

	private void setupChannelList(ArrayList<YouTubePlaylist> playlists){
		// Builds a new list rather than appending; playlists whose video list is null or empty are
		// dropped.
		mPlaylistArray = new ArrayList<>();

		for (YouTubePlaylist playlist : playlists){
			if(playlist.getVideos() != null && playlist.getVideos().size() > 0){
				mPlaylistArray.add(playlist);
			}
		}

		// The empty check counts the unfiltered input, e.g. three playlists that all lack videos
		// give an adapter with no rows instead of the message.
		if(playlists.size() == 0){
			mRvList.setVisibility(View.INVISIBLE);
			mRvSearchResults.setVisibility(View.INVISIBLE);
			mStatusView.setVisibility(View.VISIBLE);
			mStatusView.setText(getString(R.string.youtube_list_no_entries_message, mTitle));
		}
		else{
			PlaylistAdapter adapter = new PlaylistAdapter(getActivity(), mPlaylistArray, mFragmentEventListener);
			mRvList.setAdapter(adapter);

			// The current query is resubmitted so search results reflect the newly loaded
			// playlists.
			if(mSearchView != null && !TextUtils.isEmpty(mSearchView.getQuery())) {
				mSearchView.setQuery(mSearchView.getQuery().toString(), true);
				mSearchView.clearFocus();
			}
		}
	}

	@Override
	public void onDestroy() {
		// mYouTubeServiceManager is only set in onCreateView, so it can be null if no view was ever created.
		if(mYouTubeServiceManager != null){
			mYouTubeServiceManager.clearDownloadListener(mChannelId);
		}
		super.onDestroy();
	}

	@Override
	public void downloadStarted(boolean success, String category, String info) {
		//Do nothing
	}

	@Override
	public void downloadFinished(boolean success, String category, String info) {
		// Callbacks for other channels are ignored; the listener is cleared before the result is
		// handled.
		if (category.equals(mChannelId)) {
			mYouTubeServiceManager.clearDownloadListener(mChannelId);
			Timber.d("Download Complete");

			// The progress views are hidden on the UI thread, since this callback is not assumed
			// to arrive there.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mCircularProgBar.hide();
					mHorizontalProgBar.setVisibility(View.GONE);
				}
			});

			// On failure the progress views are still hidden and any existing list is kept.
			if(success){
				ArrayList<YouTubePlaylist> playlistArray = mYouTubeServiceManager.getVideoChannelVideoCategoryList(mChannelId);
				setupChannelList(playlistArray);
			}
		}
	}

	@Override
	public void displaySnackbar(String message) {
		// Messages coming from outside are anchored to the playlist list.
		displaySnackbar(mRvList, message);
	}

	@Override
	public boolean onBack() {
		return false;
	}

	/**
	 * Keeps a reference to the fragment's mFilteredVideos rather than a copy, so
	 * notifyDataSetChanged shows refilled results; each row gets the shared click listener, and
	 * the fragment resolves the clicked video by position.
	 */
	private static class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ViewHolder> {
		private List<YouTubeVideo> mVideoItems;
		private Context mContext;
		private View.OnClickListener mOnClickListener;

		public SearchResultAdapter(Context context, List<YouTubeVideo> videoItems, View.OnClickListener onClickListener) {
			mVideoItems = videoItems;
			mContext = context;
			mOnClickListener = onClickListener;
		}

		@Override
		public SearchResultAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Rows are built in code in the searched-video mode instead of being inflated from a
			// layout.
			YouTubeVideoItem view = new YouTubeVideoItem(mContext, YouTubeVideoItem.TYPE_SEARCHED_VIDEO);
			view.setOnClickListener(mOnClickListener);
			return new YouTubeModuleFragment.SearchResultAdapter.ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(final YouTubeModuleFragment.SearchResultAdapter.ViewHolder holder, final int position) {
			YouTubeVideoItem playlistItem = (YouTubeVideoItem)holder.itemView;
			playlistItem.setVideo(mVideoItems.get(position));
		}

		@Override
		public int getItemCount() {
			return mVideoItems.size();
		}

		public static class ViewHolder extends RecyclerView.ViewHolder {
			public ViewHolder(View v) {
				super(v);
			}
		}
	}

	/**
	 * Shows one YouTubePlaylistItem per playlist in mPlaylistArray and passes the fragment's event
	 * listener on to each row.
	 */
	private static class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> {
		private List<YouTubePlaylist> mItems;
		private Context mContext;
		private OnFragmentEventListener mFragmentEventListener;

		public PlaylistAdapter(Context context, List<YouTubePlaylist> myDataset, OnFragmentEventListener fragmentEventListener) {
			mItems = myDataset;
			mContext = context;
			mFragmentEventListener = fragmentEventListener;
		}

		@Override
		public PlaylistAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			YouTubePlaylistItem view = new YouTubePlaylistItem(mContext, mFragmentEventListener);
			// A view built in code has no layout params, so each row is given full width and a
			// height that wraps its content.
			RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
					RecyclerView.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(lp);
			return new PlaylistAdapter.ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(final PlaylistAdapter.ViewHolder holder, final int position) {
			YouTubePlaylistItem playlistItem = (YouTubePlaylistItem)holder.itemView;
			playlistItem.setPlaylist(mItems.get(position));
		}

		@Override
		public int getItemCount() {
			return mItems.size();
		}

		public static class ViewHolder extends RecyclerView.ViewHolder {
			public ViewHolder(View v) {
				super(v);
			}
		}
	}
}
