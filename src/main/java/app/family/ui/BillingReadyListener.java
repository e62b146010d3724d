package app.family.ui;

import com.sollator.fragment.CreateWayPointFragment;

import android.os.RemoteException;
import android.view.View;

import app.location.AppUtils;
import app.data.AppRecord;
import app.database.LocalDatabase;
import x3.a8_2;

/**
 * Receives the ready client and sets up the map and payment callback.
 */
public class BillingReadyListener implements c4.d_2 {

    public final CreateWayPointFragment parent;

    public BillingReadyListener(CreateWayPointFragment parent) {
        this.parent = parent;
    }

    @Override
    public void a(c4.b_2 client) {

        // The client and ready flag are stored before any map work, including the branch where no
        // map is shown.
        parent.billingClient = client;
        parent.billingReady = true;

        if (AppUtils.isMapAvailable(parent.F())) {

            parent.billingClient.e().M(false);

            // A pendingDeviceId of 0 means no device is pending. If the lookup returns null for a
            // non-zero id, the map is not moved at all.
            if (parent.pendingDeviceId != 0) {
                AppRecord device = LocalDatabase.getWaypoint(parent.context,
                        parent.pendingDeviceId);
                if (device != null) {
                    parent.moveMapTo(device.latitude, device.longitude);
                }
            }

            c4.b_2.b_3 callback = new PaymentCallbackHolder(parent);
            try {
                parent.billingClient.a.b0(new c4.m_2(callback));
            } catch (RemoteException e) {
                // The RemoteException is rethrown wrapped in a8_2.
                throw new a8_2(e);
            }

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
