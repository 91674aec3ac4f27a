// Stand-in for play-services-maps' BitmapDescriptor: the image of a marker, from a bitmap or a drawable resource.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {
    private final Bitmap mBitmap;
    private final int mResourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        mBitmap = bitmap;
        mResourceId = resourceId;
    }

    /** For the map stand-in: the image to draw. */
    public Drawable toDrawable(Context context) {
        return mBitmap != null ? new BitmapDrawable(context.getResources(), mBitmap) : context.getDrawable(mResourceId);
    }
}
