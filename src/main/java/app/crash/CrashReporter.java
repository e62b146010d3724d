/*
 * Writes errors and messages to Logcat under the tag CrashReporter: throwables at error level,
 * plain messages at warning level.
 */
package app.crash;

import android.content.Context;
import android.util.Log;

/**
 * Records errors the app recovers from in the log, once initialized for a linked device.
 */
public class CrashReporter {
    /**
     * Set true by initialize; the logging methods write whether or not it is set.
     */
    public static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static void recordThrowable(Context context, String message, Throwable throwable) {
        Log.e("CrashReporter", message, throwable);
    }

    public static void logThrowableWithMessage(Context context, String message, String detail, Throwable throwable) {
        // Message and detail are joined with ": ", so "Sync" and "timeout" log as "Sync: timeout".
        Log.e("CrashReporter", message + ": " + detail, throwable);
    }

    public static void logMessage(Context context, String message, String detail) {
        Log.w("CrashReporter", message + ": " + detail);
    }
}
