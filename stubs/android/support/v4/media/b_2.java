// Stand-in for a shrunk helper (android.support.v4.media.b) that builds intents and filters.
package android.support.v4.media;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class b_2 {
    /** An intent for a component of this app with an action. */
    public static Intent f(Context context, Class<?> component, String action) {
        return new Intent(context, component).setAction(action);
    }

    public static IntentFilter g(String action) {
        return new IntentFilter(action);
    }

    /** new StringBuilder(a).append(b) */
    public static StringBuilder u(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    /** LayoutInflater.from(parent.getContext()).inflate(layout, root, attach) */
    public static android.view.View i(android.view.ViewGroup parent, int layout, android.view.ViewGroup root, boolean attach) {
        return android.view.LayoutInflater.from(parent.getContext()).inflate(layout, root, attach);
    }

    /** new StringBuilder(a) */
    public static StringBuilder t(String a) {
        return new StringBuilder(a);
    }

    /** a + b + c */
    public static String p(String a, String b, String c) {
        return a + b + c;
    }

    /** prefix + sb.append(a).append(b): appends one quoted item to a list built so far */
    public static String q(StringBuilder sb, String a, String b, String prefix) {
        return prefix + sb.append(a).append(b);
    }
}
