/*
 * Keeps the app-lock state in static fields shared across the process; lockedPackage starts empty
 * and unlockedPackage starts null.
 */
package app.lock;

/**
 * The app lock's state: the app locked right now, and the app the parent's password unlocked.
 */
public class AppLockManager {
    public static boolean locked;
    public static String lockedPackage = "";
    public static String unlockedPackage;
}
