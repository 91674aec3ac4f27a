/*
 * Turns GeoJSON features into styled map objects and works out where to frame or center them on a
 * map. applyGeoJsonSimpleStyle reads style properties from a feature (stroke and fill color and
 * opacity, stroke width, marker size, color and symbol). It builds a marker bitmap through
 * createMapMarkerIcon or createFontAwesomeMapMarkerIcon and attaches point, line and polygon
 * styles to the feature. getLatLngBoundingBox and getCenterOfFeature collect coordinates through
 * getCoordinatesFromGeometry, feed them to a LatLngBounds builder and return null when no
 * coordinate was found. getInvisibleMarkerIdForFeature picks a drawable with the same small,
 * default and large mapping that the marker styling uses; every method is static and shares only
 * the constant keys and defaults.
 */
package com.zenrera.soda.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.zenrera.soda.R;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.data.Feature;
import com.google.maps.android.data.Geometry;
import com.google.maps.android.data.geojson.GeoJsonFeature;
import com.google.maps.android.data.geojson.GeoJsonGeometryCollection;
import com.google.maps.android.data.geojson.GeoJsonLayer;
import com.google.maps.android.data.geojson.GeoJsonLineString;
import com.google.maps.android.data.geojson.GeoJsonLineStringStyle;
import com.google.maps.android.data.geojson.GeoJsonMultiLineString;
import com.google.maps.android.data.geojson.GeoJsonMultiPoint;
import com.google.maps.android.data.geojson.GeoJsonMultiPolygon;
import com.google.maps.android.data.geojson.GeoJsonPoint;
import com.google.maps.android.data.geojson.GeoJsonPointStyle;
import com.google.maps.android.data.geojson.GeoJsonPolygon;
import com.google.maps.android.data.geojson.GeoJsonPolygonStyle;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MapUtils {
    public static final String SELECTED_MAP_TYPE_DEFAULT = "DEFAULT";
    public static final String SELECTED_MAP_TYPE_SATELLITE = "SATELLITE";

    /**
     * Feature property keys are matched exactly and case-sensitively by getProperty, so a feature
     * that writes "Stroke" instead of "stroke" falls back to the defaults below.
     */
    public static final String GEO_JSON_SIMPLE_STYLE_PROPERTY_TITLE = "title";
    public static final String GEO_JSON_SIMPLE_STYLE_PROPERTY_DESCRIPTION = "description";
    private static final String GEO_JSON_SIMPLE_STYLE_PROPERTY_MARKER_SIZE = "marker-size";
    private static final String GEO_JSON_SIMPLE_STYLE_PROPERTY_MARKER_SYMBOL = "marker-symbol";
    private static final String GEO_JSON_SIMPLE_STYLE_PROPERTY_MARKER_COLOR = "marker-color";
    private static final String GEO_JSON_SIMPLE_STYLE_PROPERTY_STROKE = "stroke";
    private static final String GEO_JSON_SIMPLE_STYLE_PROPERTY_STROKE_OPACITY = "stroke-opacity";
    private static final String GEO_JSON_SIMPLE_STYLE_PROPERTY_STROKE_WIDTH = "stroke-width";
    private static final String GEO_JSON_SIMPLE_STYLE_PROPERTY_FILL = "fill";
    private static final String GEO_JSON_SIMPLE_STYLE_PROPERTY_FILL_OPACITY = "fill-opacity";

    /**
     * Compared with equalsIgnoreCase, so "SMALL" and "Large" also match; any other non-empty value
     * behaves like no size at all.
     */
    private static final String GEO_JSON_SIMPLE_STYLE_MARKER_SIZE_SMALL = "small";
    private static final String GEO_JSON_SIMPLE_STYLE_MARKER_SIZE_LARGE = "large";

    /**
     * These must equal the strings that getGeometryType returns, because geometry dispatch in this
     * class compares against them instead of using instanceof.
     */
    private static final String GEO_JSON_GEOMETRY_TYPE_COLLECTION = "GeometryCollection";
    private static final String GEO_JSON_GEOMETRY_TYPE_POINT = "Point";
    private static final String GEO_JSON_GEOMETRY_TYPE_MULTIPOINT = "MultiPoint";
    private static final String GEO_JSON_GEOMETRY_TYPE_LINESTRING = "LineString";
    private static final String GEO_JSON_GEOMETRY_TYPE_MULTILINESTRING = "MultiLineString";
    private static final String GEO_JSON_GEOMETRY_TYPE_POLYGON = "Polygon";
    private static final String GEO_JSON_GEOMETRY_TYPE_MULTIPOLYGON = "MultiPolygon";

    /**
     * Used when the stroke-width property is missing or cannot be parsed; the same value goes to
     * both line and polygon styles.
     */
    private static final Float GEO_JSON_DEFAULT_STROKE_WIDTH = 2.0f;
    private static final String GEO_JSON_DEFAULT_STROKE_COLOR = "#555555";
    private static final String GEO_JSON_DEFAULT_FILL_COLOR = "#555555";
    private static final String GEO_JSON_DEFAULT_MARKER_COLOR = "#7e7e7e";
    /**
     * Opacities are kept as strings so they pass through the same ColorUtils.color(String, String)
     * call as values read from the feature.
     */
    private static final String GEO_JSON_DEFAULT_STROKE_OPACITY = "1.0";
    private static final String GEO_JSON_DEFAULT_FILL_OPACITY = "0.6";

    /**
     * Tints the drawable with SRC_ATOP, which keeps the drawable's own alpha and replaces its
     * visible pixels with the given color, then renders it at its intrinsic size into a new ARGB
     * bitmap.
     */
    public static Bitmap createMapMarkerIcon(Context context, Drawable markerDrawable, int color) {
        // Set the color filter
        markerDrawable.setColorFilter(new PorterDuffColorFilter(
                color, PorterDuff.Mode.SRC_ATOP));

        // Convert the Drawable to a bitmap using a canvas
        Canvas canvas = new Canvas();
        // Sized from the drawable's intrinsic dimensions, so a 24dp vector asset yields a bitmap
        // of 24dp worth of pixels at the current density.
        Bitmap mapMarker = Bitmap.createBitmap(
                markerDrawable.getIntrinsicWidth(),
                markerDrawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        canvas.setBitmap(mapMarker);
        // A drawable draws only inside its bounds, and these start empty, so without this call the
        // bitmap would stay fully transparent.
        markerDrawable.setBounds(
                0,
                0,
                markerDrawable.getIntrinsicWidth(),
                markerDrawable.getIntrinsicHeight());
        markerDrawable.draw(canvas);

        return mapMarker;
    }

    /**
     * Draws one glyph from the bundled icon font into a square bitmap whose side follows
     * markerSize: 24dp for small, 40dp for large, 32dp otherwise, including null or unknown
     * values.
     */
    public static Bitmap createFontAwesomeMapMarkerIcon(Context context, String markerSymbol, int color, String markerSize) {
        Resources resources = context.getResources();

        // We'll bake the font in the middle of the marker
        float markerSizePx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                32.0f,
                resources.getDisplayMetrics());

        if (!TextUtils.isEmpty(markerSize)) {
            if (markerSize.equalsIgnoreCase(GEO_JSON_SIMPLE_STYLE_MARKER_SIZE_SMALL)) {
                markerSizePx = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        24.0f,
                        resources.getDisplayMetrics());
            } else if (markerSize.equalsIgnoreCase(GEO_JSON_SIMPLE_STYLE_MARKER_SIZE_LARGE)) {
                markerSizePx = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        40.0f,
                        resources.getDisplayMetrics());
            }
        }

        // I really have no idea why this offset works, but it seems to
        float iconStartX = markerSizePx * 0.1f;
        // At a density of 2.0 and the default size, markerSizePx is 64, so the glyph starts at x
        // 6.4 with its baseline at y 51.2, inside the 64 by 64 bitmap.
        float iconStartY = markerSizePx * 0.8f;

        // The float size is truncated to whole pixels; at a density of 1.5 and the small size,
        // 36.0 becomes a 36 by 36 bitmap.
        Bitmap bitmap = Bitmap.createBitmap((int)markerSizePx, (int)markerSizePx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        // The typeface is loaded from assets on each call; a missing asset makes createFromAsset
        // throw rather than fall back.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-solid.otf");
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setTypeface(typeface);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // The glyph is drawn at 70% of the bitmap side, 44.8px for a 64px marker, leaving the
        // margin that the start offsets above assume.
        paint.setTextSize(markerSizePx * 0.7f);

        // Kept when markerSymbol is null or not valid hexadecimal, because the parse below throws
        // and the exception is swallowed.
        int cPointInt = 0xf3c5; // Set the default icon

        try {
            // The symbol is read as a hexadecimal code point, so "f3c5" gives 0xf3c5 while a
            // decimal-looking "123" gives 0x123.
            cPointInt = Integer.parseInt(markerSymbol, 16);
        } catch (Exception ignore) {
        }

        String cPointStr = Character.toString((char) cPointInt);
        canvas.drawText(cPointStr, iconStartX, iconStartY, paint);

        return bitmap;
    }

    /**
     * Mutates the feature by setting its point, line-string and polygon styles together; the
     * library uses whichever matches the feature's geometry, so one call covers every geometry
     * kind.
     */
    public static void applyGeoJsonSimpleStyle(Context context, GeoJsonFeature feature) {
        // Determine the stroke color
        String stroke = feature.getProperty(GEO_JSON_SIMPLE_STYLE_PROPERTY_STROKE);
        String strokeOpacity = feature.getProperty(GEO_JSON_SIMPLE_STYLE_PROPERTY_STROKE_OPACITY);
        // TextUtils.isEmpty treats a missing property (null) and an empty string the same way, so
        // both fall back to the default color.
        String strokeColorStr = (TextUtils.isEmpty(stroke)) ? GEO_JSON_DEFAULT_STROKE_COLOR : stroke;
        String strokeOpacityStr = (TextUtils.isEmpty(strokeOpacity)) ? GEO_JSON_DEFAULT_STROKE_OPACITY : strokeOpacity;
        Timber.i("Feature: " + feature.toString());
        // The color string and the opacity string are combined by ColorUtils.color into one int
        // that both the line and polygon styles use.
        int strokeColor = ColorUtils.color(strokeColorStr, strokeOpacityStr);

        // Determine the fill color
        String fill = feature.getProperty(GEO_JSON_SIMPLE_STYLE_PROPERTY_FILL);
        String fillOpacity = feature.getProperty(GEO_JSON_SIMPLE_STYLE_PROPERTY_FILL_OPACITY);
        String fillColorStr = (TextUtils.isEmpty(fill)) ? GEO_JSON_DEFAULT_FILL_COLOR : fill;
        // Fill falls back to 0.6 opacity while stroke falls back to 1.0, so a polygon with no
        // style properties gets a solid outline over a partly see-through fill.
        String fillOpacityStr = (TextUtils.isEmpty(fillOpacity)) ? GEO_JSON_DEFAULT_FILL_OPACITY : fillOpacity;
        Timber.i("Feature: " + feature.toString());
        int fillColor = ColorUtils.color(fillColorStr, fillOpacityStr);

        // Determine the stroke width
        float strokeWidth = GEO_JSON_DEFAULT_STROKE_WIDTH;
        String strokeWidthPropertyValue = feature.getProperty(GEO_JSON_SIMPLE_STYLE_PROPERTY_STROKE_WIDTH);
        if (!TextUtils.isEmpty(strokeWidthPropertyValue)) {
            try {
                // Any parse failure, for example "2px", is logged and leaves strokeWidth at the
                // default of 2.0.
                strokeWidth = Float.parseFloat(strokeWidthPropertyValue);
            } catch (Throwable t) {
                Timber.w(t, "Unable to parse stroke width: " + strokeWidthPropertyValue);
            }
        }

        // Apply a marker style for points
        if (feature.hasGeometry()) {
            Timber.i("Feature Type: " + feature.getGeometry().getGeometryType());
        }
        GeoJsonPointStyle pointStyle = new GeoJsonPointStyle();
        String markerSize = feature.getProperty(GEO_JSON_SIMPLE_STYLE_PROPERTY_MARKER_SIZE);
        // The drawable follows the same small (18), default (24) and large (36) choice that
        // getInvisibleMarkerIdForFeature returns for point features.
        Drawable markerDrawable = ContextCompat.getDrawable(
                context, R.drawable.baseline_place_black_24);
        if (!TextUtils.isEmpty(markerSize)) {
            if (markerSize.equalsIgnoreCase(GEO_JSON_SIMPLE_STYLE_MARKER_SIZE_SMALL)) {
                markerDrawable = ContextCompat.getDrawable(
                        context, R.drawable.baseline_place_black_18);
            } else if (markerSize.equalsIgnoreCase(GEO_JSON_SIMPLE_STYLE_MARKER_SIZE_LARGE)) {
                markerDrawable = ContextCompat.getDrawable(
                        context, R.drawable.baseline_place_black_36);
            }
        }

        String markerColor = feature.getProperty(GEO_JSON_SIMPLE_STYLE_PROPERTY_MARKER_COLOR);
        // Marker color ignores any opacity property and always uses an opacity of 1.0, whether or
        // not marker-color is set.
        int markerColorInt = (!TextUtils.isEmpty(markerColor)) ?
                ColorUtils.color(markerColor, 1.0f) :
                ColorUtils.color(GEO_JSON_DEFAULT_MARKER_COLOR, 1.0f);
        // The tinted drawable bitmap is built first and kept only when the feature has no
        // marker-symbol.
        Bitmap mapMarker = MapUtils.createMapMarkerIcon(context, markerDrawable, markerColorInt);

        String markerSymbol = feature.getProperty(GEO_JSON_SIMPLE_STYLE_PROPERTY_MARKER_SYMBOL);
        // A non-empty marker-symbol replaces the drawable marker with a glyph bitmap in the same
        // color, sized by the glyph's own 24, 32 or 40dp scale.
        if (!TextUtils.isEmpty(markerSymbol)) {
            mapMarker = MapUtils.createFontAwesomeMapMarkerIcon(
                    context, markerSymbol, markerColorInt, markerSize);
        }

        pointStyle.setIcon(BitmapDescriptorFactory.fromBitmap(mapMarker));
        feature.setPointStyle(pointStyle);

        // Apply a line string style with the stroke color and width
        GeoJsonLineStringStyle lineStringStyle = new GeoJsonLineStringStyle();
        lineStringStyle.setColor(strokeColor);
        // Makes lines respond to clicks, so line features can be tapped like point markers.
        lineStringStyle.setClickable(true);
        lineStringStyle.setWidth(strokeWidth);
        feature.setLineStringStyle(lineStringStyle);

        // Add a polygon style
        GeoJsonPolygonStyle polygonStyle = new GeoJsonPolygonStyle();
        polygonStyle.setStrokeColor(strokeColor);
        polygonStyle.setFillColor(fillColor);
        polygonStyle.setStrokeWidth(strokeWidth);
        feature.setPolygonStyle(polygonStyle);
    }

    /**
     * Flattens every feature with a geometry into one coordinate list and returns the smallest
     * bounds containing them all, or null if the layer has no coordinates, so callers must check
     * for null before moving the camera.
     */
    public static LatLngBounds getLatLngBoundingBox(GeoJsonLayer layer) {
        List<LatLng> latLngList = new ArrayList<>();

        for (GeoJsonFeature feature : layer.getFeatures()) {
            if (feature.hasGeometry()) {
                Geometry geometry = feature.getGeometry();

                // Only one level of a collection is opened; a collection nested inside it reaches
                // getCoordinatesFromGeometry, matches none of its types and adds nothing.
                if (geometry.getGeometryType().equals(GEO_JSON_GEOMETRY_TYPE_COLLECTION)) {
                    GeoJsonGeometryCollection geometryCollection = (GeoJsonGeometryCollection) geometry;
                    for (Geometry currentGeometry : geometryCollection.getGeometries()) {
                        latLngList.addAll(getCoordinatesFromGeometry(currentGeometry));
                    }
                } else {
                    latLngList.addAll(getCoordinatesFromGeometry(geometry));
                }
            }
        }

        // Create the bounds from the list of latlngs
        if (latLngList.isEmpty()) {
            return null;
        }

        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        for (LatLng latLng : latLngList) {
            boundsBuilder.include(latLng);
        }

        return boundsBuilder.build();
    }

    /**
     * Returns the center of the bounds around selected coordinates instead of an average, so for a
     * point it is the point itself and for a polygon the middle of its bounding box.
     */
    public static LatLng getCenterOfFeature(Feature feature) {
        List<LatLng> latLngList = new ArrayList<>();

        if (feature.hasGeometry()) {
            Geometry geometry = feature.getGeometry();

            if (geometry.getGeometryType().equals(GEO_JSON_GEOMETRY_TYPE_COLLECTION)) {
                GeoJsonGeometryCollection geometryCollection = (GeoJsonGeometryCollection) geometry;
                for (Geometry currentGeometry : geometryCollection.getGeometries()) {
                    latLngList.addAll(getCoordinatesFromGeometry(currentGeometry));
                }
            } else if (geometry.getGeometryType().equals(GEO_JSON_GEOMETRY_TYPE_LINESTRING)) {
                GeoJsonLineString lineString = (GeoJsonLineString) geometry;
                List<LatLng> coordinates = lineString.getCoordinates();
                // Uses the two points around the middle index, so the center lands between them on
                // the line; with 5 points midPoint is 2 and points 1 and 2 are used, and with 4
                // points the same two middle points are used.
                int midPoint = (coordinates.size() / 2);
                latLngList.add(coordinates.get(midPoint - 1));
                latLngList.add(coordinates.get(midPoint));
            } else if (geometry.getGeometryType().equals(GEO_JSON_GEOMETRY_TYPE_MULTILINESTRING)) {
                GeoJsonMultiLineString multiLineString = (GeoJsonMultiLineString) geometry;
                List<GeoJsonLineString> lineStrings = multiLineString.getLineStrings();
                // Takes the line at index size/2, for example the second of three lines, and then
                // centers on that line's middle pair as above.
                GeoJsonLineString middleLineString = lineStrings.get(lineStrings.size() / 2);
                List<LatLng> coordinates = middleLineString.getCoordinates();
                int midPoint = (coordinates.size() / 2);
                latLngList.add(coordinates.get(midPoint - 1));
                latLngList.add(coordinates.get(midPoint));
            } else {
                latLngList.addAll(getCoordinatesFromGeometry(geometry));
            }
        }

        // Create the bounds from the list of latlngs
        if (latLngList.isEmpty()) {
            // Reached when the feature has no geometry or its type is one that
            // getCoordinatesFromGeometry does not handle.
            return null;
        }

        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        for (LatLng latLng : latLngList) {
            boundsBuilder.include(latLng);
        }

        LatLngBounds bounds = boundsBuilder.build();
        return bounds.getCenter();
    }

    /**
     * Returns every coordinate of a single geometry as a new list; any type not listed below,
     * including GeometryCollection, yields an empty list instead of an error.
     */
    public static List<LatLng> getCoordinatesFromGeometry(Geometry geometry) {
        final int POINT = 0,
                MULTI_POINT = 1,
                LINESTRING = 2,
                MULTI_LINESTRING = 3,
                POLYGON = 4,
                MULTI_POLYGON = 5;

        // Stays -1 when the type string matches no case, so the second switch skips every branch
        // and the empty list is returned.
        int type = -1;
        List<LatLng> latLngList = new ArrayList<>();

        switch (geometry.getGeometryType()) {
            case GEO_JSON_GEOMETRY_TYPE_POINT:
                type = POINT;
                break;
            case GEO_JSON_GEOMETRY_TYPE_MULTIPOINT:
                type = MULTI_POINT;
                break;
            case GEO_JSON_GEOMETRY_TYPE_LINESTRING:
                type = LINESTRING;
                break;
            case GEO_JSON_GEOMETRY_TYPE_MULTILINESTRING:
                type = MULTI_LINESTRING;
                break;
            case GEO_JSON_GEOMETRY_TYPE_POLYGON:
                type = POLYGON;
                break;
            case GEO_JSON_GEOMETRY_TYPE_MULTIPOLYGON:
                type = MULTI_POLYGON;
                break;
        }

        switch (type) {
            case POINT:
                latLngList.add(((GeoJsonPoint) geometry).getCoordinates());
                break;
            case MULTI_POINT:
                GeoJsonMultiPoint multiPoint = (GeoJsonMultiPoint) geometry;
                for (GeoJsonPoint point : multiPoint.getPoints()) {
                    latLngList.add(point.getCoordinates());
                }
                break;
            case LINESTRING:
                GeoJsonLineString lineString = (GeoJsonLineString) geometry;
                latLngList.addAll(lineString.getCoordinates());
                break;
            case MULTI_LINESTRING:
                GeoJsonMultiLineString multiLineString = (GeoJsonMultiLineString) geometry;
                for (GeoJsonLineString currentLineString : multiLineString.getLineStrings()) {
                    latLngList.addAll(currentLineString.getCoordinates());
                }
                break;
            case POLYGON:
                GeoJsonPolygon polygon = (GeoJsonPolygon) geometry;
                // Every ring is included, holes as well as the outer boundary, which does not
                // change a bounding box because holes lie inside the outer ring.
                for (List<LatLng> currentPolygon : polygon.getCoordinates()) {
                    latLngList.addAll(currentPolygon);
                }
                break;
            case MULTI_POLYGON:
                GeoJsonMultiPolygon multiPolygon = (GeoJsonMultiPolygon) geometry;
                for (GeoJsonPolygon currentPolygon : multiPolygon.getPolygons()) {
                    for (List<LatLng> currentCoordinateSet : currentPolygon.getCoordinates()) {
                        latLngList.addAll(currentCoordinateSet);
                    }
                }
                break;
        }

        return latLngList;
    }

    /**
     * Returns a drawable resource id, not a bitmap; the size words and resources match those used
     * for point markers in applyGeoJsonSimpleStyle.
     */
    public static int getInvisibleMarkerIdForFeature(Feature feature) {
        if (!feature.hasGeometry() || feature.getGeometry().getGeometryType() != MapUtils.GEO_JSON_GEOMETRY_TYPE_POINT) {
            // A feature without a geometry always gets the invisible marker resource.
            return R.drawable.invisible_marker;
        }

        // For a point, a missing, empty or unrecognized marker-size falls through to the default
        // 24 drawable.
        String markerSize = feature.getProperty(MapUtils.GEO_JSON_SIMPLE_STYLE_PROPERTY_MARKER_SIZE);
        if (!TextUtils.isEmpty(markerSize)) {
            if (markerSize.equalsIgnoreCase(MapUtils.GEO_JSON_SIMPLE_STYLE_MARKER_SIZE_SMALL)) {
                return R.drawable.baseline_place_black_18;
            } else if (markerSize.equalsIgnoreCase(MapUtils.GEO_JSON_SIMPLE_STYLE_MARKER_SIZE_LARGE)) {
                return R.drawable.baseline_place_black_36;
            }
        }

        return R.drawable.baseline_place_black_24;
    }
}
