package app.picker;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * fragments maps each position to the fragment instantiateItem returns, and drops that entry when
 * destroyItem is called for the same position.
 */
public class TrackingPagerAdapter extends FragmentStatePagerAdapter {
    public SparseArray<Fragment> fragments = new SparseArray<>();

    public TrackingPagerAdapter(FragmentManager fm) {
        super(fm, 1);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        this.fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        this.fragments.put(position, fragment);
        return fragment;
    }
}
