/*
 * Shows a full-screen, swipeable slideshow of images parsed from a JSON string passed as a
 * fragment argument, with a tap-toggled control overlay and a position caption. loadAdapter parses
 * the JSON, installs the pager adapter and page listener, then restores or starts playback. The
 * pager's page selection writes mSlideShowPosition, which the buttons, the overlay and the
 * auto-advance runnable all read. Playback is a Handler whose non-null presence means playing;
 * stopSlideShow clears it, and drags, previous/next taps and destruction all stop it. The action
 * bar is hidden while the fragment is resumed and shown again on pause.
 */
package com.zenrera.soda.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.module.ModuleJsonData.Multimedia.SlideShow;
import com.zenrera.soda.data.model.module.ModuleJsonData.Multimedia.SlideShowImage;
import com.zenrera.soda.views.modules.BaseModuleFragment;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.List;

import timber.log.Timber;

public class ImageViewerFragment extends BaseModuleFragment {
    private static final String ARG_SLIDESHOW_JSON = "arg_slideshow_json";
    private static final String ARG_SLIDESHOW_POSITION = "arg_slideshow_position";
    private static final String ARG_SLIDESHOW_OVERLAY_VISIBLE = "arg_slideshow_overlay_visible";
    private static final String ARG_SLIDESHOW_IS_PLAYING = "arg_slideshow_is_playing";

    /**
     * Holds only the images returned by getDisplayableImages; it stays null when the JSON argument
     * is absent, empty or unparseable, in which case loadAdapter installs no adapter or listeners.
     */
    private List<SlideShowImage> mSlideShowImages;

    SafeViewPager mVpImageViewer;

    RelativeLayout mControlOverlay;

    TextView mDoneButton;

    ImageView mPreviousButton;

    ImageView mNextButton;

    TextView mDescriptionView;

    ImageView mPlayPauseButton;

    private PagerAdapter mPagerAdapter;

    /**
     * Index of the page on screen, written by onPageSelected and by the auto-advance runnable, and
     * read by the buttons, updateOverlay and onSaveInstanceState.
     */
    private int mSlideShowPosition;
    /**
     * Non-null only while the slideshow is playing; the play/pause button and onSaveInstanceState
     * use its presence as the playing flag.
     */
    private Handler mSlideShowHandler;
    private Runnable mSlideShowRunnable;

    public static ImageViewerFragment newInstance(String slideShowJson) {
        ImageViewerFragment fragment = new ImageViewerFragment();

        Bundle args = new Bundle();

        // Empty JSON is left out of the arguments, so loadAdapter finds no key and the pager stays
        // empty.
        if (!TextUtils.isEmpty(slideShowJson))
            args.putString(ARG_SLIDESHOW_JSON, slideShowJson);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_viewer, container, false);

        mVpImageViewer = view.findViewById(R.id.vp_image_viewer);
        mControlOverlay = view.findViewById(R.id.control_overlay);
        mDoneButton = view.findViewById(R.id.btn_done);
        mPreviousButton = view.findViewById(R.id.btn_previous);
        mNextButton = view.findViewById(R.id.btn_next);
        mDescriptionView = view.findViewById(R.id.tv_description);
        mPlayPauseButton = view.findViewById(R.id.btn_play);

        // Controls start hidden; tapping an image toggles them through the listener handed to
        // SlideShowAdapter in loadAdapter.
        mControlOverlay.setVisibility(View.INVISIBLE);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFragmentEventListener.onPopBackStack();
            }
        });
        mPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Auto-advance is stopped before moving, so the timer cannot move the page again
                // right after the user does.
                stopSlideShow();

                // At the first image nothing happens; updateOverlay also hides this button there.
                if (mSlideShowPosition > 0) {
                    mVpImageViewer.setCurrentItem(mSlideShowPosition - 1);
                }
            }
        });
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSlideShow();

                // At the last image nothing happens; with 5 images the move only runs for
                // positions 0 to 3.
                if (mSlideShowPosition < mSlideShowImages.size() - 1) {
                    mVpImageViewer.setCurrentItem(mSlideShowPosition + 1);
                }
            }
        });
        mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A start from this button waits only 500 ms before the first advance, instead of
                // the current image's view time.
                if (mSlideShowHandler != null)
                    stopSlideShow();
                else
                    startSlideShow(true);
            }
        });

        loadAdapter(savedInstanceState);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These three values are read back in loadAdapter when the view is recreated.
        outState.putInt(ARG_SLIDESHOW_POSITION, mSlideShowPosition);
        outState.putBoolean(ARG_SLIDESHOW_OVERLAY_VISIBLE, mControlOverlay.getVisibility() == View.VISIBLE);
        outState.putBoolean(ARG_SLIDESHOW_IS_PLAYING, mSlideShowHandler != null);
    }

    @Override
    public void onResume() {
        super.onResume();

        AppCompatActivity appcompatActivity = (AppCompatActivity) getActivity();
        ActionBar actionBar = appcompatActivity.getSupportActionBar();
        // Hidden while the viewer is shown; onPause shows it again for the screens that follow.
        actionBar.hide();
    }

    @Override
    public void onPause() {
        AppCompatActivity appcompatActivity = (AppCompatActivity) getActivity();
        ActionBar actionBar = appcompatActivity.getSupportActionBar();
        actionBar.show();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Removes the pending runnable so it does not keep advancing the pager after the fragment
        // is gone.
        stopSlideShow();

        super.onDestroy();
    }

    @Override
    public void displaySnackbar(String message) {
        displaySnackbar(mVpImageViewer, message);
    }

    private void loadAdapter(Bundle savedInstanceState) {
        String slideshowJson = null;

        SlideShow slideShow = null;

        // Missing, empty or invalid JSON leaves slideShow null, and nothing below runs.
        if (getArguments().containsKey(ARG_SLIDESHOW_JSON)) {
            slideshowJson = getArguments().getString(ARG_SLIDESHOW_JSON);

            if (!TextUtils.isEmpty(slideshowJson)) {
                try {
                    slideShow = new Gson().fromJson(slideshowJson, SlideShow.class);
                } catch (Throwable thr) {
                    // Any parse failure is only logged; the viewer then shows no images.
                    Timber.w(thr.getLocalizedMessage() + " - Slidehsow data contains invalid JSON: " + slideshowJson);
                }
            }
        }

        if (slideShow != null) {
            mSlideShowImages = slideShow.getDisplayableImages();

            // An empty image list gets the same treatment as no slideshow: no adapter, no
            // listeners, no playback.
            if (mSlideShowImages != null &&
                    mSlideShowImages.size() > 0) {

                mPagerAdapter = new SlideShowAdapter(
                        getActivity(),
                        mSlideShowImages,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mControlOverlay.getVisibility() == View.VISIBLE) {
                                    mControlOverlay.setVisibility(View.INVISIBLE);
                                } else {
                                    mControlOverlay.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                );
                mVpImageViewer.setAdapter(mPagerAdapter);
                mVpImageViewer.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        Timber.d("onPageSelected: " + position);

                        mSlideShowPosition = position;

                        updateOverlay();

                        // Caption arguments are one-based, so position 2 of 5 images passes 3 and
                        // 5.
                        mDescriptionView.setText(getString(R.string.description_summary, mSlideShowPosition + 1, mSlideShowImages.size()));
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // Any user drag stops auto-advance; settling and idle states leave it
                        // running.
                        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                            stopSlideShow();
                        }
                    }
                });

                if (savedInstanceState != null) {
                    mSlideShowPosition = savedInstanceState.getInt(ARG_SLIDESHOW_POSITION, 0);
                    mControlOverlay.setVisibility(savedInstanceState.getBoolean(ARG_SLIDESHOW_OVERLAY_VISIBLE, false) ? View.VISIBLE : View.INVISIBLE);

                    // The default of true means a saved state without the flag resumes playing.
                    if (savedInstanceState.getBoolean(ARG_SLIDESHOW_IS_PLAYING, true)) {
                        startSlideShow(false);
                    }
                    else {
                        stopSlideShow();
                    }
                }
                else {
                    // A fresh open starts at the first image and plays, the first advance waiting
                    // that image's view time.
                    mSlideShowPosition = 0;

                    startSlideShow(false);
                }

                // Sets the caption and arrows for the starting position before any page change is
                // reported.
                updateOverlay();
            }
        }
    }

    /**
     * Shows both arrows, then hides previous at the first image and next at the last; with a
     * single image both are hidden. For 5 images at position 4 the caption gets 5 and 5 and next
     * is hidden.
     */
    private void updateOverlay() {
        mDescriptionView.setText(getString(R.string.description_summary, mSlideShowPosition + 1, mSlideShowImages.size()));

        mPreviousButton.setVisibility(View.VISIBLE);
        mNextButton.setVisibility(View.VISIBLE);

        if (mSlideShowPosition == 0) {
            mPreviousButton.setVisibility(View.INVISIBLE);
        }
        if (mSlideShowPosition == mSlideShowImages.size() - 1) {
            mNextButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The pause icon is set even when there are no images, though no timer is scheduled then.
     * isUserDriven picks a 500 ms first delay over the current image's view time.
     */
    private void startSlideShow(boolean isUserDriven) {
        mPlayPauseButton.setImageResource(R.drawable.ic_pause_white_36dp);

        if (mSlideShowImages != null &&
                mSlideShowImages.size() > 0) {

            // The no-argument Handler binds to the calling thread's looper; the callers here run
            // on the UI thread, so the runnable touches views there.
            mSlideShowHandler = new Handler();

            mSlideShowRunnable = new Runnable() {
                @Override
                public void run() {
                    // Wraps after the last image: with 3 images, position 2 becomes 3 and then 0.
                    mSlideShowPosition++;

                    if (mSlideShowPosition >= mSlideShowImages.size()) {
                        mSlideShowPosition = 0;
                    }

                    // Smooth scrolling is used except when wrapping to 0, so the jump from last to
                    // first is instant.
                    mVpImageViewer.setCurrentItem(mSlideShowPosition, mSlideShowPosition != 0);

                    SlideShowImage image = mSlideShowImages.get(mSlideShowPosition);

                    // Reschedules itself with the new image's view time, looping until
                    // stopSlideShow removes it.
                    mSlideShowHandler.postDelayed(this, image.getViewTime(getActivity()));
                }
            };

            SlideShowImage image = mSlideShowImages.get(mSlideShowPosition);

            mSlideShowHandler.postDelayed(mSlideShowRunnable, isUserDriven ? 500 : image.getViewTime(getActivity()));
        }
    }

    /**
     * Can be called whether or not playback is running; nulling the handler is what marks the
     * slideshow as stopped.
     */
    private void stopSlideShow() {
        mPlayPauseButton.setImageResource(R.drawable.ic_play_arrow_white_36dp);

        if (mSlideShowHandler != null) {
            mSlideShowHandler.removeCallbacks(mSlideShowRunnable);
        }

        mSlideShowHandler = null;
        mSlideShowRunnable = null;
    }

    /**
     * Builds one page per image: each PhotoView gets the shared tap listener, the image's
     * background colour and scale type, and zoom up to 4x, and Picasso loads the image into it
     * asynchronously.
     */
    private class SlideShowAdapter extends PagerAdapter {
        private Context mContext;
        private List<SlideShowImage> mSlideShowPhotos;
        private View.OnClickListener mOnClickListener;

        public SlideShowAdapter(Context context, List<SlideShowImage> photos, View.OnClickListener listener) {
            mContext = context;
            mSlideShowPhotos = photos;
            mOnClickListener = listener;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            ViewGroup itemView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_image_viewer, viewGroup, false);
            SlideShowImage image = mSlideShowPhotos.get(position);
            PhotoView imageView = itemView.findViewById(R.id.pv_image);
            imageView.setOnClickListener(mOnClickListener);
            imageView.setBackgroundColor(image.getBackgroundColor());
            imageView.setMaximumScale(4);
            imageView.setScaleType(image.getScaleType());

            Picasso.get().load(image.image_url).into(imageView);

            // The same view is added to the container and returned, so the identity check in
            // isViewFromObject matches it and destroyItem can remove it.
            viewGroup.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int position, Object object) {
            viewGroup.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mSlideShowPhotos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    @Override
    public boolean onBack() {
        return false;
    }
}
