// Stand-in for Play services Maps' GoogleMap (shrunk name c4.b): no map is drawn; it keeps the
// markers, circles, camera and padding it is given, and tells the loaded callback.
package c4;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    /** The map's delegate, which takes the padding. */
    public final Delegate a = new Delegate();
    public final List<e4.b_2> markers = new ArrayList<>();
    public final List<e4.a_2> circles = new ArrayList<>();
    public LatLngBounds camera;
    public final UiSettings uiSettings = new UiSettings();

    /** addMarker */
    public e4.b_2 b(MarkerOptions options) {
        e4.b_2 marker = new e4.b_2(this, options);
        markers.add(marker);
        return marker;
    }

    /** addCircle */
    public e4.a_2 a(CircleOptions options) {
        e4.a_2 circle = new e4.a_2(this, options);
        circles.add(circle);
        return circle;
    }

    /** animateCamera */
    public void c(a_2 update, int durationMs, Object callback) {
        camera = update.bounds;
    }

    /** setOnMapLoadedCallback: the map counts as loaded at once. */
    public void g(final c_2 callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.a();
                }
            });
        }
    }

    /** getUiSettings */
    public UiSettings e() {
        return uiSettings;
    }

    public static class UiSettings {
        public boolean mapToolbarEnabled = true;

        /** setMapToolbarEnabled */
        public void M(boolean enabled) {
            mapToolbarEnabled = enabled;
        }
    }

    /** OnMapClickListener */
    public interface b_3 {
    }

    public static class Delegate {
        public int[] padding = new int[4];
        public m_2 clickListener;

        /** setOnMapClickListener */
        public void b0(m_2 listener) throws android.os.RemoteException {
            clickListener = listener;
        }

        /** setPadding */
        public void P0(int left, int top, int right, int bottom) throws android.os.RemoteException {
            padding = new int[]{left, top, right, bottom};
        }
    }

    /** OnMapLoadedCallback */
    public interface c_2 {
        void a();
    }
}
