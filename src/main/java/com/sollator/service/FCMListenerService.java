package com.sollator.service;

/**
 * Push messages from the backend; noPrioritySync is true while one of the app's screens is in
 * the foreground.
 */
public class FCMListenerService {
    public static boolean noPrioritySync;
}
