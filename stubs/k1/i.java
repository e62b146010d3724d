// Stand-in for a library initialiser (shrunk name k1.i, instance c) that the activities call with
// the application; it has nothing to set up here.
package k1;

import android.app.Application;

public class i {
    public static final i c = new i();

    public void b(Application application, Object options) {
    }
}
