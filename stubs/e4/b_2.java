// Stand-in for Play services Maps' Marker (shrunk name e4.b): its position, and removal.
package e4;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class b_2 {
    public final c4.b_2 map;
    public final MarkerOptions options;

    public b_2(c4.b_2 map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    /** getPosition */
    public LatLng a() {
        return options.position;
    }

    /** remove */
    public void b() {
        map.markers.remove(this);
    }
}
