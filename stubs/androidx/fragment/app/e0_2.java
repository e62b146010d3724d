// Stand-in for androidx.fragment.app.FragmentPagerAdapter (AndroidX Fragment, shrunk name e0):
// the pages are fragments that ViewPager adds to itself through this manager.
package androidx.fragment.app;

public abstract class e0_2 {
    public final FragmentManager manager;
    public final int behavior;

    public e0_2(FragmentManager manager, int behavior) {
        this.manager = manager;
        this.behavior = behavior;
    }

    /** getItem */
    public abstract Fragment l(int position);

    /** getPageTitle */
    public CharSequence e(int position) {
        return null;
    }

    /** getCount */
    public abstract int c();
}
