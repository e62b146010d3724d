// Stand-in for androidx.fragment.app.BackStackRecord (AndroidX Fragment, shrunk name a), a
// fragment transaction on the framework's fragment manager.
package androidx.fragment.app;

public class a_2 extends FragmentTransaction {

    public a_2(FragmentManager manager) {
        super(manager.manager.beginTransaction());
    }

    /** replace */
    public a_2 h(int containerId, Fragment fragment, String tag) {
        replace(containerId, fragment, tag);
        return this;
    }

    /** add; the last argument is the add operation's command */
    public a_2 f(int containerId, Fragment fragment, String tag, int command) {
        add(containerId, fragment, tag);
        return this;
    }

    /** remove */
    public a_2 g(Fragment fragment) {
        remove(fragment);
        return this;
    }

    /** addToBackStack */
    public a_2 d(String name) {
        addToBackStack(name);
        return this;
    }

    /** commit */
    public int k() {
        return commit();
    }

    /** commitAllowingStateLoss */
    public int l() {
        return transaction.commitAllowingStateLoss();
    }
}
