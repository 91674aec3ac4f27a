/*
 * Plays one media URL from the fragment's arguments in an ExoPlayer view, with optional artwork
 * and a fullscreen toggle. The player is created by initializePlayer and torn down by
 * releasePlayer at points that depend on the platform version, so playback only runs while the
 * fragment is visible. Position and play/pause state move through mContentPosition and
 * mPlayWhenReady, which are filled on release and on save and read back on the next initialize.
 * Fullscreen works by moving the one player view between the layout's frame and a fullscreen
 * Dialog, with mExoPlayerFullscreen recording where it currently sits.
 */
package com.zenrera.soda.views;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.zenrera.soda.R;
import com.zenrera.soda.views.modules.BaseModuleFragment;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import timber.log.Timber;

public class MediaPlayerFragment extends BaseModuleFragment {
    private static final String ARG_MEDIA_URL = "arg_media_url";
    private static final String ARG_IMAGE_URL = "arg_image_url";
    private static final String ARG_MEDIA_POSITION = "arg_media_position";
    private static final String ARG_PLAY_WHEN_READY = "arg_play_when_ready";

    /**
     * Shared by every instance and passed to the data source factories; initializePlayer builds a
     * separate meter for track selection.
     */
    private static final DefaultBandwidthMeter mDefaultBandWidthMeter = new DefaultBandwidthMeter();
    private DataSource.Factory mMediaDataSourceFactory;
    private SimpleExoPlayerView mPlayerView;
    private SimpleExoPlayer mPlayer;
    /**
     * Null means no position is known yet, so initializePlayer starts from the beginning; after a
     * state restore it is never null, because onSaveInstanceState always writes a value, 0 when
     * none is known.
     */
    private Long mContentPosition = null;
    private boolean mPlayWhenReady = true;
    private String mUserAgent;
    /**
     * Kept in a field because Picasso holds targets only weakly, so a local Target could be
     * collected before the artwork arrives.
     */
    private Target mArtworkTarget;

    public MediaPlayerFragment() {
    }

    /**
     * The media URL is parsed when the player starts; a blank image URL means no artwork is
     * loaded.
     */
    public static MediaPlayerFragment newInstance(String title, String mediaUrl, String imageUrl) {
        MediaPlayerFragment fragment = new MediaPlayerFragment();
        Bundle args = new Bundle();
        args.putString("arg_title", title);
        args.putString(ARG_MEDIA_URL, mediaUrl);
        args.putString(ARG_IMAGE_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_media_player, container, false);
        mMainMediaFrame = rootView.findViewById(R.id.main_media_frame);
        mPlayerView = rootView.findViewById(R.id.sxp_player_view); // reference the player view
        // Restores what onSaveInstanceState wrote, so a recreated fragment resumes at the same
        // position and play state.
        if (savedInstanceState != null) {
            mContentPosition = savedInstanceState.getLong(ARG_MEDIA_POSITION);
            mPlayWhenReady = savedInstanceState.getBoolean(ARG_PLAY_WHEN_READY, true);
        }
        // Set before the factory is built, because buildHttpDataSourceFactory reads mUserAgent.
        mUserAgent = Util.getUserAgent(getActivity(), "MediapPayer");
        mMediaDataSourceFactory = buildDataSourceFactory(mDefaultBandWidthMeter);
        setHasOptionsMenu(false);
        return rootView;
    }

    @Override
    public boolean onBack() {
        // Always false; while fullscreen, back presses go to the dialog's onBackPressed instead.
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the live player's values when there is one; otherwise it keeps whatever
        // releasePlayer last stored.
        if (mPlayer != null) {
            mContentPosition = mPlayer.getContentPosition();
            mPlayWhenReady = mPlayer.getPlayWhenReady();
        }
        outState.putLong(ARG_MEDIA_POSITION, mContentPosition != null ? mContentPosition : 0);
        outState.putBoolean(ARG_PLAY_WHEN_READY, mPlayWhenReady);
    }

    @Override
    public void onStart() {
        super.onStart();
        // From API 24 the player is bound to onStart/onStop, so it keeps playing while visible but
        // paused, as in multi-window; on 23 and below it is bound to onResume/onPause instead.
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On API 24+ this only runs if onStart did not already create the player, which avoids
        // preparing the media twice.
        if ((Util.SDK_INT <= 23 || mPlayer == null)) {
            initializePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    public void displaySnackbar(String text) {
        super.displaySnackbar(mMainMediaFrame, text);
    }

    private void initializePlayer() {
        // The player, its view binding and the fullscreen dialog and button are created only once
        // per player; the media source is rebuilt and prepared on every call.
        if (mPlayer == null) {
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            mPlayer = ExoPlayerFactory.newSimpleInstance(getActivity(), trackSelector);
            mPlayerView.setPlayer(mPlayer);
            initFullscreenDialog();
            initFullscreenButton();
        }

        Timber.d("Attempting to play media from url: " + getArguments().getString(ARG_MEDIA_URL));
        // Passing no override extension means the stream type is inferred from the URL itself.
        MediaSource mediaSource = buildMediaSource(Uri.parse(getArguments().getString(ARG_MEDIA_URL)), null);
        String imageUrl = getArguments().getString(ARG_IMAGE_URL);
        if (!TextUtils.isEmpty(imageUrl)) {
            if (mArtworkTarget == null) {
                mArtworkTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        mPlayerView.setDefaultArtwork(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        Timber.w(e, "initializePlayer: onBitmapFailed");
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };
            }

            // The artwork becomes the player view's default artwork when it loads; a failure is
            // only logged.
            Picasso.get().load(imageUrl).into(mArtworkTarget);
        }

        mPlayer.prepare(mediaSource);
        // Seeking after prepare restores the position saved by releasePlayer or
        // onSaveInstanceState.
        if (mContentPosition != null) {
            mPlayer.seekTo(mContentPosition);
        }
        mPlayer.setPlayWhenReady(mPlayWhenReady);
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            // Position and play state are captured before release so the next initializePlayer can
            // continue where playback stopped.
            mContentPosition = mPlayer.getContentPosition();
            mPlayWhenReady = mPlayer.getPlayWhenReady();
            mPlayer.release();
            mPlayer = null;

            // The player view may be inside the dialog, so it is moved back to the main frame
            // before the fragment goes away.
            if (mExoPlayerFullscreen) {
                closeFullscreenDialog();
            }
        }
    }

    /**
     * Picks the source type from the URI's extension using ExoPlayer's inference: a URL ending in
     * .m3u8 becomes an HlsMediaSource, .mpd a DashMediaSource, a Smooth Streaming manifest an
     * SsMediaSource, and anything else, such as an .mp3 file, falls to TYPE_OTHER and an
     * ExtractorMediaSource. Any other value throws IllegalStateException.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri)
                : Util.inferContentType("." + overrideExtension);
        switch (type) {
            case C.TYPE_SS:
                return new SsMediaSource(uri, buildDataSourceFactory(mDefaultBandWidthMeter),
                        new DefaultSsChunkSource.Factory(mMediaDataSourceFactory), null, null);
            case C.TYPE_DASH:
                return new DashMediaSource(uri, buildDataSourceFactory(mDefaultBandWidthMeter),
                        new DefaultDashChunkSource.Factory(mMediaDataSourceFactory), null, null);
            case C.TYPE_HLS:
                return new HlsMediaSource(uri, mMediaDataSourceFactory, null, null);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource(uri, mMediaDataSourceFactory, new DefaultExtractorsFactory(),
                        null, null);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Wraps the HTTP factory in a DefaultDataSourceFactory, so that non-HTTP URIs such as local
     * files can be read as well as HTTP ones.
     */
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(getActivity(), bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(mUserAgent, bandwidthMeter);
    }

    // Fullscreen support
    private boolean mExoPlayerFullscreen;
    private FrameLayout mFullScreenButton;
    private ImageView mFullScreenIcon;
    private Dialog mFullScreenDialog;
    private FrameLayout mMainMediaFrame;

    private void initFullscreenDialog() {
        mFullScreenDialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            // Moves the player view back to the frame and resets the icon before the default back
            // handling closes the dialog.
            public void onBackPressed() {
                if (mExoPlayerFullscreen)
                    closeFullscreenDialog();
                super.onBackPressed();
            }
        };
    }

    private void openFullscreenDialog() {
        // A view can have only one parent, so it must be removed from the frame before it is added
        // to the dialog.
        mMainMediaFrame.removeView(mPlayerView);
        mFullScreenDialog.addContentView(mPlayerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_fullscreen_exit_black_24dp));
        mExoPlayerFullscreen = true;
        mFullScreenDialog.show();
    }

    private void closeFullscreenDialog() {
        ((ViewGroup) mPlayerView.getParent()).removeView(mPlayerView);
        mMainMediaFrame.addView(mPlayerView);
        mExoPlayerFullscreen = false;
        mFullScreenDialog.dismiss();
        mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_fullscreen_black_24dp));
    }

    private void initFullscreenButton() {
        // The controller layout must contain exo_fullscreen_icon and exo_fullscreen_button; if
        // either is missing, the casts or the listener call fail here.
        PlaybackControlView controlView = mPlayerView.findViewById(R.id.exo_controller);
        mFullScreenIcon = (ImageView) controlView.findViewById(R.id.exo_fullscreen_icon);
        mFullScreenButton = (FrameLayout) controlView.findViewById(R.id.exo_fullscreen_button);
        mFullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The one button toggles in both directions, according to where the view currently
                // is.
                if (!mExoPlayerFullscreen)
                    openFullscreenDialog();
                else
                    closeFullscreenDialog();
            }
        });
    }
}
