package text;

/**
 * String checks for values read from settings.
 */
public class StringUtils {

    /** True for "false" or "0", ignoring case and surrounding spaces. */
    public static boolean isFalse(String value) {
        return value != null && (value.trim().equalsIgnoreCase("false") || value.trim().equals("0"));
    }
}
