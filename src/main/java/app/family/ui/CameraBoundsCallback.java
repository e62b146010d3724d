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
    public final float padding;
    public final int durationMs;

    @Override
    public final void onMapLoaded() {
        // padding is truncated toward zero, so 12.7 is passed as 12.
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, (int) padding);
        map.animateCamera(update, durationMs, null);
        // This is called with null once the camera call is made, so the move happens only once.
        map.setOnMapLoadedCallback(null);
    }
    public CameraBoundsCallback(GoogleMap map, LatLngBounds bounds, float padding, int durationMs) {
        this.map = map;
        this.bounds = bounds;
        this.padding = padding;
        this.durationMs = durationMs;
    }
}
