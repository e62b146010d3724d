// Stand-in for Play services Maps' MarkerOptions: where a marker goes and its icon (field n).
package com.google.android.gms.maps.model;

public class MarkerOptions {
    public LatLng position;
    public String title;
    /** icon */
    public c4.a_2 n;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
