// Stand-in for android-maps-utils' Layer.
package com.google.maps.android.data;

public abstract class Layer {
    public interface OnFeatureClickListener {
        void onFeatureClick(Feature feature);
    }

    public abstract void addLayerToMap();

    public abstract void removeLayerFromMap();

    public abstract void setOnFeatureClickListener(OnFeatureClickListener listener);
}
