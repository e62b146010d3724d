// Stand-in for androidx.fragment.app.FragmentStatePagerAdapter (AndroidX Fragment, shrunk name
// e0): ViewPager instantiates the current page (f) into itself and destroys the page it leaves (a).
package androidx.fragment.app;

import android.view.ViewGroup;

public abstract class e0_2 {
    public static final int POSITION_NONE = -2;
    public final FragmentManager manager;
    public final int behavior;
    /** The pager showing these pages, told when they change. */
    public Runnable observer;

    public e0_2(FragmentManager manager, int behavior) {
        this.manager = manager;
        this.behavior = behavior;
    }

    /** getItem */
    public Fragment l(int position) {
        return null;
    }

    /** getPageTitle */
    public CharSequence e(int position) {
        return null;
    }

    /** getCount */
    public int c() {
        return 0;
    }

    /** getItemPosition */
    public int d(Object object) {
        return POSITION_NONE;
    }

    /** instantiateItem: shows the page's fragment in the container. */
    public Object f(ViewGroup container, int position) {
        Fragment fragment = l(position);
        manager.manager.beginTransaction()
                .replace(container.getId(), fragment, "android:switcher:" + container.getId() + ":" + position)
                .commitAllowingStateLoss();
        return fragment;
    }

    public void notifyDataSetChanged() {
        if (observer != null) {
            observer.run();
        }
    }

    /** destroyItem: the page's fragment leaves the container. */
    public void a(ViewGroup container, int position, Object object) {
    }
}
