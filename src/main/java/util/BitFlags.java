package util;

/**
 * Converts the one-based values kept in memory to the zero-based values that are stored.
 */
public class BitFlags {

    public static int toIndex(int value) {
        return value - 1;
    }
}
