// Stand-in for android-maps-utils' GeoJsonLayer: parses GeoJSON with org.json, keeps its features and puts them on the map as markers, polylines and polygons.
package com.google.maps.android.data.geojson;

import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.maps.android.data.Geometry;
import com.google.maps.android.data.Layer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The real layer also offers default point, line and polygon styles and the file's bounding box,
 * which this stub does not keep.
 */
public class GeoJsonLayer extends Layer {
    private static final String TAG = "GeoJsonLayer";

    private final GoogleMap mMap;
    /** Each feature with the map objects drawing it (empty while the layer is off the map). */
    private final Map<GeoJsonFeature, List<Object>> mFeatures = new LinkedHashMap<>();
    private boolean mOnMap;

    public GeoJsonLayer(GoogleMap map, JSONObject geoJsonFile) {
        mMap = map;
        for (GeoJsonFeature feature : parse(geoJsonFile)) {
            mFeatures.put(feature, new ArrayList<Object>());
        }
    }

    public Iterable<GeoJsonFeature> getFeatures() {
        return new ArrayList<>(mFeatures.keySet());
    }

    public void addFeature(GeoJsonFeature feature) {
        if (!mFeatures.containsKey(feature)) {
            mFeatures.put(feature, new ArrayList<Object>());
            if (mOnMap) {
                draw(feature);
            }
        }
    }

    public void removeFeature(GeoJsonFeature feature) {
        List<Object> mapObjects = mFeatures.remove(feature);
        if (mapObjects != null) {
            removeFromMap(mapObjects);
        }
    }

    @Override
    public void addLayerToMap() {
        if (!mOnMap) {
            mOnMap = true;
            for (GeoJsonFeature feature : mFeatures.keySet()) {
                draw(feature);
            }
        }
    }

    @Override
    public void removeLayerFromMap() {
        for (List<Object> mapObjects : mFeatures.values()) {
            removeFromMap(mapObjects);
        }
        mOnMap = false;
    }

    @Override
    public void setOnFeatureClickListener(final OnFeatureClickListener listener) {
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                GeoJsonFeature feature = featureOf(marker);
                if (feature != null) {
                    listener.onFeatureClick(feature);
                }
                // The map's default (info window) still follows.
                return false;
            }
        });
        mMap.setOnPolylineClickListener(new GoogleMap.OnPolylineClickListener() {
            @Override
            public void onPolylineClick(Polyline polyline) {
                GeoJsonFeature feature = featureOf(polyline);
                if (feature != null) {
                    listener.onFeatureClick(feature);
                }
            }
        });
        mMap.setOnPolygonClickListener(new GoogleMap.OnPolygonClickListener() {
            @Override
            public void onPolygonClick(Polygon polygon) {
                GeoJsonFeature feature = featureOf(polygon);
                if (feature != null) {
                    listener.onFeatureClick(feature);
                }
            }
        });
    }

    @Override
    public String toString() {
        return "GeoJsonLayer{features=" + mFeatures.size() + ", onMap=" + mOnMap + "}";
    }

    // ---- rendering ----

    private GeoJsonFeature featureOf(Object mapObject) {
        for (Map.Entry<GeoJsonFeature, List<Object>> entry : mFeatures.entrySet()) {
            if (entry.getValue().contains(mapObject)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private void draw(GeoJsonFeature feature) {
        if (feature.hasGeometry()) {
            draw(feature, feature.getGeometry(), mFeatures.get(feature));
        }
    }

    private void draw(GeoJsonFeature feature, Geometry geometry, List<Object> mapObjects) {
        if (geometry instanceof GeoJsonPoint) {
            mapObjects.add(mMap.addMarker(feature.getPointStyle().toMarkerOptions(((GeoJsonPoint) geometry).getCoordinates())));
        } else if (geometry instanceof GeoJsonLineString) {
            mapObjects.add(mMap.addPolyline(feature.getLineStringStyle().toPolylineOptions(((GeoJsonLineString) geometry).getCoordinates())));
        } else if (geometry instanceof GeoJsonPolygon) {
            mapObjects.add(mMap.addPolygon(feature.getPolygonStyle().toPolygonOptions(((GeoJsonPolygon) geometry).getCoordinates())));
        } else if (geometry instanceof GeoJsonMultiPoint) {
            for (GeoJsonPoint point : ((GeoJsonMultiPoint) geometry).getPoints()) {
                draw(feature, point, mapObjects);
            }
        } else if (geometry instanceof GeoJsonMultiLineString) {
            for (GeoJsonLineString lineString : ((GeoJsonMultiLineString) geometry).getLineStrings()) {
                draw(feature, lineString, mapObjects);
            }
        } else if (geometry instanceof GeoJsonMultiPolygon) {
            for (GeoJsonPolygon polygon : ((GeoJsonMultiPolygon) geometry).getPolygons()) {
                draw(feature, polygon, mapObjects);
            }
        } else if (geometry instanceof GeoJsonGeometryCollection) {
            for (Geometry member : ((GeoJsonGeometryCollection) geometry).getGeometries()) {
                draw(feature, member, mapObjects);
            }
        }
    }

    private static void removeFromMap(List<Object> mapObjects) {
        for (Object mapObject : mapObjects) {
            if (mapObject instanceof Marker) {
                ((Marker) mapObject).remove();
            } else if (mapObject instanceof Polyline) {
                ((Polyline) mapObject).remove();
            } else if (mapObject instanceof Polygon) {
                ((Polygon) mapObject).remove();
            }
        }
        mapObjects.clear();
    }

    // ---- parsing (RFC 7946): a FeatureCollection, a Feature or a bare geometry ----

    private static List<GeoJsonFeature> parse(JSONObject json) {
        List<GeoJsonFeature> features = new ArrayList<>();
        String type = json.optString("type");
        try {
            if (type.equals("FeatureCollection")) {
                JSONArray array = json.getJSONArray("features");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject featureJson = array.optJSONObject(i);
                    if (featureJson != null && "Feature".equals(featureJson.optString("type"))) {
                        features.add(parseFeature(featureJson));
                    } else {
                        Log.w(TAG, "Index of feature in feature collection is not a feature: " + i);
                    }
                }
            } else if (type.equals("Feature")) {
                features.add(parseFeature(json));
            } else if (!type.isEmpty()) {
                features.add(new GeoJsonFeature(parseGeometry(json), null, new HashMap<String, String>()));
            } else {
                Log.w(TAG, "GeoJSON file could not be parsed.");
            }
        } catch (JSONException e) {
            Log.w(TAG, "GeoJSON file could not be parsed.", e);
        }
        return features;
    }

    private static GeoJsonFeature parseFeature(JSONObject json) throws JSONException {
        Map<String, String> properties = new HashMap<>();
        JSONObject propertiesJson = json.optJSONObject("properties");
        if (propertiesJson != null) {
            Iterator<String> keys = propertiesJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                properties.put(key, propertiesJson.isNull(key) ? null : propertiesJson.getString(key));
            }
        }
        JSONObject geometryJson = json.optJSONObject("geometry");
        Geometry geometry = geometryJson != null ? parseGeometry(geometryJson) : null;
        String id = json.has("id") ? json.getString("id") : null;
        return new GeoJsonFeature(geometry, id, properties);
    }

    private static Geometry parseGeometry(JSONObject json) throws JSONException {
        String type = json.getString("type");
        if (type.equals("GeometryCollection")) {
            JSONArray array = json.getJSONArray("geometries");
            List<Geometry> geometries = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                geometries.add(parseGeometry(array.getJSONObject(i)));
            }
            return new GeoJsonGeometryCollection(geometries);
        }
        JSONArray coordinates = json.getJSONArray("coordinates");
        switch (type) {
            case "Point":
                return new GeoJsonPoint(latLng(coordinates));
            case "MultiPoint": {
                List<GeoJsonPoint> points = new ArrayList<>();
                for (LatLng latLng : latLngs(coordinates)) {
                    points.add(new GeoJsonPoint(latLng));
                }
                return new GeoJsonMultiPoint(points);
            }
            case "LineString":
                return new GeoJsonLineString(latLngs(coordinates));
            case "MultiLineString": {
                List<GeoJsonLineString> lineStrings = new ArrayList<>();
                for (int i = 0; i < coordinates.length(); i++) {
                    lineStrings.add(new GeoJsonLineString(latLngs(coordinates.getJSONArray(i))));
                }
                return new GeoJsonMultiLineString(lineStrings);
            }
            case "Polygon":
                return new GeoJsonPolygon(rings(coordinates));
            case "MultiPolygon": {
                List<GeoJsonPolygon> polygons = new ArrayList<>();
                for (int i = 0; i < coordinates.length(); i++) {
                    polygons.add(new GeoJsonPolygon(rings(coordinates.getJSONArray(i))));
                }
                return new GeoJsonMultiPolygon(polygons);
            }
            default:
                throw new JSONException("Unknown geometry type: " + type);
        }
    }

    /** GeoJSON positions are [longitude, latitude(, altitude)]. */
    private static LatLng latLng(JSONArray position) throws JSONException {
        return new LatLng(position.getDouble(1), position.getDouble(0));
    }

    private static List<LatLng> latLngs(JSONArray positions) throws JSONException {
        List<LatLng> latLngs = new ArrayList<>();
        for (int i = 0; i < positions.length(); i++) {
            latLngs.add(latLng(positions.getJSONArray(i)));
        }
        return latLngs;
    }

    private static List<List<LatLng>> rings(JSONArray rings) throws JSONException {
        List<List<LatLng>> result = new ArrayList<>();
        for (int i = 0; i < rings.length(); i++) {
            result.add(latLngs(rings.getJSONArray(i)));
        }
        return result;
    }
}
