/*
 * Displays a titled read-only value with optional icons on either side, an annotation line, and a
 * small map that marks a coordinate pair. Text changes are forwarded to the base class's
 * data-change listener. setLatLong stores the coordinates and shows the map only when neither is
 * zero, then asks the MapView for its map. onMapReady draws a tinted marker at the stored position
 * and centers the camera on it. reset returns a reused instance to its plain state: it hides the
 * map and icons, restores the text color and drops any click listener.
 */
package com.zenrera.soda.views.fields;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenrera.soda.R;
import com.zenrera.soda.utils.GeneralUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class TextField extends BaseField implements OnMapReadyCallback {

    protected TextView mTitleView;
    protected TextView mAnnotationView;
    protected TextView mValueView;
    protected ImageView mLeftIconView; // there are cases where we will need to show an icon on the left of the view port
    protected ImageView mIconView;

    private MapView mMapView; // to display the location
    /**
     * Stored as double but filled from float arguments, so the precision is that of a float: 0.1f
     * reads back from getLatitude as 0.10000000149011612.
     */
    private double mLatitude = 0;
    private double mLongitude = 0;


    public TextField(Context context) {
        super(context);
        initializeViews(context, false);
    }

    public TextField(Context context, boolean highlightTitle) {
        super(context);
        initializeViews(context, highlightTitle);
    }

    private void initializeViews(Context context, boolean highlightTitle) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_field_text, this);

        mTitleView = findViewById(R.id.tv_title);
        mAnnotationView = findViewById(R.id.tv_annotation);
        if (mAnnotationView != null) {
            mAnnotationView.setVisibility(View.GONE);
        }
        mValueView = findViewById(R.id.value);
        final TextField textField = this;
        mValueView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Notifies on every text change, including those made through setValue.
                if (mDataChangeListener != null) {
                    mDataChangeListener.onViewDataChanged(textField);
                }
            }
        });

        mLeftIconView = findViewById(R.id.icon_left);
        mIconView = findViewById(R.id.icon);

        mMapView = findViewById(R.id.map);
        // A MapView must receive onCreate before getMapAsync will deliver a map; null means no
        // saved state is restored.
        mMapView.onCreate(null);
        mMapView.setClickable(false);

        // Only the highlighted variant recolors the title; otherwise the layout's color is kept.
        if (highlightTitle) {
            mTitleView.setTextColor(ContextCompat.getColor(context, R.color.detailsTitleTextColor));
        }
    }

    public TextView getValueView() {
        return mValueView;
    }

    public void setTitle(String title) {
        this.mTitleView.setText(title);
    }



    public void setAnnotation(String annotation) {
        if (mAnnotationView != null) {
            if (TextUtils.isEmpty(annotation)) {
                mAnnotationView.setText("");
                mAnnotationView.setVisibility(View.GONE);
            }
            else {
                mAnnotationView.setText(annotation);
                mAnnotationView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setValue(String value) {
        mValueView.setText(value);
    }

    @Override
    public boolean hasChanged(String compareTo) {
        return !GeneralUtils.isStringEqual(compareTo, getValue(), true, true);
    }

    public void setLeftIcon(Drawable drawable) {
        // Always makes the left icon visible, even for a null drawable; reset hides it again.
        mLeftIconView.setVisibility(View.VISIBLE);
        mLeftIconView.setImageDrawable(drawable);
    }

    public void setIcon(int iconResourceId) {
        // An id of 0 or below leaves the icon as it was, neither shown nor hidden.
        if (iconResourceId > 0) {
            mIconView.setVisibility(View.VISIBLE);
            mIconView.setImageResource(iconResourceId);
        }
    }

    public void setIcon(Drawable drawable) {
        mIconView.setVisibility(View.VISIBLE);
        mIconView.setImageDrawable(drawable);
    }

    public ImageView getLeftIconView() {
        return mLeftIconView;
    }

    public ImageView getIconView() {
        return mIconView;
    }

    public void setMultiLineValue() {
        mValueView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Reserves the height of three lines even when the text is shorter.
        mValueView.setMinLines(3);
        mValueView.setSingleLine(false);

    }

    public void setValueLength(int valueLength) {
        // Any value is applied: with 0 the filter rejects every insertion, and the new array
        // replaces earlier filters.
        mValueView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(valueLength)});
    }

    public void setIsLink() {
        // Only the color changes; reset restores the normal content color.
        mValueView.setTextColor(ContextCompat.getColor(mContext, R.color.brandColor));
    }

    public void setLatLong(float latitude, float longitude) {
        mLatitude = latitude;
        mLongitude = longitude;

        // If either coordinate is exactly 0, the map is hidden: (51.5, -0.12) shows it, while (0,
        // 10) hides it.
        if (mLatitude != 0 && mLongitude != 0) {
            mMapView.setVisibility(View.VISIBLE);
            // Each call requests the map again, and onMapReady replaces any earlier marker.
            mMapView.getMapAsync(this);
        } else {
            mMapView.setVisibility(View.GONE);
        }
    }

    public void reset() {
        // Goes through setLatLong's zero branch, which hides the map and zeroes the stored
        // coordinates.
        setLatLong(0, 0);
        mValueView.setTextColor(ContextCompat.getColor(mContext, R.color.contentTextColor));
        mLeftIconView.setVisibility(View.GONE);
        mIconView.setVisibility(View.GONE);
        // in case we've had added a click listener and now don't need it
        setOnClickListener(null);
    }

    public String getValue() {
        return mValueView.getText().toString();
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // add a marker at the location 
        final LatLng loc = new LatLng(mLatitude, mLongitude);

        googleMap.getUiSettings().setMapToolbarEnabled(false);
        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.baseline_place_black_24);
        // SRC_ATOP keeps the drawable's shape and paints the marker color over it; the result is
        // then drawn into a bitmap, because the marker icon is built from one.
        drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(mContext, R.color.mapMarkerColor), PorterDuff.Mode.SRC_ATOP));
        Canvas canvas = new Canvas();
        // The bitmap takes the drawable's intrinsic pixel size, and setBounds below uses the same
        // size, so the drawing fills it exactly.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);

        final MarkerOptions options = new MarkerOptions().position(loc);
        options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        // Removes every marker and shape on this map before the single new marker is added.
        googleMap.clear();
        googleMap.addMarker(options);
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(loc));

        // Removes any drawables placed on the MapView's view overlay.
        mMapView.getOverlay().clear();
    }
}
