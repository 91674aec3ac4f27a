package com.zenrera.soda.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.zenrera.soda.R;

import java.util.Locale;

/**
 * Helpers for image scale types, backgrounds and round avatar images.
 */
public class ViewUtils {

    /**
     * Maps a scale name such as "center_crop" or "FIT_XY" to its ScaleType; an empty or unknown
     * name gives defaultScaleType.
     */
    public static ImageView.ScaleType getScaleType(String scaleName, ImageView.ScaleType defaultScaleType) {
        if (TextUtils.isEmpty(scaleName)) {
            return defaultScaleType;
        }
        try {
            // Locale.US keeps the upper-casing independent of the device language. In a Turkish
            // locale "fit_xy" would otherwise become "FİT_XY" and fall back to the default.
            return ImageView.ScaleType.valueOf(scaleName.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return defaultScaleType;
        }
    }

    /**
     * Gives the view a filled background with rounded corners and, when borderWidth is above 0,
     * a border.
     */
    public static void setBackground(View view, int backgroundColor, float cornerRadius, int borderWidth, int borderColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(backgroundColor);
        drawable.setCornerRadius(cornerRadius);
        if (borderWidth > 0) {
            drawable.setStroke(borderWidth, borderColor);
        }
        view.setBackground(drawable);
    }

    /**
     * Replaces the bitmap the image view shows with a circular copy of it. Does nothing when the
     * view shows no bitmap.
     */
    public static void setRoundedImage(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // Drawables that are not bitmaps, such as vectors, are left as they are.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(imageView.getResources(), bitmap);
                roundedDrawable.setCircular(true);
                imageView.setImageDrawable(roundedDrawable);
            }
        }
    }

    /**
     * Shows a circle in the brand colour with the first letter of the name, used where a person
     * has no photo.
     */
    public static void setRoundedLetterDrawable(String name, ImageView imageView) {
        String trimmedName = name != null ? name.trim() : "";
        // Upper-cased in the device language. A null or blank name gives a circle with no letter.
        String letter = trimmedName.isEmpty() ? "" : trimmedName.substring(0, 1).toUpperCase(Locale.getDefault());
        imageView.setImageDrawable(new RoundedLetterDrawable(letter, ContextCompat.getColor(imageView.getContext(), R.color.brandColor)));
    }

    /**
     * A filled circle with one letter centred in it, sized to its bounds.
     */
    private static class RoundedLetterDrawable extends Drawable {
        private final String mLetter;
        private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        RoundedLetterDrawable(String letter, int color) {
            mLetter = letter;
            mCirclePaint.setColor(color);
            mTextPaint.setColor(Color.WHITE);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // The circle fits the shorter side, so bounds of 100×60 give a radius of 30.
            float radius = Math.min(bounds.width(), bounds.height()) / 2f;
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, mCirclePaint);
            // The text size follows the circle. A radius of 30 gives 30 px text.
            mTextPaint.setTextSize(radius);
            // ascent is negative, so subtracting half of descent+ascent lowers the baseline and
            // centres the glyph vertically. With ascent -28, descent 8 and a centre of 50, the
            // baseline is 60.
            float baseline = bounds.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
            canvas.drawText(mLetter, bounds.exactCenterX(), baseline, mTextPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            // Both paints take the alpha, so the letter fades together with the circle.
            mCirclePaint.setAlpha(alpha);
            mTextPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mCirclePaint.setColorFilter(colorFilter);
            mTextPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT because the area outside the circle is transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
