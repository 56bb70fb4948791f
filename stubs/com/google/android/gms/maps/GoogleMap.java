// Stand-in for Google Maps' GoogleMap: keeps a camera (target and zoom) over the map view and makes
// the markers and polylines the app adds; it draws no tiles, lines or markers.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public class GoogleMap {

    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    final View mView;
    LatLng mTarget = new LatLng(0, 0);
    float mZoom = 2;
    private final UiSettings mUiSettings = new UiSettings();

    GoogleMap(View view) {
        mView = view;
    }

    /**
     * There is no main-thread check, which Google Maps enforces.
     */
    public void moveCamera(CameraUpdate update) {
        update.applyTo(this);
    }

    public Projection getProjection() {
        return new Projection(mTarget, mZoom, mView.getWidth(), mView.getHeight());
    }

    /**
     * Unlike Google Maps, a missing position is not rejected.
     */
    public Marker addMarker(MarkerOptions options) {
        return new Marker(options);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options);
    }

    public void setMapType(int type) {
        // No tiles are drawn here, so every map type looks the same.
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        // Nothing is drawn, so no polyline can be tapped.
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * Draws the map view into a bitmap of its size and hands it to the callback on the main thread.
     */
    public void snapshot(final SnapshotReadyCallback callback) {
        final Bitmap bitmap = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888);
        mView.draw(new Canvas(bitmap));
        mView.post(new Runnable() {
            public void run() {
                callback.onSnapshotReady(bitmap);
            }
        });
    }
}
