// Stand-in for androidx.fragment.app.Fragment (AndroidX Fragment, not served by Maven Central),
// built on the framework's android.app.Fragment, whose lifecycle and members the code calls.
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {

    /**
     * getChildFragmentManager, under its own name because the framework's method of that name
     * returns the framework's manager.
     */
    public FragmentManager getSupportChildFragmentManager() {
        return new FragmentManager(getChildFragmentManager());
    }

    /** Retained fragments are not kept across configuration changes here. */
    @Override
    public void setRetainInstance(boolean retain) {
    }
}
