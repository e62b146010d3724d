// Stand-in for Play services Maps' factories (shrunk name k1.k): BitmapDescriptorFactory,
// CameraUpdateFactory and the map fragment's newInstance.
package k1;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLngBounds;

public class k_2 {
    /** BitmapDescriptorFactory.fromBitmap */
    public static c4.a_2 n(Bitmap bitmap) {
        c4.a_2 descriptor = new c4.a_2();
        descriptor.bitmap = bitmap;
        return descriptor;
    }

    /** CameraUpdateFactory.newLatLngBounds */
    public static c4.a_2 C(LatLngBounds bounds, int padding) {
        c4.a_2 update = new c4.a_2();
        update.bounds = bounds;
        update.padding = padding;
        return update;
    }

    /** SupportMapFragment.newInstance */
    public static c4.f_2 p() {
        return new c4.f_2();
    }
}
