// Stand-in for Google Maps' Projection: a flat projection of the camera onto the map view, where one
// pixel spans 360 / (256 * 2^zoom) degrees of latitude and of longitude.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public class Projection {

    private final LatLng mTarget;
    private final double mDegreesPerPixel;
    private final int mWidth;
    private final int mHeight;

    Projection(LatLng target, float zoom, int width, int height) {
        mTarget = target;
        mDegreesPerPixel = degreesPerPixel(zoom);
        mWidth = width;
        mHeight = height;
    }

    static double degreesPerPixel(double zoom) {
        return 360 / (256 * Math.pow(2, zoom));
    }

    /**
     * Latitude is linear here, unlike Google Maps' Mercator projection.
     */
    public LatLng fromScreenLocation(Point point) {
        return new LatLng(mTarget.latitude - (point.y - mHeight / 2.0) * mDegreesPerPixel,
                mTarget.longitude + (point.x - mWidth / 2.0) * mDegreesPerPixel);
    }
}
