// Stand-in for play-services-maps' GoogleMap: keeps the markers, shapes, camera and settings the app sets; its MapView draws them.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import com.google.android.gms.maps.model.MapObjectHost;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Nothing here checks the calling thread; the real map throws IllegalStateException when it is
 * used off the main thread.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    final MapView mView;
    final UiSettings mUiSettings;
    final Map<Marker, MarkerOptions> mMarkers = new LinkedHashMap<>();
    final Map<Polyline, PolylineOptions> mPolylines = new LinkedHashMap<>();
    final Map<Polygon, PolygonOptions> mPolygons = new LinkedHashMap<>();
    int mMapType = MAP_TYPE_NORMAL;
    boolean mMyLocationEnabled;
    OnInfoWindowClickListener mOnInfoWindowClickListener;
    InfoWindowAdapter mInfoWindowAdapter;
    OnMarkerClickListener mOnMarkerClickListener;
    OnPolylineClickListener mOnPolylineClickListener;
    OnPolygonClickListener mOnPolygonClickListener;

    private final MapObjectHost mHost = new MapObjectHost() {
        @Override
        public void showInfoWindow(Marker marker) {
            if (mMarkers.containsKey(marker)) {
                mView.showInfoWindow(marker);
            }
        }

        @Override
        public void remove(Object mapObject) {
            if (mMarkers.remove(mapObject) != null) {
                mView.removeMarkerView((Marker) mapObject);
            }
            mPolylines.remove(mapObject);
            mPolygons.remove(mapObject);
            mView.invalidate();
        }
    };

    GoogleMap(MapView view) {
        mView = view;
        mUiSettings = new UiSettings(view);
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * Any int is stored here, and MapView tells only hybrid apart, while the real map draws
     * distinct satellite, terrain or empty tiles for its other types.
     */
    public void setMapType(int type) {
        mMapType = type;
        mView.invalidate();
    }

    /** Like the real map, showing the device's location needs a location permission. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && mView.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && mView.getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        mMyLocationEnabled = enabled;
        mView.updateMyLocationButton();
        mView.invalidate();
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        mOnPolylineClickListener = listener;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        mOnPolygonClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mHost, options);
        mMarkers.put(marker, options);
        mView.addMarkerView(marker, options);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(mHost);
        mPolylines.put(polyline, options);
        mView.invalidate();
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(mHost);
        mPolygons.put(polygon, options);
        mView.invalidate();
        return polygon;
    }

    /** Removes every marker, polyline and polygon. */
    public void clear() {
        for (Marker marker : mMarkers.keySet()) {
            mView.removeMarkerView(marker);
        }
        mMarkers.clear();
        mPolylines.clear();
        mPolygons.clear();
        mView.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        mView.moveCamera(update);
    }
}
