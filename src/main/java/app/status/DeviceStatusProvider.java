/*
 * Holds a context and an integer kind, both fixed at construction, and has no behaviour of its
 * own.
 */
package app.status;

import android.content.Context;

/**
 * A source of the device's status samples of one kind.
 */
public class DeviceStatusProvider {
    public final Context context;
    public final int kind;

    public DeviceStatusProvider(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }
}
