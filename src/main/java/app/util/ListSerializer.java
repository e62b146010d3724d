/*
 * Wraps the list in an org.json JSONArray and returns its compact text, so a and b give ["a","b"].
 */
package app.util;

import org.json.JSONArray;

import java.util.List;

/**
 * Writes a list of strings as a JSON array, the form the device settings keep lists in.
 */
public class ListSerializer {

    public static String serialize(List<String> items) {
        return new JSONArray(items).toString();
    }
}
