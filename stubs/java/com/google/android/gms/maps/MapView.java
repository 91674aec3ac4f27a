// Stand-in for play-services-maps' MapView: a plain map that draws the GoogleMap's shapes and markers (markers and the info window as child views) with a Web Mercator camera.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapView extends FrameLayout {
    private static final float TILE_SIZE_DP = 256f;
    private static final float MAX_ZOOM = 21f;
    private static final String STATE_LATITUDE = "map_camera_latitude";
    private static final String STATE_LONGITUDE = "map_camera_longitude";
    private static final String STATE_ZOOM = "map_camera_zoom";
    private static final String STATE_MAP_TYPE = "map_type";

    private final GoogleMap mMap;
    private final Map<Marker, ImageView> mMarkerViews = new LinkedHashMap<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestureDetector;
    private final float mDensity;

    private double mCameraLatitude;
    private double mCameraLongitude;
    private float mZoom = 2f;
    /** A bounds update that came before the map had a size; applied once it has one. */
    private CameraUpdate mPendingBoundsUpdate;

    private Marker mInfoWindowMarker;
    private View mInfoWindowView;
    private ImageButton mMyLocationButton;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mMap = new GoogleMap(this);
        setWillNotDraw(false);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onMapTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ZOOM)) {
            mCameraLatitude = savedInstanceState.getDouble(STATE_LATITUDE);
            mCameraLongitude = savedInstanceState.getDouble(STATE_LONGITUDE);
            mZoom = savedInstanceState.getFloat(STATE_ZOOM);
            mMap.mMapType = savedInstanceState.getInt(STATE_MAP_TYPE, GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    public void onResume() {
        // Nothing renders between frames in the plain map: there is nothing to restart.
    }

    public void onPause() {
        // Nothing renders between frames in the plain map: there is nothing to stop.
    }

    public void onDestroy() {
        mMap.clear();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putDouble(STATE_LATITUDE, mCameraLatitude);
        outState.putDouble(STATE_LONGITUDE, mCameraLongitude);
        outState.putFloat(STATE_ZOOM, mZoom);
        outState.putInt(STATE_MAP_TYPE, mMap.mMapType);
    }

    /** The map is ready at once; the callback comes on the main thread, after the caller returns. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }

    // ---- camera ----

    void moveCamera(CameraUpdate update) {
        if (update.mBounds != null) {
            // The real map throws IllegalStateException for a bounds update before layout; this
            // one keeps the update and fits the bounds in onSizeChanged once the view has a size.
            if (getWidth() == 0 || getHeight() == 0) {
                mPendingBoundsUpdate = update;
                return;
            }
            fitBounds(update.mBounds, update.mPadding);
        } else {
            mPendingBoundsUpdate = null;
            mCameraLatitude = update.mTarget.latitude;
            mCameraLongitude = update.mTarget.longitude;
            if (!Float.isNaN(update.mZoom)) {
                mZoom = Math.max(0f, Math.min(MAX_ZOOM, update.mZoom));
            }
        }
        positionChildren();
        invalidate();
    }

    private void fitBounds(LatLngBounds bounds, int padding) {
        mPendingBoundsUpdate = null;
        double west = mercatorX(bounds.southwest.longitude);
        double east = mercatorX(bounds.northeast.longitude);
        double north = mercatorY(bounds.northeast.latitude);
        double south = mercatorY(bounds.southwest.latitude);
        double tile = TILE_SIZE_DP * mDensity;
        double width = Math.max(1, getWidth() - 2 * padding);
        double height = Math.max(1, getHeight() - 2 * padding);
        double zoomX = east > west ? Math.log(width / ((east - west) * tile)) / Math.log(2) : MAX_ZOOM;
        double zoomY = south > north ? Math.log(height / ((south - north) * tile)) / Math.log(2) : MAX_ZOOM;
        mZoom = (float) Math.max(0, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
        mCameraLongitude = (west + east) / 2 * 360.0 - 180.0;
        mCameraLatitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - (north + south)))));
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** Where a point of the earth is on this view. */
    private PointF toScreen(LatLng point) {
        double world = TILE_SIZE_DP * mDensity * Math.pow(2, mZoom);
        float x = (float) ((mercatorX(point.longitude) - mercatorX(mCameraLongitude)) * world + getWidth() / 2.0);
        float y = (float) ((mercatorY(point.latitude) - mercatorY(mCameraLatitude)) * world + getHeight() / 2.0);
        return new PointF(x, y);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mPendingBoundsUpdate != null && w > 0 && h > 0) {
            fitBounds(mPendingBoundsUpdate.mBounds, mPendingBoundsUpdate.mPadding);
        }
    }

    // ---- markers and the info window: child views placed over their points ----

    void addMarkerView(final Marker marker, MarkerOptions options) {
        ImageView view = new ImageView(getContext());
        Drawable icon;
        if (options.getIcon() != null) {
            icon = options.getIcon().toDrawable(getContext());
        } else {
            // A marker without an icon is a red dot with a white rim here, not the real map's red
            // pin.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.RED);
            dot.setStroke(Math.round(2 * mDensity), Color.WHITE);
            dot.setSize(Math.round(16 * mDensity), Math.round(16 * mDensity));
            icon = dot;
        }
        view.setImageDrawable(icon);
        view.setAlpha(options.getAlpha());
        view.setContentDescription(options.getTitle());
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onMarkerClick(marker);
            }
        });
        mMarkerViews.put(marker, view);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    void removeMarkerView(Marker marker) {
        if (marker == mInfoWindowMarker) {
            hideInfoWindow();
        }
        View view = mMarkerViews.remove(marker);
        if (view != null) {
            removeView(view);
        }
    }

    private void onMarkerClick(Marker marker) {
        // Default behaviour unless the app's listener consumed the click: centre on the marker, open its window.
        if (mMap.mOnMarkerClickListener == null || !mMap.mOnMarkerClickListener.onMarkerClick(marker)) {
            moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            showInfoWindow(marker);
        }
    }

    void showInfoWindow(final Marker marker) {
        GoogleMap.InfoWindowAdapter adapter = mMap.mInfoWindowAdapter;
        View window = adapter != null ? adapter.getInfoWindow(marker) : null;
        if (window == null) {
            View contents = adapter != null ? adapter.getInfoContents(marker) : null;
            if (contents == null) {
                // The default window shows title and snippet; a marker without a title has none.
                if (marker.getTitle() == null) {
                    return;
                }
                TextView text = new TextView(getContext());
                text.setText(marker.getSnippet() != null ? marker.getTitle() + "\n" + marker.getSnippet() : marker.getTitle());
                text.setTextColor(Color.BLACK);
                contents = text;
            }
            FrameLayout frame = new FrameLayout(getContext());
            frame.setBackgroundColor(Color.WHITE);
            int pad = Math.round(8 * mDensity);
            frame.setPadding(pad, pad, pad, pad);
            frame.addView(contents);
            window = frame;
        }
        hideInfoWindow(); // only when there is a window to show in its place
        window.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMap.mOnInfoWindowClickListener != null) {
                    mMap.mOnInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        mInfoWindowMarker = marker;
        mInfoWindowView = window;
        // The window is added as a live view, so its inner views can take clicks and change later;
        // the real map shows only a rendered image of it.
        addView(window, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void hideInfoWindow() {
        if (mInfoWindowView != null) {
            removeView(mInfoWindowView);
        }
        mInfoWindowView = null;
        mInfoWindowMarker = null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        positionChildren();
    }

    /** Markers stand on their point (anchored at the bottom centre); the info window sits above its marker. */
    private void positionChildren() {
        for (Map.Entry<Marker, ImageView> entry : mMarkerViews.entrySet()) {
            View view = entry.getValue();
            PointF point = toScreen(entry.getKey().getPosition());
            view.setTranslationX(point.x - view.getWidth() / 2f - view.getLeft());
            view.setTranslationY(point.y - view.getHeight() - view.getTop());
        }
        if (mInfoWindowView != null) {
            View markerView = mMarkerViews.get(mInfoWindowMarker);
            PointF point = toScreen(mInfoWindowMarker.getPosition());
            float markerHeight = markerView != null ? markerView.getHeight() : 0;
            mInfoWindowView.setTranslationX(point.x - mInfoWindowView.getWidth() / 2f - mInfoWindowView.getLeft());
            mInfoWindowView.setTranslationY(point.y - markerHeight - mInfoWindowView.getHeight() - mInfoWindowView.getTop());
        }
    }

    // ---- my location ----

    private Location currentLocation() {
        return LocationServices.getFusedLocationProviderClient(getContext()).getLastLocation().getResult();
    }

    void updateMyLocationButton() {
        boolean show = mMap.mMyLocationEnabled && mMap.mUiSettings.mMyLocationButtonEnabled;
        if (show && mMyLocationButton == null) {
            mMyLocationButton = new ImageButton(getContext());
            mMyLocationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
            mMyLocationButton.setContentDescription("My Location");
            mMyLocationButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Location location = currentLocation();
                    if (location != null) {
                        moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                    }
                }
            });
            addView(mMyLocationButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        if (mMyLocationButton != null) {
            mMyLocationButton.setVisibility(show ? VISIBLE : GONE);
        }
    }

    // ---- drawing and taps ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A flat colour stands in for map tiles: no roads, labels or imagery are drawn.
        canvas.drawColor(mMap.mMapType == GoogleMap.MAP_TYPE_HYBRID ? 0xFF2B3A2B : 0xFFE5E3DF);

        // All polygons are drawn under all polylines, each kind in the order it was added; the
        // real map orders overlays by z-index.
        for (PolygonOptions polygon : mMap.mPolygons.values()) {
            Path path = polygonPath(polygon);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(polygon.getFillColor());
            canvas.drawPath(path, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(polygon.getStrokeColor());
            mPaint.setStrokeWidth(polygon.getStrokeWidth());
            canvas.drawPath(path, mPaint);
        }
        for (PolylineOptions polyline : mMap.mPolylines.values()) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(polyline.getColor());
            mPaint.setStrokeWidth(polyline.getWidth());
            canvas.drawPath(linePath(polyline.getPoints(), false), mPaint);
        }
        // The dot uses the last location, read afresh on each draw, so it moves only when
        // something else redraws the view; the real map follows location updates.
        if (mMap.mMyLocationEnabled) {
            Location location = currentLocation();
            if (location != null) {
                PointF point = toScreen(new LatLng(location.getLatitude(), location.getLongitude()));
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(Color.WHITE);
                canvas.drawCircle(point.x, point.y, 8 * mDensity, mPaint);
                mPaint.setColor(0xFF4285F4);
                canvas.drawCircle(point.x, point.y, 6 * mDensity, mPaint);
            }
        }
    }

    private Path linePath(List<LatLng> points, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF point = toScreen(points.get(i));
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        if (close) {
            path.close();
        }
        return path;
    }

    private Path polygonPath(PolygonOptions polygon) {
        Path path = linePath(polygon.getPoints(), true);
        for (List<LatLng> hole : polygon.getHoles()) {
            path.addPath(linePath(hole, true));
        }
        path.setFillType(Path.FillType.EVEN_ODD);
        return path;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps are handled: dragging, pinching and double taps leave the camera where it is,
        // unlike the real map's gestures.
        return mGestureDetector.onTouchEvent(event);
    }

    /** A tap goes to the topmost clickable line or polygon under it; elsewhere it closes the info window. */
    private void onMapTap(float x, float y) {
        // The most recently added clickable overlay wins here, with no z-index as on the real map;
        // there is no map click listener either.
        List<Polyline> polylines = new ArrayList<>(mMap.mPolylines.keySet());
        for (int i = polylines.size() - 1; i >= 0; i--) {
            PolylineOptions options = mMap.mPolylines.get(polylines.get(i));
            if (options.isClickable() && nearLine(options.getPoints(), x, y, Math.max(options.getWidth() / 2, 12 * mDensity))) {
                if (mMap.mOnPolylineClickListener != null) {
                    mMap.mOnPolylineClickListener.onPolylineClick(polylines.get(i));
                }
                return;
            }
        }
        List<Polygon> polygons = new ArrayList<>(mMap.mPolygons.keySet());
        for (int i = polygons.size() - 1; i >= 0; i--) {
            PolygonOptions options = mMap.mPolygons.get(polygons.get(i));
            if (options.isClickable() && insidePolygon(options, x, y)) {
                if (mMap.mOnPolygonClickListener != null) {
                    mMap.mOnPolygonClickListener.onPolygonClick(polygons.get(i));
                }
                return;
            }
        }
        hideInfoWindow();
    }

    private boolean nearLine(List<LatLng> points, float x, float y, float tolerance) {
        for (int i = 1; i < points.size(); i++) {
            PointF a = toScreen(points.get(i - 1));
            PointF b = toScreen(points.get(i));
            float dx = b.x - a.x;
            float dy = b.y - a.y;
            float lengthSquared = dx * dx + dy * dy;
            float t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / lengthSquared));
            float px = a.x + t * dx - x;
            float py = a.y + t * dy - y;
            if (px * px + py * py <= tolerance * tolerance) {
                return true;
            }
        }
        return false;
    }

    private boolean insidePolygon(PolygonOptions polygon, float x, float y) {
        if (!insideRing(polygon.getPoints(), x, y)) {
            return false;
        }
        for (List<LatLng> hole : polygon.getHoles()) {
            if (insideRing(hole, x, y)) {
                return false;
            }
        }
        return true;
    }

    private boolean insideRing(List<LatLng> ring, float x, float y) {
        boolean inside = false;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            PointF a = toScreen(ring.get(i));
            PointF b = toScreen(ring.get(j));
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }
}
