// Stand-in for androidx.fragment.app.BackStackRecord (AndroidX Fragment, shrunk name a), a
// fragment transaction on the framework's fragment manager.
package androidx.fragment.app;

import android.app.FragmentTransaction;

public class a_2 {
    public final FragmentTransaction transaction;

    public a_2(FragmentManager manager) {
        transaction = manager.manager.beginTransaction();
    }

    /** replace */
    public a_2 h(int containerId, Fragment fragment, String tag) {
        transaction.replace(containerId, fragment, tag);
        return this;
    }

    /** add; the last argument is the add operation's command */
    public a_2 f(int containerId, Fragment fragment, String tag, int command) {
        transaction.add(containerId, fragment, tag);
        return this;
    }

    /** addToBackStack */
    public a_2 d(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    /** commit */
    public int k() {
        return transaction.commit();
    }
}
