// Stand-in for Play services Maps' Circle: its options, and removal from its map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class Circle {
    private final GoogleMap map;
    public final CircleOptions options;

    public Circle(GoogleMap map, CircleOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.circles.remove(this);
    }
}
