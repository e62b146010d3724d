/*
 * Turns every incoming push message into a sync start, without reading the message content. The
 * source is "push" while noPrioritySync is set and "push_priority" otherwise.
 */
package com.sollator.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Push messages from the backend: each one starts a sync. noPrioritySync is true while one of the
 * app's screens is in the foreground.
 */
public class FCMListenerService extends FirebaseMessagingService {
    public static boolean noPrioritySync;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        SynchronizerService.startSync(this, noPrioritySync ? "push" : "push_priority");
    }
}
