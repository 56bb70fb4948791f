// Stand-in for Google Maps' PolylineOptions: the points of a new polyline.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    final List<LatLng> mPoints = new ArrayList<>();

    public PolylineOptions add(LatLng point) {
        mPoints.add(point);
        return this;
    }

    /**
     * Clickable is ignored here.
     */
    public PolylineOptions clickable(boolean clickable) {
        return this;
    }
}
