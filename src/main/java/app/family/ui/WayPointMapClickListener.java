/*
 * Click listener created by WayPointMapReadyCallback for the place editor's map; it stores that
 * CreateWayPointFragment in a final field set at construction.
 */
package app.family.ui;

import com.google.android.gms.maps.GoogleMap;
import com.sollator.fragment.CreateWayPointFragment;

/**
 * Declares no methods of its own and only carries the parent reference.
 */
public class WayPointMapClickListener implements GoogleMap.OnMapClickListener {

    public final CreateWayPointFragment parent;

    public WayPointMapClickListener(CreateWayPointFragment parent) {
        this.parent = parent;
    }
}
