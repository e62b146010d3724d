package app.family.ui;

import com.sollator.fragment.CreateWayPointFragment;

import android.view.View;

import app.location.AppUtils;
import app.data.WaypointRecord;
import app.database.LocalDatabase;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * Receives the ready client and sets up the map and payment callback.
 */
public class BillingReadyListener implements OnMapReadyCallback {

    public final CreateWayPointFragment parent;

    public BillingReadyListener(CreateWayPointFragment parent) {
        this.parent = parent;
    }

    @Override
    public void onMapReady(GoogleMap client) {

        // The client and ready flag are stored before any map work, including the branch where no
        // map is shown.
        parent.billingClient = client;
        parent.billingReady = true;

        if (AppUtils.isMapAvailable(parent.getContext())) {

            parent.billingClient.getUiSettings().setMapToolbarEnabled(false);

            // A pendingDeviceId of 0 means no device is pending. If the lookup returns null for a
            // non-zero id, the map is not moved at all.
            if (parent.pendingDeviceId != 0) {
                WaypointRecord device = LocalDatabase.getWaypoint(parent.context,
                        parent.pendingDeviceId);
                if (device != null) {
                    parent.moveMapTo(device.latitude, device.longitude);
                }
            }

            GoogleMap.OnMapClickListener callback = new PaymentCallbackHolder(parent);
            parent.billingClient.setOnMapClickListener(callback);

            if (parent.pendingDeviceId == 0) {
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
