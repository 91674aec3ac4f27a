/*
 * Describes one slideshow image and turns its string settings into values a view can use: a
 * display period in milliseconds, a packed color int and an ImageView scale type, the last by
 * delegating to ViewUtils.getScaleType with FIT_CENTER.
 */
package com.zenrera.soda.data.model.module.ModuleJsonData.Multimedia;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zenrera.soda.R;
import com.zenrera.soda.utils.ViewUtils;

import timber.log.Timber;

public class SlideShowImage {

    public String image_url;
    public String view_time;       // seconds
    public String background_color;
    public String image_scale;

    public int getViewTime(Context context) {
        // Starts from the slide_show_period integer resource and replaces it only when view_time
        // parses as a float; seconds are scaled to milliseconds and truncated, so "2.5" gives 2500
        // and "0.0004" gives 0.
        int viewTime = context.getResources().getInteger(R.integer.slide_show_period);
        if (!TextUtils.isEmpty(view_time)) {
            try {
                float viewTimeSeconds = Float.parseFloat(view_time);
                viewTime = (int)(viewTimeSeconds * 1000);
            } catch (Throwable e) {
                Timber.w(e, "view_time has an invalid float format");
            }
        }
        return viewTime;
    }

    public int getBackgroundColor() { // #RRGGBB
        // Black is returned for a null, empty or unparsable background_color.
        int colorValue = Color.parseColor("#000000");
        if (!TextUtils.isEmpty(background_color)) {
            try {
                colorValue = Color.parseColor(background_color);
            } catch (Throwable e) {
                Timber.w(e, "background_color has an invalid color format");
            }
        }
        return colorValue;
    }

    public ImageView.ScaleType getScaleType() {
        return ViewUtils.getScaleType(image_scale, ImageView.ScaleType.FIT_CENTER);
    }
}
