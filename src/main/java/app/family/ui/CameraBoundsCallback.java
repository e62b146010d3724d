package app.family.ui;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Moves the map camera to the given bounds and clears this callback
 */
public final class CameraBoundsCallback implements GoogleMap.OnMapLoadedCallback {
    public final GoogleMap map;
    public final LatLngBounds bounds;
    public final float zoomLevel;
    public final int padding;

    @Override
    public final void onMapLoaded() {
        LatLngBounds bounds = this.bounds;
        float zoomLevel = this.zoomLevel;
        int padding = this.padding;
        // zoomLevel is truncated toward zero, so 12.7 is passed as 12.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, (int)zoomLevel);
        map.animateCamera(cu, padding, null);
        // This is called with null once the camera call is made, so the move happens only once.
        map.setOnMapLoadedCallback(null);
    }
    public CameraBoundsCallback(GoogleMap map, LatLngBounds bounds, float zoomLevel, int padding) {
        this.map = map;
        this.bounds = bounds;
        this.zoomLevel = zoomLevel;
        this.padding = padding;
    }
}
