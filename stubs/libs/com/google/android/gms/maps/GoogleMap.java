// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap: the model behind the plain map
// view of SupportMapFragment. It keeps a camera (target and zoom); a tap on the view at (x, y)
// becomes a LatLng offset from the camera target by the tap's distance from the view's centre,
// at the Web-Mercator scale of the zoom (360 / (256 * 2^zoom) degrees per dp), and goes to the
// OnMapClickListener.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(2).build();
    private OnMapClickListener clickListener;
    private boolean myLocationEnabled;

    GoogleMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        view.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    /** Like the real map, needs a location permission (SecurityException otherwise). */
    public void setMyLocationEnabled(boolean enabled) {
        Context context = view.getContext();
        if (enabled
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    /** The point under view position (x, y) in pixels. */
    LatLng pointAt(float x, float y) {
        float density = view.getResources().getDisplayMetrics().density;
        double degreesPerDp = 360.0 / (256.0 * Math.pow(2, camera.zoom));
        double dx = (x - view.getWidth() / 2f) / density;
        double dy = (y - view.getHeight() / 2f) / density;
        return new LatLng(camera.target.latitude - dy * degreesPerDp, camera.target.longitude + dx * degreesPerDp);
    }

    void tap(float x, float y) {
        if (clickListener != null) clickListener.onMapClick(pointAt(x, y));
    }
}
