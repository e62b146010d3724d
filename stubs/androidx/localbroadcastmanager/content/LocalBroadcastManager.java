// Stand-in for androidx.localbroadcastmanager.content.LocalBroadcastManager (AndroidX, not served
// by Maven Central): keeps receivers with their filters and delivers on the main looper.
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocalBroadcastManager {
    private static LocalBroadcastManager instance;
    private final Context context;
    private final Map<BroadcastReceiver, List<IntentFilter>> receivers = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private LocalBroadcastManager(Context context) {
        this.context = context;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        // One per application, as one per process on a device: a new application starts with no receivers.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        List<IntentFilter> filters = receivers.get(receiver);
        if (filters == null) {
            filters = new ArrayList<>();
            receivers.put(receiver, filters);
        }
        filters.add(filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    public synchronized boolean sendBroadcast(final Intent intent) {
        boolean matched = false;
        for (Map.Entry<BroadcastReceiver, List<IntentFilter>> entry : receivers.entrySet()) {
            for (IntentFilter filter : entry.getValue()) {
                if (filter.match(context.getContentResolver(), intent, false, "LocalBroadcastManager") >= 0) {
                    final BroadcastReceiver receiver = entry.getKey();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (LocalBroadcastManager.this) {
                                if (!receivers.containsKey(receiver)) {
                                    return;
                                }
                            }
                            receiver.onReceive(context, intent);
                        }
                    });
                    matched = true;
                    // Stops at this receiver's first matching filter, so it gets the intent once;
                    // AndroidX delivers once for each matching registration.
                    break;
                }
            }
        }
        return matched;
    }
}
