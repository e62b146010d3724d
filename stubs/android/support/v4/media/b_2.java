// Stand-in for a shrunk helper (android.support.v4.media.b) that builds an IntentFilter.
package android.support.v4.media;

import android.content.IntentFilter;

public class b_2 {
    public static IntentFilter g(String action) {
        return new IntentFilter(action);
    }
}
