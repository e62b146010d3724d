/*
 * Base for monitors that read a group of settings as a JSONArray and push any non-empty result
 * onward. Each read runs as a RefreshTask posted to a Handler bound to the shared HandlerThread.
 * This means readSettings and the listener calls happen on that thread, one at a time. start posts
 * an initial read only when enabled, while refresh posts one unconditionally. A non-empty result
 * is first rebroadcast locally for selected keys, then passed to every listener. Subclasses supply
 * readSettings, stop and the format methods that formatValue dispatches to.
 */
package app.monitor;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.callback.JsonCallback;
import errors.MonitorException;
import app.crash.CrashReporter;

public abstract class SettingMonitor {
    public Context context = null;
    public Handler handler = null;
    /**
     * Defaults to true and only the four-argument constructor can change it. It gates only the
     * read posted by start.
     */
    public boolean enabled = true;
    public HandlerThread thread = null;
    /**
     * Must be non-null whenever a read yields changes, since RefreshTask iterates it without a
     * check.
     */
    public List<JsonCallback> listeners = null;


    /**
     * Returns the changes to report; an empty array means nothing is sent.
     */
    public abstract JSONArray readSettings() throws Settings.SettingNotFoundException, JSONException;

    public void refresh() {
        this.handler.post(new RefreshTask());
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void start() {
        if (this.enabled) {
            this.handler.post(new RefreshTask());
        }
    }

    public abstract void stop();

    public class RefreshTask implements Runnable {
        public RefreshTask() {
        }

        @Override
        public void run() {
            try {
                JSONArray changesArr = readSettings();

                // An empty result fires neither the broadcast nor the listeners.
                if (changesArr.length() > 0) {

                    broadcastChanges(SettingMonitor.this, changesArr);
                    for (JsonCallback listener : SettingMonitor.this.listeners) {
                        listener.onData(changesArr);
                    }
                }
            } catch (Settings.SettingNotFoundException ignored) {

            } catch (JSONException e) {
                // JSON errors are reported under the tag JSON_EXCEPTION_02. A missing setting or a
                // MonitorException ends the read silently.
                CrashReporter.recordThrowable(SettingMonitor.this.context, "JSON_EXCEPTION_02", e);
            } catch (MonitorException ignored) {

            }

        }
    }


    /**
     * Chooses the formatter by runtime type; for example, Integer 5 goes to formatInt and Boolean
     * true goes to formatBoolean. Any other type, such as Double, and null both return null.
     */
    public String formatValue(Object value) {
        if (value instanceof Boolean) {
            return formatBoolean((Boolean) value);
        } else if (value instanceof String) {
            return formatString((String) value);
        } else if (value instanceof Integer) {
            return formatInt((Integer) value);
        } else if (value instanceof Long) {
            return formatLong((Long) value);
        } else {
            return null;
        }
    }

    // Re-broadcasts locally the changes of keys that other components listen for
    public static void broadcastChanges(SettingMonitor settingMonitor, JSONArray changes) {
        // Each element is handled on its own, so an element without a key or value is printed and
        // skipped while the loop continues.
        for (int i = 0; i < changes.length(); i++) {
            try {
                JSONObject json = changes.getJSONObject(i);
                String key = json.getString("key");
                // Only these three keys are rebroadcast; any other key reaches the listeners
                // alone.
                if (key.equals("Accessibility") || key.equals("AppUsage") || key.equals("LocationModePermission")) {
                    String value = json.getString("value");
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(settingMonitor.context);
                    // Receivers get the action device_configuration_changed, with key and value
                    // extras and the value as a string.
                    Intent intent = new Intent("device_configuration_changed");
                    intent.putExtra("key", key);
                    intent.putExtra("value", value);
                    broadcastManager.sendBroadcast(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public abstract String formatInt(int value);

    public abstract String formatLong(Long value);

    public abstract String formatString(String value);

    public abstract String formatBoolean(boolean value);

    public SettingMonitor(Context context, HandlerThread thread, List<JsonCallback> listeners) {
        this.context = context;
        this.thread = thread;
        // getLooper needs the thread already started, so callers must start it before constructing
        // a monitor.
        this.handler = new Handler(this.thread.getLooper());
        this.listeners = listeners;
    }

    public SettingMonitor(Context context, HandlerThread thread, boolean enabled, List<JsonCallback> listeners) {
        this.context = context;
        this.thread = thread;
        this.handler = new Handler(this.thread.getLooper());
        this.enabled = enabled;
        this.listeners = listeners;
    }
}
