/*
 * Shows a read-only image carousel that advances on its own, with images described by a JSON
 * photos payload. configure parses the JSON with Gson, gives the displayable images to an inner
 * PagerAdapter that loads each page's image with Picasso, and starts a timer. The timer is a
 * Handler posting a Runnable that moves the pager to the next page and reschedules itself with
 * that image's view time; a null mSlideShowHandler marks the stopped state. Attaching to a window
 * starts the timer when it is stopped, detaching stops it, a tap on an image toggles it, and a
 * user drag stops it.
 */
package com.zenrera.soda.views.fields;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.module.ModuleJsonData.Multimedia.SlideShow;
import com.zenrera.soda.data.model.module.ModuleJsonData.Multimedia.SlideShowImage;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.views.SafeViewPager;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.List;

import timber.log.Timber;

public class SlideShowField extends BaseField {

    private SafeViewPager mViewPager;

    private List<SlideShowImage> mSlideShowImages;
    private PagerAdapter mPagerAdapter;
    /**
     * Non-null only while the slideshow runs; the tap toggle and onAttachedToWindow test it to
     * tell running from stopped.
     */
    private Handler mSlideShowHandler;
    private Runnable mSlideShowRunnable;
    /**
     * Index of the page shown, kept in step with user swipes by onPageSelected so the timer
     * continues from where the user is.
     */
    private int mSlideShowPosition;

    public SlideShowField(Context context) {
        super(context);
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_field_slide_show, this);
        mViewPager = (SafeViewPager) findViewById(R.id.vp_slide_show);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Timber.d("onAttachedToWindow");

        // If configure already started the timer before attach, this does not start a second one.
        if (mSlideShowHandler == null) {
            startSlideShow(false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes pending callbacks so the runnable stops posting once the view leaves the window.
        stopSlideShow();
        Timber.d("onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    public void configure(ModuleRecord moduleFieldData) {
        SlideShow slideShow = null;
        // An empty photos value, invalid JSON or no displayable images leave the pager without an
        // adapter and the timer not started here.
        String jsonValue = moduleFieldData.getFieldValue("photos");

        if (!TextUtils.isEmpty(jsonValue)) {
            try {
                slideShow = new Gson().fromJson(jsonValue, SlideShow.class);
            } catch (Throwable t) {
                Timber.w(t.getLocalizedMessage() + " - Photos field contains invalid JSON: " + jsonValue);
            }
        }

        if (slideShow != null) {
            mSlideShowImages = slideShow.getDisplayableImages();

            if (mSlideShowImages != null && mSlideShowImages.size() > 0) {
                mPagerAdapter = new SlideShowAdapter(mContext, mSlideShowImages, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A stopped show restarts half a second after the tap, and a running one
                        // stops.
                        if (mSlideShowHandler == null) {
                            startSlideShow(true);
                        } else {
                            stopSlideShow();
                        }
                    }
                });

                mViewPager.setAdapter(mPagerAdapter);

                mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
                    @Override
                    public void onPageSelected(int position) {
                        mSlideShowPosition = position;
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // A user drag stops auto-advance; it resumes on a tap, a new attach or
                        // another configure call.
                        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                            stopSlideShow();
                        }
                    }
                });

                startSlideShow(false);
            }
        }
    }

    /**
     * Same setup as the ModuleRecord variant, but it takes the JSON directly; a null result from
     * Gson leaves the field unchanged.
     */
    public void configure(String jsonString) {
        SlideShow slideShow = null;

        try {
            slideShow = new Gson().fromJson(jsonString, SlideShow.class);
        } catch (Throwable t) {
            Timber.w(t.getLocalizedMessage() + " - Photos field contains invalid JSON: " + jsonString);
        }

        if (slideShow != null) {
            mSlideShowImages = slideShow.getDisplayableImages();

            if (mSlideShowImages != null && mSlideShowImages.size() > 0) {
                mPagerAdapter = new SlideShowAdapter(mContext, mSlideShowImages, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mSlideShowHandler == null) {
                            startSlideShow(true);
                        } else {
                            stopSlideShow();
                        }
                    }
                });

                mViewPager.setAdapter(mPagerAdapter);

                mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        mSlideShowPosition = position;
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                            stopSlideShow();
                        }
                    }
                });

                startSlideShow(false);
            }
        }
    }

    @Override
    public String getValue() {
        // The field holds no value, ignores setValue and never reports a change.
        return null;
    }



    @Override
    public void setValue(String value) {}

    @Override
    public boolean hasChanged(String newValue) {
        return false;
    }

    private void startSlideShow(boolean startNowOrFromNextPosition) {
        if (mSlideShowImages != null && mSlideShowImages.size() > 0) {

            // The Handler binds to the calling thread's Looper, so the runnable runs on that
            // thread and can move the pager.
            mSlideShowHandler = new Handler();
            mSlideShowRunnable = new Runnable() {
                public void run() {
                    // With 3 images, position 2 becomes 3 and wraps to 0, and the pager jumps back
                    // without animation; other steps scroll smoothly.
                    mSlideShowPosition++;

                    if (mSlideShowPosition >= mSlideShowImages.size()) {
                        mSlideShowPosition = 0;
                    }

                    mViewPager.setCurrentItem(mSlideShowPosition, (mSlideShowPosition == 0 ? false : true));

                    SlideShowImage nextSlideShowImage = mSlideShowImages.get(mSlideShowPosition);
                    // After stopSlideShow clears the handler, a run already in progress does not
                    // post again.
                    if (mSlideShowHandler != null) {
                        mSlideShowHandler.postDelayed(this, nextSlideShowImage.getViewTime(mContext));
                    } else {
                        Timber.d("mSlideShowHandler == null");
                    }

                }
            };

            // mSlideShowPosition can be left over from a longer image list set by an earlier
            // configure, so it wraps to 0 when out of range.
            if (mSlideShowPosition >= mSlideShowImages.size()) {
                mSlideShowPosition = 0;
            }
            SlideShowImage currentSlideShowImage = mSlideShowImages.get(mSlideShowPosition);
            // A restart by tap waits 500 ms; otherwise the current image gets its full view time
            // before the first advance.
            mSlideShowHandler.postDelayed(mSlideShowRunnable, startNowOrFromNextPosition ? 500 : currentSlideShowImage.getViewTime(mContext));
        }
    }

    private void stopSlideShow() {
        if (mSlideShowHandler != null) {
            mSlideShowHandler.removeCallbacks(mSlideShowRunnable);
        }
        mSlideShowHandler = null;
        mSlideShowRunnable = null;
    }

    /**
     * Builds one page per image, inflated on demand, added to the pager's container and returned
     * as its own page key.
     */
    private class SlideShowAdapter extends PagerAdapter {

        private Context mContext;
        private List<SlideShowImage> mSlideShowPhotos;
        private OnClickListener mOnClickListener;

        public SlideShowAdapter(Context mContext, List<SlideShowImage> mSlideShowPhotos,  OnClickListener onClickListener) {
            this.mContext = mContext;
            this.mSlideShowPhotos = mSlideShowPhotos;
            this.mOnClickListener = onClickListener;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_slide_show_photo, collection, false);
            SlideShowImage slideShowImage = mSlideShowPhotos.get(position);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_photo);
            // Each page gets the shared tap listener that toggles the slideshow.
            imageView.setOnClickListener(mOnClickListener);
            imageView.setBackgroundColor(slideShowImage.getBackgroundColor());
            imageView.setScaleType(slideShowImage.getScaleType());
            // Picasso loads the image by URL into the page's ImageView without blocking the
            // caller.
            Picasso.get().load(slideShowImage.image_url).into(imageView);
            collection.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            return mSlideShowPhotos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own view, so an identity check matches them.
            return view == object;
        }
    }
}
