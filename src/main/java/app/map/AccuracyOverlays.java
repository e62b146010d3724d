/*
 * Builds the circle options for a location's accuracy radius in the app's primary color.
 */
package app.map;

import android.content.Context;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.sollator.family.R;

/**
 * The translucent circle that shows how accurate a location is.
 */
public class AccuracyOverlays {

    public static CircleOptions create(Context context, int radius, LatLng center) {
        int color = context.getColor(R.color.colorPrimary);
        // The fill keeps the color's RGB but replaces its alpha with 0x33, about 20% opacity, and
        // the stroke uses the resource color unchanged.
        return new CircleOptions().center(center).radius(radius)
                .fillColor((color & 0x00FFFFFF) | 0x33000000).strokeColor(color);
    }
}
