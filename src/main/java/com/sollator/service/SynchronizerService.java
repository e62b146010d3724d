package com.sollator.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Synchronizes the app's data with the backend; each start names its source.
 */
public class SynchronizerService extends Service {

    public static void startSync(Context context, String source) {
        Intent intent = new Intent(context, SynchronizerService.class);
        intent.setAction("action_sync");
        intent.putExtra("extra_sync_source", source);
        startServiceSafely(context, intent);
    }

    public static void start(Context context, Intent intent) {
        startServiceSafely(context, intent);
    }

    /** Starting a service from the background can be refused; the sync then waits for the next start. */
    public static void startServiceSafely(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
