/*
 * Plays a single YouTube video, identified by id, inside a module fragment by embedding a
 * YouTubePlayerFragment and keeping the playback position across recreation. newInstance puts the
 * id and title into the arguments, and onCreate reads the id back. onCreateView starts player
 * initialization with the API key and places the player fragment, and also picks up any saved
 * position. When initialization succeeds, the player is cued at that position or at the start.
 * onPause, onDestroy and onSaveInstanceState pause, release and record the player only once it
 * exists. The refresh menu item re-cues the video from the beginning.
 */
package com.zenrera.soda.views.youtube;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.zenrera.soda.R;
import com.zenrera.soda.utils.GeneralUtils;
import com.zenrera.soda.views.modules.BaseModuleFragment;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

import timber.log.Timber;

public class YouTubeVideoFragment extends BaseModuleFragment implements YouTubePlayer.OnInitializedListener {

    private static final String ARG_VIDEO_ID = "arg_video_id";
    /**
     * Bundle key for the playback position in milliseconds.
     */
    private static final String ARG_VIDEO_POSITION = "arg_video_position";

    private YouTubePlayerFragment mYoutubePlayerFragment;
    private YouTubePlayer mPlayer;
    private String mVideoId;
    /**
     * Null means there was no saved state, so the video is cued from the start.
     */
    private Integer mPosition;

    public static YouTubeVideoFragment newInstance(String videoId, String title) {
        YouTubeVideoFragment fragment = new YouTubeVideoFragment();
        Bundle args = new Bundle();
        args.putString("arg_title", title);
        args.putString(ARG_VIDEO_ID, videoId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the arguments set by newInstance. Without them, getArguments returns null and
        // this line throws.
        mVideoId = getArguments().getString(ARG_VIDEO_ID);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_youtube_video, container, false);

        mYoutubePlayerFragment = new YouTubePlayerFragment();
        // The outcome is reported back through this fragment's onInitializationSuccess or
        // onInitializationFailure.
        mYoutubePlayerFragment.initialize(getString(R.string.google_api_key), this);
        GeneralUtils.replaceFragment(getFragmentManager(), R.id.youtube_fragment, mYoutubePlayerFragment, null, false, null);

        if (savedInstanceState != null) {
            // A restored state without the key still yields 0, so mPosition becomes non-null and
            // the video is cued at 0 ms.
            mPosition = savedInstanceState.getInt(ARG_VIDEO_POSITION, 0);
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // mPlayer stays null until initialization succeeds, so each lifecycle hook checks it
        // first.
        if (mPlayer != null) {
            mPlayer.pause();
            Timber.d("onPause: Pausing player");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mPlayer != null) {
            mPlayer.release();
            Timber.d("onDestroy: Releasing player");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mPlayer != null) {
            // Saved in milliseconds, the same unit that cueVideo's start time expects.
            outState.putInt(ARG_VIDEO_POSITION, mPlayer.getCurrentTimeMillis());
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        Timber.e("YouTube Initialization Failed. Error: " + youTubeInitializationResult);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // On a restored player, no video is cued and mPlayer is not assigned here.
        if (!wasRestored) {
            mPlayer = player;
            if (mPosition != null) {
                // Cueing loads the video at the given offset without starting playback.
                player.cueVideo(mVideoId, mPosition);
            } else {
                player.cueVideo(mVideoId);
            }
        }
    }

    @Override
    public boolean onBack() {
        return false;
    }

    @Override
    public void displaySnackbar(String msg) {
        // do nothing
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh, menu);
        setMenuItemIcon(
                menu.findItem(R.id.action_refresh),
                ContextCompat.getDrawable(getActivity(), R.drawable.ic_refresh_white_24dp));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The refresh item only takes effect once the player exists. It re-cues from 0 ms rather
        // than from the saved position.
        if (id == R.id.action_refresh && mPlayer != null) {
            mPlayer.cueVideo(mVideoId);
        }
        return super.onOptionsItemSelected(item);
    }

}
