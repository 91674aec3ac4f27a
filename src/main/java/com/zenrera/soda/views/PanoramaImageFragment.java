/*
 * Shows one panorama image: the URL passed through newInstance is fetched with Picasso into a
 * Target, and the loaded bitmap is handed to the VrPanoramaView as a mono image. The fragment's
 * pause, resume and destroy-view callbacks forward to the view's pauseRendering, resumeRendering
 * and shutdown, so rendering follows the fragment lifecycle. A failed load is only logged.
 */
package com.zenrera.soda.views;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrera.soda.R;
import com.zenrera.soda.views.modules.BaseModuleFragment;
import com.google.vr.sdk.widgets.pano.VrPanoramaView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import timber.log.Timber;

@SuppressWarnings("SameParameterValue")
public class PanoramaImageFragment extends BaseModuleFragment {
    private static final String ARG_IMAGE_URL = "arg_image_url";

    private VrPanoramaView mPanoWidgetView;
    /**
     * Kept in a field because Picasso holds its Target only weakly; a Target referenced by nothing
     * else could be collected before the bitmap arrives.
     */
    private Target mUrlTarget;

    /**
     * The URL goes into the arguments bundle so that it is still there when the system recreates
     * the fragment.
     */
    public static PanoramaImageFragment newInstance(String imageUrl) {
        PanoramaImageFragment fragment = new PanoramaImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_IMAGE_URL, imageUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_panorama_image, container, false);
        mPanoWidgetView = view.findViewById(R.id.pano_view);

        if(getArguments() != null) {
            String imageUrl = getArguments().getString(ARG_IMAGE_URL);

            // With a null or empty URL no load is started and the view stays without an image.
            if(!TextUtils.isEmpty(imageUrl)) {
                mUrlTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        VrPanoramaView.Options options = new VrPanoramaView.Options();
                        // TYPE_MONO makes the view treat the bitmap as one single panorama rather
                        // than a stacked stereo pair.
                        options.inputType = VrPanoramaView.Options.TYPE_MONO;
                        mPanoWidgetView.loadImageFromBitmap(bitmap, options);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        // The view keeps whatever it showed before; nothing is retried.
                        Timber.w(e, "onCreateView: onBitmapFailed");
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };
                Picasso.get()
                        .load(imageUrl)
                        .into(mUrlTarget);
            }
        }

        return view;
    }

    @Override
    public void onPause() {
        mPanoWidgetView.pauseRendering();
        super.onPause();
    }

    @Override
    public void onResume() {
        mPanoWidgetView.resumeRendering();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Shutting the view down in onDestroyView releases its rendering resources; after this it must
        // not be paused or resumed again.
        mPanoWidgetView.shutdown();
        super.onDestroyView();
    }

    @Override
    public void displaySnackbar(final String message) {
        displaySnackbar(mPanoWidgetView, message);
    }

    @Override
    public boolean onBack() {
        return false;
    }
}
