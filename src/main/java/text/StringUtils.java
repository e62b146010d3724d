/*
 * Static helpers for strings read from settings: a falsy check, comma joining, and picking the
 * higher of two severities.
 */
package text;

/**
 * String checks for values read from settings.
 */
public class StringUtils {

    /** True for "false" or "0", ignoring case and surrounding spaces. */
    public static boolean isFalse(String value) {
        return value != null && (value.trim().equalsIgnoreCase("false") || value.trim().equals("0"));
    }

    /** joined with part added after a comma; either may be null. */
    public static String join(String part, String joined) {
        return joined == null ? part : part == null ? joined : joined + "," + part;
    }

    /** The more severe of two severities: high, then medium, then low. */
    public static String mostSevere(String a, String b) {
        // Severities are tried from the highest down, so for "low" and "high" the loop returns
        // "high" on its first pass.
        for (String severity : new String[] {"high", "medium", "low"}) {
            if (severity.equals(a) || severity.equals(b)) {
                return severity;
            }
        }
        return a;
    }
}
