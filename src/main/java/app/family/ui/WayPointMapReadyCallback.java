/*
 * Finishes the place editor's map setup once the GoogleMap is ready, writing straight into
 * CreateWayPointFragment's public fields. When AppUtils reports a map is available it disables the
 * map toolbar, centres an existing place from LocalDatabase or a new place on the default
 * location, and installs WayPointMapClickListener; otherwise it hides the map layout.
 */
package app.family.ui;

import com.sollator.fragment.CreateWayPointFragment;

import android.view.View;

import app.location.AppUtils;
import app.data.WaypointRecord;
import app.database.LocalDatabase;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * Receives the place editor's ready map and sets up its camera and click listener.
 */
public class WayPointMapReadyCallback implements OnMapReadyCallback {

    public final CreateWayPointFragment parent;

    public WayPointMapReadyCallback(CreateWayPointFragment parent) {
        this.parent = parent;
    }

    @Override
    public void onMapReady(GoogleMap map) {

        // The map and ready flag are stored before any map work, including the branch where no
        // map is shown.
        parent.googleMap = map;
        parent.mapReady = true;

        if (AppUtils.isMapAvailable(parent.getContext())) {

            // Only the map toolbar is changed here; no other UI setting is touched.
            parent.googleMap.getUiSettings().setMapToolbarEnabled(false);

            // A waypointId of 0 means a new place. If the lookup returns null for a non-zero id,
            // the map is not moved at all.
            if (parent.waypointId != 0) {
                WaypointRecord place = LocalDatabase.getWaypoint(parent.context,
                        parent.waypointId);
                if (place != null) {
                    parent.moveMapTo(place.latitude, place.longitude);
                }
            }

            // The click listener is installed for both new and existing places, after an existing
            // place's move and before a new place's default move.
            parent.googleMap.setOnMapClickListener(new WayPointMapClickListener(parent));

            if (parent.waypointId == 0) {
                parent.moveToDefaultLocation();
            }

        } else {
            // Without a map, only the layout is hidden, and only if it exists.
            if (parent.mapLayout != null) {
                parent.mapLayout.setVisibility(View.GONE);
            }
        }

    }
}
