// Stand-in for Google Maps' Polyline: keeps its points; its style is not drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private List<LatLng> mPoints;

    public Polyline(PolylineOptions options) {
        mPoints = new ArrayList<>(options.mPoints);
    }

    /** Returns a copy: a change shows only once it is written back with setPoints. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(mPoints);
    }

    public void setPoints(List<LatLng> points) {
        mPoints = new ArrayList<>(points);
    }

    /**
     * These setters ignore their argument, unlike Google Maps.
     */
    public void setTag(Object tag) {
    }

    public void setColor(int color) {
    }

    public void setWidth(float width) {
    }

    public void setStartCap(RoundCap cap) {
    }

    public void setZIndex(float zIndex) {
    }

    public void setClickable(boolean clickable) {
    }
}
