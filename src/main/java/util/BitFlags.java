/*
 * Static helpers that shift a one-based value down by one for storage and compare a value with a
 * flag by plain equality.
 */
package util;

/**
 * Converts the one-based values kept in memory to the zero-based values that are stored.
 */
public class BitFlags {

    public static int toIndex(int value) {
        return value - 1;
    }

    public static int ordinal(int value) {
        return toIndex(value);
    }

    /** Whether a one-based value is the flag asked for. */
    public static boolean has(int value, int flag) {
        return value == flag;
    }
}
