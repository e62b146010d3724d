package app.family.ui;

import android.content.DialogInterface;

import app.list.Waypoint;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Applies the location picked from a dialog list. The list order must match the order of the
 * dialog items.
 */
public class LocationChoiceClick implements DialogInterface.OnClickListener {
    public final ParentScreen parent;
    public final List locations;

    public LocationChoiceClick(ParentScreen parent, List locations) {
        this.parent = parent;
        this.locations = locations;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int index) {
        // Elements of the raw list must be Waypoint, or the cast throws.
        LatLng location = ((Waypoint) locations.get(index)).location;
        parent.moveMapTo(location.k, location.l);
        parent.setAddressText(((Waypoint) locations.get(index)).address);
        // Set only after the map and address text have been updated.
        parent.locationChosen = true;
    }
}
