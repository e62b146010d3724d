/*
 * Reads, writes and removes typed values in the private shared preferences file named
 * "com.sollator", committing each change synchronously. The getter picks the typed accessor from
 * the class of its type argument, which must match the class of the default.
 */
package app.location;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    public static Object getPreference(final Context context, final String key, final Object type, final Object def) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.sollator", Context.MODE_PRIVATE);
        // Both arguments are unboxed to the same type below, so a mismatch such as an Integer type
        // with a Long default is rejected here; a null type or def throws NullPointerException.
        if (!type.getClass().equals(def.getClass())) {
            throw new IllegalArgumentException("Class types mismatch");
        }
        if (type instanceof Integer) {
            final int prefValue = sharedPreferences.getInt(key, (Integer) def);
            // For numbers, a stored value equal to the default comes back as null, so a stored 5
            // read with default 5 cannot be told apart from an absent key.
            if (prefValue != (Integer) def) {
                return prefValue;
            }
            return null;
        } else if (type instanceof Long) {
            final long prefValue = sharedPreferences.getLong(key, (Long) def);
            if (prefValue != (Long) def) {
                return prefValue;
            }
            return null;
        } else if (type instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) def);
        } else if (type instanceof String) {
            return sharedPreferences.getString(key, (String) def);
        }
        return null;
    }

    public static boolean removePreference(final Context context, final String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.sollator", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        return editor.commit();
    }


    public static boolean putPreference(final Context context, final String key, final Object value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.sollator", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A value of any other class, or null, adds nothing to the editor before the commit.
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        }
        return editor.commit();
    }
}
