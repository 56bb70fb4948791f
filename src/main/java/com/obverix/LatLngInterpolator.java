package com.obverix;

import com.google.android.gms.maps.model.LatLng;

/**
 * Gives the position a fraction of the way from a to b, for the marker animation.
 */
public interface LatLngInterpolator {

    LatLng interpolate(float fraction, LatLng a, LatLng b);

    /**
     * Linear in latitude and longitude; the longitude takes the short way across ±180°.
     */
    class LinearFixed implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lngDelta = b.longitude - a.longitude;

            // From 179 to -179 the delta -358 becomes +2, so the marker crosses 180° instead of
            // circling the globe.
            if (Math.abs(lngDelta) > 180) {
                lngDelta -= Math.signum(lngDelta) * 360;
            }
            double lng = lngDelta * fraction + a.longitude;
            // LatLng wraps a longitude past 180°, such as 181, back into range.
            return new LatLng(lat, lng);
        }
    }
}
