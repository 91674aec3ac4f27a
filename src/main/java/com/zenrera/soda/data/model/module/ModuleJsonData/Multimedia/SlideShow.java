/*
 * Holds one slideshow's settings and images, and builds resolved copies of the images in which any
 * missing setting is taken from the slideshow-level value; isValid reports whether at least one
 * image is present.
 */
package com.zenrera.soda.data.model.module.ModuleJsonData.Multimedia;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SlideShow {

    public String view_time;            // seconds, default for images without their own view_time
    public String background_color;
    public String image_scale;
    public List<SlideShowImage> images; // multiple images

    /**
     * Returns a new list with one resolved copy per entry, in the same order; a null images list
     * gives an empty list, and the stored images are only read.
     */
    public List<SlideShowImage> getDisplayableImages() {
        List<SlideShowImage> images = new ArrayList<>();
        if (this.images != null) {
            for (SlideShowImage image : this.images) {
                images.add(createDisplayableImage(image));
            }
        }
        return images;
    }

    private SlideShowImage createDisplayableImage(SlideShowImage image) {
        SlideShowImage displayableImage = new SlideShowImage();
        displayableImage.image_url = image.image_url;
        // Each setting falls back only when the image's own value is null or empty, e.g. image
        // view_time "" with slideshow view_time "5" gives "5"; image_url has no fallback.
        displayableImage.view_time = TextUtils.isEmpty(image.view_time) ? this.view_time : image.view_time;
        displayableImage.background_color = TextUtils.isEmpty(image.background_color) ? this.background_color : image.background_color;
        displayableImage.image_scale = TextUtils.isEmpty(image.image_scale) ? this.image_scale : image.image_scale;
        return displayableImage;
    }

    public boolean isValid() {
        return getDisplayableImages().size() > 0;
    }
}
