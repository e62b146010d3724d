/*
 * Builds two key/value rows for the SettingObserver parent: whether storage encryption is active
 * and whether the device has a secure lock screen. Both are read from system services each time
 * readSettings is called, and getSettingUri ties the observer to the secure settings.
 */
package security;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.net.Uri;
import android.os.HandlerThread;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import app.monitor.SettingObserver;
import app.callback.JsonCallback;

/**
 * Reports whether the storage is encrypted and the screen has a lock.
 */
public class SecurityMonitor extends SettingObserver {

    public SecurityMonitor(Context context, HandlerThread thread, List<JsonCallback> listeners) {
        super(context, thread, listeners);
    }

    @Override
    public JSONArray readSettings() throws JSONException {
        DevicePolicyManager policy = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A missing policy service is treated like unsupported encryption, so Encrypted reports
        // false instead of throwing.
        int encryption = policy == null ? DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED : policy.getStorageEncryptionStatus();
        // Both active states, device-wide and per-user, count as encrypted; a missing keyguard
        // service reports no unlock security.
        return new JSONArray()
                .put(new JSONObject().put("key", "Encrypted").put("value", formatBoolean(encryption == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE
                        || encryption == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER)))
                .put(new JSONObject().put("key", "UnlockSecurity").put("value", formatBoolean(keyguard != null && keyguard.isDeviceSecure())));
    }

    @Override
    public Uri getSettingUri() {
        return Settings.Secure.CONTENT_URI;
    }
}
