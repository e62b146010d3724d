// Stand-in for a library initialiser (shrunk name j1.r) that the activities call on create; it
// has nothing to set up here.
package j1;

import android.content.Context;

public class r {
    public static void m(Context context) {
    }
}
