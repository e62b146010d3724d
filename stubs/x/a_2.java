// Stand-in for Kotlin's Intrinsics (shrunk name x.a): the null check on a named value.
package x;

public class a_2 {
    /** checkNotNullParameter */
    public static void g(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }
}
