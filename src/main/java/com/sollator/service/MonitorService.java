package com.sollator.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.monitor.receiver.ServiceException;

/**
 * The child device's monitor service.
 */
public class MonitorService extends Service {

    public static void startServiceSafely(Context context, Intent intent) throws ServiceException {
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
