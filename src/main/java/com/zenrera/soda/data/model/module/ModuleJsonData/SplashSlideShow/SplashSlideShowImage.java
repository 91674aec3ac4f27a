/*
 * Describes one splash slideshow image and converts its string settings into a period in
 * milliseconds, a color int and an ImageView scale type, using the splash_slide_show_period
 * resource when view_time is null, empty or not a float, and black when the color is missing or
 * invalid.
 */
package com.zenrera.soda.data.model.module.ModuleJsonData.SplashSlideShow;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zenrera.soda.R;
import com.zenrera.soda.utils.ViewUtils;

import timber.log.Timber;

public class SplashSlideShowImage {

	public String view_time;     // seconds, else splash_slide_show_period
	public String url;           // string url of image file
	public String image_scale;
	public String background_color;
	public String path;

	public int getViewTime(Context context) {
		int viewTime = context.getResources().getInteger(R.integer.splash_slide_show_period);
		if (!TextUtils.isEmpty(view_time)) {
			try {
				float viewTimeSeconds = Float.parseFloat(view_time);
				// Seconds become whole milliseconds by truncation, e.g. "1.5" gives 1500; if
				// parsing throws, the resource period is kept and a warning is logged.
				viewTime = (int)(viewTimeSeconds * 1000);
			} catch (Throwable e) {
				Timber.w(e, "view_time has an invalid float format");
			}
		}
		return viewTime;
	}

	public int getBackgroundColor() { // #RRGGBB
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
