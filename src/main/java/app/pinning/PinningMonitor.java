/*
 * Lazily creates one shared instance under the class lock. The context argument isn't stored, and
 * active starts false until a caller sets it.
 */
package app.pinning;

import android.content.Context;

/**
 * Whether the app watches its linked state; ResetTask turns it on once a device is linked.
 */
public class PinningMonitor {
    private static PinningMonitor instance;
    public boolean active;

    public static synchronized PinningMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new PinningMonitor();
        }
        return instance;
    }
}
