/*
 * Adapts SettingMonitor to settings exposed as content URIs. A ContentObserver on the monitor's
 * Handler posts a refresh whenever the URI from getSettingUri, or any URI beneath it, changes.
 * start posts the initial read through the base class, then resolves the URI and registers the
 * observer; stop unregisters it. The format defaults return null, except formatBoolean, which
 * yields Enabled or Disabled.
 */
package app.monitor;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.HandlerThread;

import java.util.List;

import app.callback.JsonCallback;

public abstract class SettingObserver extends SettingMonitor {
    public ContentObserver observer;
    public Uri settingUri;

    public abstract Uri getSettingUri();

    @Override
    public void start() {
        // The initial read is posted before registration. Registration happens even when enabled
        // is false, so later changes still trigger reads.
        super.start();
        // The URI is fetched on each start rather than at construction, and registerObserver
        // relies on it being set here.
        this.settingUri = getSettingUri();
        registerObserver();
    }

    @Override
    public void stop() {
        this.context.getContentResolver().unregisterContentObserver(this.observer);
    }

    public SettingObserver(Context context, HandlerThread thread, List<JsonCallback> listeners) {
        super(context, thread, listeners);
        // Binding the observer to this.handler delivers onChange on the monitor thread. Both
        // overloads ignore selfChange and the URI and simply post a refresh.
        this.observer = new ContentObserver(this.handler) {
            @Override
            public void onChange(boolean selfChange) {
                SettingObserver.this.refresh();
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                SettingObserver.this.refresh();
            }
        };
    }

    public void registerObserver() {
        // Passing true for notifyForDescendants makes changes under child URIs trigger a refresh
        // as well.
        this.context.getContentResolver().registerContentObserver(this.settingUri, true, this.observer);
    }

    @Override
    public String formatInt(int value) {
        return null;
    }

    @Override
    public String formatLong(Long value) {
        return null;
    }

    @Override
    public String formatString(String value) {
        return null;
    }

    @Override
    public String formatBoolean(boolean status) {
        if (status) {
            return "Enabled";
        }
        return "Disabled";
    }

    public SettingObserver(Context context, HandlerThread thread, boolean enabled, List<JsonCallback> listeners) {
        super(context, thread, enabled, listeners);
        // Builds the same observer as the other constructor; only the enabled flag passed to the
        // base class differs.
        this.observer = new ContentObserver(this.handler) {
            @Override
            public void onChange(boolean selfChange) {
                SettingObserver.this.refresh();
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                SettingObserver.this.refresh();
            }
        };
    }
}
