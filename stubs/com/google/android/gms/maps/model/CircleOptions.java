// Stand-in for Play services Maps' CircleOptions: a circle's centre, radius and colours.
package com.google.android.gms.maps.model;

public class CircleOptions {
    public LatLng center;
    public double radius;
    public int fillColor;
    /**
     * Defaults to 0 here; Play services defaults stroke colour to opaque black.
     */
    public int strokeColor;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }
}
