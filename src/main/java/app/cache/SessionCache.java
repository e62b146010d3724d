/*
 * Holds a device record and account id read lazily from app preferences and kept for the
 * instance's lifetime. The constructor calls getDevice, so the device is loaded up front.
 */
package app.cache;

import android.content.Context;
import android.content.SharedPreferences;

import app.data.model.DeviceRecord;
import app.location.AppPreferences;

public class SessionCache {

    public Context context;
    public String accountId = null;
    public DeviceRecord device = null;

    public SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    public SessionCache (Context ctx) {
        context = ctx;
        getDevice ();
    }

    public synchronized DeviceRecord getDevice () {
        // If preferences yield null, the lookup repeats on every call.
        if  (device == null) {
            device = AppPreferences.getDevice (context);
        }
        // Callers receive a new DeviceRecord built from the cached one, never the cached instance.
        return  device != null ? new DeviceRecord (device) : null;
    }

    public synchronized String getAccountId () {
        if  (accountId == null) {
            accountId = AppPreferences.getNewDeviceIdentifier (context);
        }
        return accountId;
    }
}
