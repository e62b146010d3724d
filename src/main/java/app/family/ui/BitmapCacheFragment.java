/*
 * Keeps a MemoryCache of bitmaps alive across activity recreation by storing it in a retained,
 * view-less fragment found by its tag. ensureAttached returns the one instance registered under
 * that tag, and onDestroy empties and drops the cache.
 */
package app.family.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.cache.CachedBitmap;
import app.cache.MemoryCache;

public class BitmapCacheFragment extends Fragment {
    /**
     * The class name is used as the tag, so lookups find the same instance again within a manager.
     */
    public static final String fragmentTag = BitmapCacheFragment.class.getName();

    /**
     * Not assigned in this class except to null in onDestroy; callers set it on the instance
     * ensureAttached returns.
     */
    public MemoryCache<String, CachedBitmap> bitmapCache;

    public static BitmapCacheFragment ensureAttached(FragmentManager fm) {
        // Reuses an existing instance so repeated calls do not add a second one.
        BitmapCacheFragment fragment = (BitmapCacheFragment) fm.findFragmentByTag(fragmentTag);
        if (fragment == null) {
            fragment = new BitmapCacheFragment();
            FragmentTransaction transaction=fm.beginTransaction();
            // Container id 0 adds the fragment without a view; it only holds state.
            transaction.add(0, fragment, fragmentTag);
            transaction.commit();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps bitmapCache across configuration changes instead of
        // rebuilding it.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        // The map is emptied before the reference is dropped, so callbacks still held elsewhere
        // see no pending entries.
        if (bitmapCache != null) {
            bitmapCache.clear();
        }
        bitmapCache = null;
        super.onDestroy();
    }
}
