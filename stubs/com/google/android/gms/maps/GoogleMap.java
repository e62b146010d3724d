// Stand-in for Play services Maps' GoogleMap: no map is drawn; it keeps the markers, circles,
// camera, padding and click listener it is given, and tells the loaded callback.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public final List<Marker> markers = new ArrayList<>();
    public final List<Circle> circles = new ArrayList<>();
    public LatLngBounds camera;
    public int[] padding = new int[4];
    public OnMapClickListener clickListener;
    private final UiSettings uiSettings = new UiSettings();

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        circles.add(circle);
        return circle;
    }

    /**
     * Keeps only the bounds; padding and duration are ignored and the callback is never called,
     * unlike Play services, which animates and reports finish or cancel.
     */
    public void animateCamera(CameraUpdate update, int durationMs, Object callback) {
        camera = update.bounds;
    }

    /** The map counts as loaded at once. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding = new int[]{left, top, right, bottom};
    }

    public static class UiSettings {
        public boolean mapToolbarEnabled = true;

        public void setMapToolbarEnabled(boolean enabled) {
            mapToolbarEnabled = enabled;
        }
    }

    /**
     * Declares no method here; Play services' listener has onMapClick(LatLng).
     */
    public interface OnMapClickListener {
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }
}
