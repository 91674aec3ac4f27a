/*
 * Turns hex colour strings and an optional opacity into ARGB ints, tints drawable icons, and
 * derives darker colour strings. The string-opacity overload parses the opacity and hands off to
 * the float overload. That overload builds "#AARRGGBB" and returns black when the colour is empty
 * or cannot be parsed.
 */
package com.zenrera.soda.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import timber.log.Timber;

public class ColorUtils {

    public static Drawable colorizeIcon(Context context, int iconResId, int colorResId) {
        Drawable icon = ContextCompat.getDrawable(context, iconResId);
        // SRC_ATOP keeps the icon's alpha shape and replaces its colours with the given colour.
        icon.setColorFilter(ContextCompat.getColor(context, colorResId), PorterDuff.Mode.SRC_ATOP);
        return icon;
    }


    /**
     * An empty or unparseable opacity falls back to 1.0, which is fully opaque.
     */
    public static int color(String color, String opacity) {
        float opacityFloat = 1.0f;

        if(!TextUtils.isEmpty(opacity))
        {
            try
            {
                opacityFloat = Float.parseFloat(opacity);
            }
            catch (Throwable ex)
            {
                Timber.w(ex, "Unable to parse opacity: " + opacity);
            }
        }

        return color(color, opacityFloat);
    }


    public static int color(String color, float opacity) {
        int colorInt = Color.BLACK;

        if(!TextUtils.isEmpty(color))
        {
            // Example: 0.5 gives floor(127.5) = 127, written as "7f"; 0.02 gives 5, written as "5"
            // and padded to "05" below.
            int opacityInt = (int) Math.floor(opacity * 255);
            String opacityString = Integer.toString(opacityInt, 16);
            // alpha must be two hex digits
            if(opacityString.length() < 2)
            {
                opacityString = "0" + opacityString;
            }

            // Removing '#' and whitespace lets input such as " #abc " work.
            color = color.replace("#", "");
            color = color.replaceAll("\\s", "");
            // Three-digit shorthand is expanded, so "abc" at 0.5 opacity becomes "#7faabbcc".
            if(color.length() == 3)
            {
                String colorVal = convertRGBToRRGGBB(color);
                color = colorVal;
            }
            String fullColor = "#" + opacityString + color;

            try
            {
                // Non-hex characters or a wrong length make this throw, which leaves the result
                // black.
                colorInt = Color.parseColor(fullColor);
            }
            catch (Throwable ex)
            {
                Timber.w(ex, "Unable to parse colour: " + fullColor);
            }
        }

        return colorInt;
    }

    public static String convertRGBToRRGGBB(String color) {
        String result = "";
        for(int i = 0; i < color.length(); i++) {
            // Each character is doubled, for example "f0a" becomes "ff00aa".
            result = result + color.charAt(i) + color.charAt(i);
        }

        return result;
    }


    public static String getDarkerColorString(String color) {
        float[] hsv = new float[3];
        int colorInt = Color.parseColor(color);
        Color.colorToHSV(colorInt, hsv);
        // Saturation goes up by 0.1 and value goes down by 0.1. The result is formatted with eight
        // hex digits, alpha first.
        hsv[1] = hsv[1] + 0.1f;
        hsv[2] = hsv[2] - 0.1f; // value component
        int darkerColor = Color.HSVToColor(hsv);
        return String.format("#%08X", darkerColor);
    }

}
