// Stand-in for Google Maps' CameraUpdate: a new target and zoom, or bounds to fit into the map view
// (or into the given width and height) less a padding.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private static final float MAX_ZOOM = 21;

    private final LatLng mTarget;
    private final float mZoom;
    private final LatLngBounds mBounds;
    private final int mWidth;
    private final int mHeight;
    private final int mPadding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mWidth = width;
        mHeight = height;
        mPadding = padding;
    }

    void applyTo(GoogleMap map) {
        if (mBounds == null) {
            map.mTarget = mTarget;
            map.mZoom = mZoom;
            return;
        }
        int width = mWidth > 0 ? mWidth : map.mView.getWidth();
        int height = mHeight > 0 ? mHeight : map.mView.getHeight();
        double latSpan = mBounds.northeast.latitude - mBounds.southwest.latitude;
        double lonSpan = mBounds.northeast.longitude - mBounds.southwest.longitude;
        // Here latitude gets the same degrees per pixel as longitude. Google Maps projects with
        // Web Mercator, where a degree of latitude grows taller away from the equator.
        double degreesPerPixel = Math.max(latSpan / (height - 2 * mPadding), lonSpan / (width - 2 * mPadding));

        map.mTarget = new LatLng(mBounds.southwest.latitude + latSpan / 2, mBounds.southwest.longitude + lonSpan / 2);
        map.mZoom = MAX_ZOOM;
        if (degreesPerPixel > Projection.degreesPerPixel(MAX_ZOOM)) {
            map.mZoom = (float) (Math.log(360 / (256 * degreesPerPixel)) / Math.log(2));
        }
    }
}
