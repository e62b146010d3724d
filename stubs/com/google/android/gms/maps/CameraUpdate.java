// Stand-in for Play services Maps' CameraUpdate: a camera move to bounds with padding.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Unlike Play services' opaque CameraUpdate, fields are public.
 */
public class CameraUpdate {
    public final LatLngBounds bounds;
    public final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }
}
