// Stand-in for androidx.fragment.app.FragmentStatePagerAdapter (AndroidX Fragment): ViewPager
// instantiates the current page into itself and destroys the page it leaves.
package androidx.fragment.app;

import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter {
    public static final int POSITION_NONE = -2;
    public final FragmentManager manager;
    public final int behavior;
    /** The pager showing these pages, told when they change. */
    public Runnable observer;

    public FragmentStatePagerAdapter(FragmentManager manager, int behavior) {
        this.manager = manager;
        this.behavior = behavior;
    }

    public Fragment getItem(int position) {
        return null;
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }

    public int getCount() {
        return 0;
    }

    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /** Shows the page's fragment in the container. */
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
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

    /** The page's fragment leaves the container. */
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
