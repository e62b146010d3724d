// Stand-in for Firebase Analytics (no service here): keeps the events it is given, in order.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    public final List<String> events = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Keeps only the name; params are dropped and nothing is sent.
     */
    public void logEvent(String name, Bundle params) {
        events.add(name);
    }
}
