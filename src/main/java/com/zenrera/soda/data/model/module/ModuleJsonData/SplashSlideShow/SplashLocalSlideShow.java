package com.zenrera.soda.data.model.module.ModuleJsonData.SplashSlideShow;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The splash screen slide show shipped in the app's assets (local_slide_show.json); the show's
 * view_time, background_color and image_scale apply to images without their own.
 */
public class SplashLocalSlideShow {
    public String view_time;
    public String background_color;
    public String image_scale;
    public List<SplashSlideShowImage> images;

    /**
     * Fresh copies of the images with the show's defaults filled in.
     */
    public List<SplashSlideShowImage> getDisplayableImages() {
        List<SplashSlideShowImage> displayableImages = new ArrayList<>();
        // No images gives an empty list, never null.
        if (images != null) {
            for (SplashSlideShowImage image : images) {
                // New objects, so filling in defaults never changes the parsed images.
                SplashSlideShowImage displayableImage = new SplashSlideShowImage();
                displayableImage.url = image.url;
                displayableImage.path = image.path;
                // Only an empty or null per-image value takes the show's. A show view_time of "5"
                // with an image view_time of "" gives "5".
                displayableImage.view_time = TextUtils.isEmpty(image.view_time) ? view_time : image.view_time;
                displayableImage.background_color = TextUtils.isEmpty(image.background_color) ? background_color : image.background_color;
                displayableImage.image_scale = TextUtils.isEmpty(image.image_scale) ? image_scale : image.image_scale;
                displayableImages.add(displayableImage);
            }
        }
        return displayableImages;
    }
}
