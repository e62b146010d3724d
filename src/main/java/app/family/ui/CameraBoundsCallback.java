package app.family.ui;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Moves the map camera to the given bounds and clears this callback
 */
public final class CameraBoundsCallback implements c4.b_2.c_2 {
    public final c4.b_2 map;
    public final LatLngBounds bounds;
    public final float zoomLevel;
    public final int padding;

    @Override
    public final void a() {
        LatLngBounds bounds = this.bounds;
        float zoomLevel = this.zoomLevel;
        int padding = this.padding;
        // zoomLevel is truncated toward zero, so 12.7 is passed as 12.
        c4.a_2 cu = k1.k_2.C(bounds, (int)zoomLevel);
        map.c(cu, padding, null);
        // This is called with null once the camera call is made, so the move happens only once.
        map.g(null);
    }
    public CameraBoundsCallback(c4.b_2 map, LatLngBounds bounds, float zoomLevel, int padding) {
        this.map = map;
        this.bounds = bounds;
        this.zoomLevel = zoomLevel;
        this.padding = padding;
    }
}
