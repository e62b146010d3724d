/*
 * Application subclass that, after the base application's own setup, starts the shared
 * StartupManager with the application context.
 */
package com.sollator.application;

import base.BaseApplication;

import core.common.lifecycle.startup.StartupManager;

public class CustomApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        StartupManager.getInstance(getApplicationContext()).start();
    }

}
