/*
 * Keeps one shared clock, created on the first getInstance call; now() and readTime() both return
 * the system wall-clock time in milliseconds.
 */
package ntp;

import android.content.Context;

/**
 * The app's clock: the device's time in milliseconds since the epoch.
 */
public class NtpClock {
    private static NtpClock instance;

    public static synchronized NtpClock getInstance(Context context) {
        if (instance == null) {
            instance = new NtpClock();
        }
        return instance;
    }

    public long readTime() {
        return System.currentTimeMillis();
    }

    public long now() {
        return readTime();
    }
}
