/*
 * Stateless helpers. prepareList's only side effect is opening LocalDatabase, and each call
 * returns a new, mutable list.
 */
package encoding;

import android.content.Context;

import java.util.ArrayList;

import app.database.LocalDatabase;

/**
 * Helpers for LocalDatabase's readers and writers.
 */
public class LocalDatabaseHelpers {

    /** Opens the database for a list query (the caller closes it) and returns the empty list. */
    public static <T> ArrayList<T> prepareList(Context context) {
        LocalDatabase.openDatabase(context);
        return new ArrayList<>();
    }

    /** The stored name of a location type (1 first trace ... 5 emergency). */
    public static String locationTypeName(int type) {
        switch (type) {
            case 1: return "first-trace";
            case 2: return "trace";
            case 3: return "leave";
            case 4: return "reach";
            case 5: return "emergency";
            // Any number outside 1 to 5, including 0, gives null.
            default: return null;
        }
    }
}
