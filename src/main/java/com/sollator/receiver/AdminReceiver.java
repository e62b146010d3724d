package com.sollator.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device administrator, which keeps the app from being removed without the parent.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
