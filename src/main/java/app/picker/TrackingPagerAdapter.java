package app.picker;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.e0_2;

/**
 * fragments maps each position to the fragment returned by f, and drops that entry when a is
 * called for the same position.
 */
public class TrackingPagerAdapter extends e0_2 {
    public SparseArray<Fragment> fragments = new SparseArray<>();

    public TrackingPagerAdapter(FragmentManager fm) {
        super(fm, 1);
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        this.fragments.remove(position);
        super.a(container, position, object);
    }

    @Override
    public Object f(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.f(container, position);
        this.fragments.put(position, fragment);
        return fragment;
    }
}
