/*
 * Builds a one-element array holding a {key, value} object; a JSONException raised while building
 * it is rethrown unchecked as IllegalArgumentException.
 */
package utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The {key, value} rows the setting monitors report.
 */
public class JsonResults {
    public static JSONArray keyValue(String key, String value) {
        try {
            return new JSONArray().put(new JSONObject().put("key", key).put("value", value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
