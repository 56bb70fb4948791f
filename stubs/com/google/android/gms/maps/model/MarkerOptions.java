// Stand-in for Google Maps' MarkerOptions: only the position matters, as the stand-in draws nothing.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng mPosition;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    /**
     * Ignored, as are icon and anchor.
     */
    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
