/*
 * Holds one dashboard entry, either a group or an item, with its style settings as JSON strings,
 * and turns those strings into sizes and TextView styling. Widths and heights are percentages:
 * width is a share of the row space after margins, height a share of the screen or container
 * height. Missing or unparseable values default to 25.
 */
package com.zenrera.soda.data.model.module.ModuleJsonData.Dashboard;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.List;

import timber.log.Timber;

public class DashboardEntry {

    public String type;
    public String title;
    public String subtitle;
    public String image_url;
    public String module_id;
    public String record_id;
    public String database_name;
    public String icon_type;
    public String icon_url;
    public String background_color;
    public String group_title_font_size;
    public String group_title_font_color;
    public String group_title_font_style;
    public String item_title_font_size;
    public String item_title_font_color;
    public String item_title_font_style;
    public String item_subtitle_font_size;
    public String item_subtitle_font_color;
    public String item_subtitle_font_style;
    public String item_height;
    public String item_width;
    public List<DashboardEntry> items;

    /**
     * The match is case-insensitive, so "Group" and "GROUP" both count; a null or empty type is an
     * item.
     */
    public boolean isGroup() {
        return !TextUtils.isEmpty(type) && type.equalsIgnoreCase("group");
    }

    /**
     * Parsed widths above 100 are clamped to 100, so a single entry never exceeds a full row when
     * Dashboard packs rows.
     */
    public float getWidth() {
        float result;

        if (TextUtils.isEmpty(item_width)) {
            result = 25f;
        } else {
            try {
                result = Float.parseFloat(item_width);
            } catch (Throwable t) {
                result = 25f;
                Timber.w(t, "Dashboard entry item width is not a valid float: " + item_width);
            }

            if (result > 100f) {
                result = 100f;
            }
        }

        return result;
    }

    /**
     * Uses the same default of 25 as getWidth, but has no upper clamp.
     */
    public float getHeight() {
        float result;

        if (TextUtils.isEmpty(item_height)) {
            result = 25f;
        } else {
            try {
                result = Float.parseFloat(item_height);
            } catch (Throwable t) {
                result = 25f;
                Timber.w(t, "Dashboard entry item height is not a valid float: " + item_height);
            }
        }

        return result;
    }

    public int getWidthInPixels(int screenWidth, int totalMarginSize) {
        // Rounds half up by adding 0.5 before truncation: a screen of 1080 with margins of 40 and
        // a width of 33 gives 1040 × 0.33 = 343.2, so 343.
        return (int)(((float)(screenWidth - totalMarginSize) * getWidth() / 100f) + 0.5);
    }

    public int getHeightInPixels(int screenHeight) {
        return (int)(((float)screenHeight * getHeight() / 100f) + 0.5);
    }

    public void configureGroupTitleView(TextView textView) {
        configureTextView(textView, group_title_font_color, group_title_font_size, group_title_font_style);
    }

    public void configureTitleView(TextView textView) {
        configureTextView(textView, item_title_font_color, item_title_font_size, item_title_font_style);
    }

    public void configureSubtitleView(TextView textView) {
        configureTextView(textView, item_subtitle_font_color, item_subtitle_font_size, item_subtitle_font_style);
    }

    /**
     * Colour, size and style are each applied independently; an empty or unparseable value leaves
     * the view's current setting as it is, and a parse failure is only logged.
     */
    private void configureTextView(TextView textView, String colorHex, String fontSize, String fontStyle) {
        if (!TextUtils.isEmpty(colorHex)) {
            try {
                int color = Color.parseColor(colorHex);
                textView.setTextColor(color);
            } catch (Throwable t) {
                Timber.w(t);
            }
        }

        if (!TextUtils.isEmpty(fontSize)) {
            try {
                // Sizes must be whole numbers in sp; "14.5" fails Integer.parseInt and is skipped.
                int size = Integer.parseInt(fontSize);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) size);
            } catch (Throwable t) {
                Timber.w(t);
            }
        }

        //  Set Typeface
        if (!TextUtils.isEmpty(fontStyle)) {
            // Matches the exact lower-case constants, so any other style string changes nothing;
            // with a null family the default typeface is used in the chosen style.
            switch (fontStyle) {
                case Dashboard.FONT_STYLE_BOLD:
                    textView.setTypeface(null, Typeface.BOLD);
                    break;
                case Dashboard.FONT_STYLE_ITALIC:
                    textView.setTypeface(null, Typeface.ITALIC);
                    break;
                case Dashboard.FONT_STYLE_NORMAL:
                    textView.setTypeface(null, Typeface.NORMAL);
                    break;
            }
        }
    }


}
