/*
 * Holds process-wide font names keyed by view type in static fields that every caller shares.
 */
package app.location;

import java.util.Map;

/**
 * Font names by view type, shared by the custom text views; BaseActivity clears it.
 */
public class FontNameMap {
    public static Map<String, String> fontNameByViewType;
    public static FontNameMap instance;
}
