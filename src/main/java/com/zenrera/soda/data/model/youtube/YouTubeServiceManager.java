/*
 * Downloads every playlist of a YouTube channel and the videos in each through YouTubeAPIManager,
 * and keeps the results in memory per channel id. downloadVideoChannelData resets the channel's
 * collections and requests the first page of playlists; each answer returns through
 * requestFinished, which routes playlist pages and video pages to separate handlers. Pages are
 * appended until no next page token remains, then one request chain starts per eligible playlist
 * and a counter tracks how many are open. When it reaches zero, or a response is missing, the
 * channel's listener is told the download finished.
 */
package com.zenrera.soda.data.model.youtube;

import android.content.Context;

import com.zenrera.soda.api.youtube.YouTubeAPIManager;
import com.zenrera.soda.api.youtube.YouTubeRequest;
import com.zenrera.soda.api.youtube.YouTubeRequestListener;
import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistItemSnippet;
import com.google.api.services.youtube.model.PlaylistItemStatus;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.google.api.services.youtube.model.PlaylistStatus;
import com.google.api.services.youtube.model.ThumbnailDetails;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class YouTubeServiceManager implements YouTubeRequestListener {

    private static YouTubeServiceManager sInstance = null;

    /**
     * Created lazily on first call; synchronized so concurrent first calls get the same instance.
     */
    public static synchronized YouTubeServiceManager sharedInstance() {
        return sInstance == null ? (sInstance = new YouTubeServiceManager()) : sInstance;
    }

    /**
     * One entry per channel id ever passed to downloadVideoChannelData; entries are never removed,
     * and the query methods answer null, false or true for absent ids.
     */
    private Map<String, ChannelData> mChannelDataMap = new HashMap<>();

    /**
     * Download state and results for one channel; each download replaces the collections, while
     * updateDate and downloadListener carry over between downloads.
     */
    private class ChannelData {
        private String channelId;
        /**
         * Starts at the epoch, so a newly seen channel is due for refresh at once.
         */
        private Date updateDate;
        private ArrayList<YouTubePlaylist> playlists;

        /**
         * Raw playlists from every page of the listing; read only after the last page arrives.
         */
        private List<Playlist> channelPlaylists = null;
        private Map<String, PlaylistData> playlistsItemsHashMap = null;
        private int playlistLeftToProcessCounter = 0;
        private boolean isDownloadInProgress = false;
        private YouTubeDownloadListener downloadListener = null;

        private ChannelData(String channelId) {
            this.channelId = channelId;
            updateDate = new Date(0);
            playlists = new ArrayList<>();
            channelPlaylists = new ArrayList<>();
            playlistLeftToProcessCounter = 0;
            playlistsItemsHashMap = new HashMap<>();
            isDownloadInProgress = false;
            downloadListener = null;
        }
    }

    private YouTubeServiceManager() {
    }

    /**
     * Returns without any signal while a download for the channel is running. A listener receives
     * downloadStarted only if it was set on an existing entry before this call, which a channel's
     * first call cannot satisfy.
     */
    public void downloadVideoChannelData(Context context, String channelId) {
        // initialise

        ChannelData channelData;
        if (mChannelDataMap.containsKey(channelId)) {
            channelData = mChannelDataMap.get(channelId);
        } else {
            channelData = new ChannelData(channelId);
            mChannelDataMap.put(channelId, channelData);
        }
        if (channelData.isDownloadInProgress) {
            return;
        }

        // Fresh collections per download, so repeated downloads do not append duplicate playlists.
        channelData.playlists = new ArrayList<YouTubePlaylist>();
        // These must start empty too, because later responses append pages to them instead of
        // replacing them.
        channelData.channelPlaylists = new ArrayList<Playlist>();
        channelData.playlistsItemsHashMap = new HashMap<String, PlaylistData>();

        // download start

        channelData.isDownloadInProgress = true;

        // get all playlists

        YouTubeAPIManager youTubeAPIManager = YouTubeAPIManager.sharedInstance();
        youTubeAPIManager.setupYouTubeService(context);
        youTubeAPIManager.getAllVideoChannelPlaylistData(channelId, null, context, this);
        // Sent with success true and an empty message after the first-page request, issued with a
        // null page token, is handed to the API manager.
        signalDownloadStarted(true, channelId, "");
    }

    /**
     * Has no effect for an id not yet in the map, so for a new channel it works only after the
     * first download call.
     */
    public void setDownloadListener(String channelId, YouTubeDownloadListener listener) {
        if (mChannelDataMap.containsKey(channelId)) {
            ChannelData channelData = mChannelDataMap.get(channelId);
            channelData.downloadListener = listener;
        }
    }

    public void clearDownloadListener(String channelId) {
        if (mChannelDataMap.containsKey(channelId)) {
            ChannelData channelData = mChannelDataMap.get(channelId);
            channelData.downloadListener = null;
        }
    }

    /**
     * Returns the live list, not a copy; during a download it is the new list being filled, and it
     * is null for an unknown channel.
     */
    public ArrayList<YouTubePlaylist> getVideoChannelVideoCategoryList(String channelId) {
        if (mChannelDataMap.containsKey(channelId)) {
            ChannelData channelData = mChannelDataMap.get(channelId);
            return channelData.playlists;
        }
        return null;
    }

    /**
     * Returns false for every request type; types other than the two handled are ignored.
     */
    @Override
    public boolean requestFinished(Context context, YouTubeRequest request) {
        if (request.getRequestType() == YouTubeRequest.RequestType.REQUEST_GET_PLAYLIST_DATA) { // playlists
            processPlaylistResponse(context, request);
        } else if (request.getRequestType() == YouTubeRequest.RequestType.REQUEST_GET_PLAYLIST_VIDEO_DATA) { // videos in a playlist
            processPlaylistVideoDataResponse(context, request);
        }
        return false;
    }

    public boolean isDownloadInProgress(String channelId) {
        boolean inProgress = false;
        if (mChannelDataMap.containsKey(channelId)) {
            ChannelData channelData = mChannelDataMap.get(channelId);
            inProgress = channelData.isDownloadInProgress;
        }
        return inProgress;
    }

    /**
     * True only after a finished download that produced at least one playlist.
     */
    public boolean isDataDownloaded(String channelId) {
        boolean downloadedAndNotEmpty = false;
        if (mChannelDataMap.containsKey(channelId)) {
            ChannelData channelData = mChannelDataMap.get(channelId);
            downloadedAndNotEmpty = !channelData.isDownloadInProgress && channelData.playlists != null && channelData.playlists.size() > 0;
        }
        return downloadedAndNotEmpty;
    }

    /**
     * Due when 3,600,000 ms (one hour) have passed since updateDate, or when the channel is
     * unknown; a channel updated 59 minutes ago is not due.
     */
    public boolean isRefreshRequired(String channelId) {
        if (mChannelDataMap.containsKey(channelId)) {
            ChannelData channelData = mChannelDataMap.get(channelId);
            // refresh after one hour
            return new Date().getTime() - channelData.updateDate.getTime() >= 3600000L;
        } else {
            return true;
        }
    }

    /**
     * Each page's playlists are appended to channelPlaylists; a page with a next token requests
     * that page, and only the last page moves on, so three pages mean three requests and one
     * processing step. A null response ends the download as failed with the request's error
     * message.
     */
    private void processPlaylistResponse(Context context, YouTubeRequest request) {
        ChannelData channelData = mChannelDataMap.get(request.getChannelId());
        if (request.getResponseData() == null) {
            Timber.e("Got no playlist response data from the server");
            signalDownloadFinished(false, channelData.channelId, request.getResponseErrorMsg());
        } else {
            PlaylistListResponse response = (PlaylistListResponse) request.getResponseData();
            channelData.channelPlaylists.addAll(response.getItems());

            String nextPageToken = response.getNextPageToken();
            if (nextPageToken == null) { // last page
                processPlaylistData(context, channelData);
            } else {
                YouTubeAPIManager youTubeAPIManager = YouTubeAPIManager.sharedInstance();
                youTubeAPIManager.getAllVideoChannelPlaylistData(channelData.channelId, nextPageToken, context, this);
            }
        }
    }

    /**
     * A playlist is requested only if its title is not favorites in any letter case and its status
     * and privacy status are non-null and not private; five playlists, one titled Favorites and
     * one private, give three requests and a counter of three.
     */
    private void processPlaylistData(Context context, ChannelData channelData) { // download each playlist
        if (channelData.channelPlaylists.size() == 0) { // there are no playlists
            signalDownloadFinished(true, channelData.channelId, "");
        } else { // there are playlists to process

            YouTubeAPIManager youTubeAPIManager = YouTubeAPIManager.sharedInstance();

            channelData.playlistLeftToProcessCounter = 0; // indicates how many requests are left to be processed

            for (int i = 0; i < channelData.channelPlaylists.size(); i++) {
                String listId = channelData.channelPlaylists.get(i).getId();
                String listTitle = channelData.channelPlaylists.get(i).getSnippet().getTitle();

                // exclude "favorites" and "private" playlists
                if (!listTitle.equalsIgnoreCase("favorites")) {
                    PlaylistStatus status = channelData.channelPlaylists.get(i).getStatus();
                    if (status != null) {
                        String privacyStatus = status.getPrivacyStatus();
                        // If every playlist is excluded, the counter stays 0 and the download is
                        // finished after the loop.
                        if (privacyStatus != null && !privacyStatus.equalsIgnoreCase("private")) {
                            channelData.playlistLeftToProcessCounter++;
                            // Raised before each first-page request and lowered once per finished
                            // playlist in processPlaylistVideoData.
                            youTubeAPIManager.getAllPlaylistVideoData(channelData.channelId, listId, listTitle, null, context, this);
                        }
                    }
                }
            }
            if (channelData.playlistLeftToProcessCounter == 0) {
                signalDownloadFinished(true, channelData.channelId, "");
            }

        }
    }

    /**
     * Response data holds the playlist id, its name and one item page; items go into the
     * PlaylistData for that id, created on its first page, and later pages are requested with the
     * same id and name until the last one hands the playlist on.
     */
    private void processPlaylistVideoDataResponse(Context context, YouTubeRequest request) {
        ChannelData channelData = mChannelDataMap.get(request.getChannelId());
        if (request.getResponseData() == null) {
            Timber.e("Got no playlistvideo response data from the server");
            signalDownloadFinished(false, channelData.channelId, request.getResponseErrorMsg());
        } else {
            Object[] dataObjects = (Object[]) request.getResponseData();

            String playlistID = (String) dataObjects[0];
            String playlistName = (String) dataObjects[1];
            PlaylistItemListResponse response = (PlaylistItemListResponse) dataObjects[2];

            // create temp playlist if not created
            PlaylistData playlistData;
            if (channelData.playlistsItemsHashMap.containsKey(playlistID)) {
                playlistData = channelData.playlistsItemsHashMap.get(playlistID);
            } else {
                playlistData = new PlaylistData(playlistID, playlistName);
                channelData.playlistsItemsHashMap.put(playlistID, playlistData);
            }
            playlistData.getPlaylistItems().addAll(response.getItems());

            String nextPageToken = response.getNextPageToken();
            if (nextPageToken == null) { // last page
                processPlaylistVideoData(context, channelData.channelId, playlistData);
            } else {
                YouTubeAPIManager youTubeAPIManager = YouTubeAPIManager.sharedInstance();
                youTubeAPIManager.getAllPlaylistVideoData(channelData.channelId, playlistID, playlistName, nextPageToken, context, this);
            }

        }
    }

    // Create YouTube Playlist object for the current playlist and add it to the list
    private void processPlaylistVideoData(Context context, String channelId, PlaylistData playlistData) {
        ChannelData channelData = mChannelDataMap.get(channelId);

        List<PlaylistItem> itemData = playlistData.getPlaylistItems();
        int numOfVideos = itemData.size();
        ArrayList<YouTubeVideo> videos = new ArrayList<>(numOfVideos);
        // Only items whose privacy status is exactly "private" are skipped, a case-sensitive test
        // unlike the playlist filter; an item without a snippet still becomes a video with empty
        // title, description and thumbnail.
        for (int j = 0; j < numOfVideos; j++) {

            // exclude private videos
            PlaylistItemStatus playlistItemStatus = itemData.get(j).getStatus();
            if (playlistItemStatus != null && playlistItemStatus.getPrivacyStatus() != null && itemData.get(j).getStatus().getPrivacyStatus().equals("private")) {
                continue; // skip private video
            }

            String videoID = itemData.get(j).getContentDetails().getVideoId();
            String videoTitle = "";
            String videoDescription = "";
            String videoThumbnailURL = "";
            DateTime videoPublishedAt = null;
            PlaylistItemSnippet videoInfo = itemData.get(j).getSnippet();
            if (videoInfo != null) {
                videoTitle = videoInfo.getTitle();
                videoDescription = videoInfo.getDescription();
                videoPublishedAt = videoInfo.getPublishedAt();
                ThumbnailDetails thumbDetails = videoInfo.getThumbnails();
                if (thumbDetails != null) {
                    // The standard thumbnail is preferred, then the default one; with neither, the
                    // URL stays an empty string.
                    if (thumbDetails.getStandard() != null)
                        videoThumbnailURL = thumbDetails.getStandard().getUrl();
                    else if (thumbDetails.getDefault() != null)
                        videoThumbnailURL = thumbDetails.getDefault().getUrl();
                }
            }
            YouTubeVideo video = new YouTubeVideo(videoID, videoTitle, videoDescription, videoThumbnailURL, videoPublishedAt);
            videos.add(video);
        }

        // Added even when every item was skipped; playlists appear in the order their last pages
        // arrive.
        YouTubePlaylist playlist = new YouTubePlaylist(playlistData.getPlaylistID(), playlistData.getPlaylistName(), videos);
        channelData.playlists.add(playlist);

        // Only the last playlist to finish sets updateDate and signals success, so
        // isRefreshRequired and isDataDownloaded change only then.
        channelData.playlistLeftToProcessCounter--;
        if (channelData.playlistLeftToProcessCounter == 0) {
            Timber.i("Playlist processing is done for channel id: " + channelId);
            channelData.updateDate = new Date();
            signalDownloadFinished(true, channelData.channelId, "");
        }
    }

    private void signalDownloadStarted(boolean success, String channelId, String message) {
        if (mChannelDataMap.containsKey(channelId)) {
            ChannelData channelData = mChannelDataMap.get(channelId);
            if (channelData.downloadListener != null) {
                channelData.downloadListener.downloadStarted(success, channelId, message);
            }
        }
    }

    /**
     * Clears the in-progress flag before notifying, so a download started from inside
     * downloadFinished is not ignored.
     */
    private void signalDownloadFinished(boolean success, String channelId, String message) {
        if (mChannelDataMap.containsKey(channelId)) {
            ChannelData channelData = mChannelDataMap.get(channelId);
            channelData.isDownloadInProgress = false;
            if (channelData.downloadListener != null) {
                channelData.downloadListener.downloadFinished(success, channelId, message);
            }
        }
    }

    // class for temp playlist data storage
    private class PlaylistData {
        /**
         * Id and name come from the playlist's first page and are the ones given to the resulting
         * YouTubePlaylist.
         */
        private String mPlaylistID = "";
        private String mPlaylistName = "";

        private List<PlaylistItem> mPlaylistItems = null;

        private PlaylistData(String id, String name) {
            mPlaylistID = id;
            mPlaylistName = name;
            mPlaylistItems = new ArrayList<PlaylistItem>();
        }

        private String getPlaylistID() {
            return mPlaylistID;
        }

        private String getPlaylistName() {
            return mPlaylistName;
        }

        private List<PlaylistItem> getPlaylistItems() {
            return mPlaylistItems;
        }
    }
}
