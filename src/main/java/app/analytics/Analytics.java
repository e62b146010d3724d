/*
 * Static front for Firebase Analytics: i and trackEvent only forward to logEvent, and every method
 * does nothing while firebaseAnalytics is null.
 */
package app.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs events and screens to Firebase Analytics once MainActivity has set the instance.
 */
public class Analytics {
    /**
     * Nothing in this class assigns it; while it is null, events are dropped, not queued.
     */
    public static FirebaseAnalytics firebaseAnalytics;

    public static void logEvent(String name) {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(name, null);
        }
    }

    public static void i(String name) {
        logEvent(name);
    }

    public static void trackEvent(String name) {
        logEvent(name);
    }

    public static void logScreen(Activity activity, String screenName) {
        if (firebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("screen_name", screenName);
            // The screen name goes into the event name, so "Home" gives "screen_view: Home", and
            // also into the screen_name parameter.
            firebaseAnalytics.logEvent("screen_view: " + screenName, params);
        }
    }
}
