/*
 * A map point with its address text, LatLng location, optional name and order; the address-only
 * constructor leaves name null and order -1.
 */
package app.list;

import com.google.android.gms.maps.model.LatLng;

public class Waypoint {

    /**
     * WaypointListAdapter shows this as the row name, so a null name appears as empty text.
     */
    public String name = null;

    public String address;

    public LatLng location;

    public long order = -1;

    public Waypoint(String address, LatLng location) {

        super();

        this.address            = address;
        this.location           = location;
    }

    public Waypoint(String name, String address, LatLng location, long order) {

        super();

        this.name               = name;
        this.address            = address;
        this.order              = order;
        this.location           = location;
    }

}
