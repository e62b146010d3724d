package app.family.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.cache.CachedBitmap;
import app.cache.MemoryCache;

public class CallbackFragment extends Fragment {
    /**
     * The class name is used as the tag, so lookups find the same instance again within a manager.
     */
    public static final String fragmentTag = CallbackFragment.class.getName();

    public MemoryCache<String, CachedBitmap> pendingCallbacks;

    public static CallbackFragment ensureAttached(FragmentManager fm) {
        // Reuses an existing instance so repeated calls do not add a second one.
        CallbackFragment c = (CallbackFragment) fm.findFragmentByTag(fragmentTag);
        if (c == null) {
            c = new CallbackFragment();
            FragmentTransaction x=fm.beginTransaction();
            x.add(0, c, fragmentTag);
            x.commit();
        }
        return c;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        // The map is emptied before the reference is dropped, so callbacks still held elsewhere
        // see no pending entries.
        if (pendingCallbacks != null) {
            pendingCallbacks.clear();
        }
        pendingCallbacks = null;
        super.onDestroy();
    }
}
