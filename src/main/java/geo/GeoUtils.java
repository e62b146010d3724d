/*
 * computeDestination applies the spherical great-circle destination formula. computeBounds calls
 * it twice per corner to box a circle. No state is kept.
 */
package geo;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Distances on the earth's sphere.
 */
public class GeoUtils {
    /**
     * Mean earth radius in metres, so distances passed in are metres too.
     */
    private static final double EARTH_RADIUS = 6371009;

    /** The point a distance in metres away from a point, towards a bearing in degrees. */
    public static LatLng computeDestination(LatLng from, double distance, double bearing) {
        // Angular distance in radians: 1000 m gives 1000 / 6371009, about 0.000157.
        double angle = distance / EARTH_RADIUS;
        double heading = Math.toRadians(bearing);
        double lat = Math.toRadians(from.latitude);
        double lng = Math.toRadians(from.longitude);
        double toLat = Math.asin(Math.sin(lat) * Math.cos(angle) + Math.cos(lat) * Math.sin(angle) * Math.cos(heading));
        // The longitude is not wrapped here, so it can pass ±180 before the LatLng is built.
        double toLng = lng + Math.atan2(Math.sin(heading) * Math.sin(angle) * Math.cos(lat), Math.cos(angle) - Math.sin(lat) * Math.sin(toLat));
        return new LatLng(Math.toDegrees(toLat), Math.toDegrees(toLng));
    }

    /** The box around a point that holds a circle of the given radius in metres. */
    public static LatLngBounds computeBounds(LatLng center, double radius) {
        // Southwest is reached by going radius south then radius west, northeast by going north
        // then east. For radius 1000, each corner lies about 1 km off the centre on both axes.
        return new LatLngBounds(computeDestination(computeDestination(center, radius, 180), radius, 270),
                computeDestination(computeDestination(center, radius, 0), radius, 90));
    }
}
