// Stand-in for Play services Maps' BitmapDescriptor and CameraUpdate (shrunk name c4.a): a marker
// icon bitmap, or a camera move to bounds with padding.
package c4;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLngBounds;

public class a_2 {
    public Bitmap bitmap;
    public LatLngBounds bounds;
    public int padding;
}
