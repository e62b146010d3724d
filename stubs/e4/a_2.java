// Stand-in for Play services Maps' Circle (shrunk name e4.a): its options, and removal through its
// delegate (field a).
package e4;

import com.google.android.gms.maps.model.CircleOptions;

public class a_2 {
    public final CircleOptions options;
    public final Delegate a;

    public a_2(final c4.b_2 map, CircleOptions options) {
        this.options = options;
        this.a = new Delegate(map, this);
    }

    public static class Delegate {
        private final c4.b_2 map;
        private final a_2 circle;

        Delegate(c4.b_2 map, a_2 circle) {
            this.map = map;
            this.circle = circle;
        }

        /** remove */
        public void h() throws android.os.RemoteException {
            map.circles.remove(circle);
        }
    }
}
