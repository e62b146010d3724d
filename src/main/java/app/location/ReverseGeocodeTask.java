/*
 * Turns a map point into a one-line street address off the main thread with the platform Geocoder.
 * The caller's tag is handed back unchanged in both the success and the error callback, so one
 * listener can tell concurrent lookups apart. Any failure, including a lookup with no match,
 * becomes null in doInBackground and then the error callback.
 */
package app.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

/**
 * Looks up the street address of a point and tells the listener, with the caller's tag.
 */
public class ReverseGeocodeTask implements BackgroundTask.Callback<String> {

    public interface AddressListener {
        void onAddressResolved(String address, String tag);

        void onAddressError(String tag);
    }

    public final AddressListener listener;
    public final Context context;
    public final String tag;
    public final LatLng point;

    public ReverseGeocodeTask(AddressListener listener, Context context, String tag, LatLng point) {
        this.listener = listener;
        // Only the application context is stored, and the Geocoder is built from it.
        this.context = context.getApplicationContext();
        this.tag = tag;
        this.point = point;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public String doInBackground() {
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(point.latitude, point.longitude, 1);
            // At most one result is requested; an address with no lines has a max index of -1, so
            // that case also falls through to null.
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(String address) {
        if (address != null) {
            listener.onAddressResolved(address, tag);
        } else {
            listener.onAddressError(tag);
        }
    }
}
