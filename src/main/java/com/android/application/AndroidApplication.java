/*
 * Application class that, after base setup, reads the time once through NtpClock when the process
 * starts.
 */
package com.android.application;

import ntp.NtpClock;

import base.BaseApplication;

public class AndroidApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        NtpClock.getInstance(getApplicationContext()).readTime();
    }
}
