package app.family.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.cache.Callback;
import app.cache.CallbackMap;

public class CallbackFragment extends Fragment {
    /**
     * The class name is used as the tag, so lookups find the same instance again within a manager.
     */
    public static final String fragmentTag = CallbackFragment.class.getName();

    public CallbackMap<String, Callback> pendingCallbacks;

    public static CallbackFragment ensureAttached(FragmentManager fm) {
        // Reuses an existing instance so repeated calls do not add a second one.
        CallbackFragment c = (CallbackFragment) fm.J(fragmentTag);
        if (c == null) {
            c = new CallbackFragment();
            androidx.fragment.app.a_2 x=new androidx.fragment.app.a_2(fm);
            x.f(0, c, fragmentTag, 1);
            x.k();
        }
        return c;
    }

    @Override
    public void k0(Bundle savedInstanceState) {
        super.k0(savedInstanceState);
        V0(true);
    }

    @Override
    public void o0() {
        // The map is emptied before the reference is dropped, so callbacks still held elsewhere
        // see no pending entries.
        if (pendingCallbacks != null) {
            pendingCallbacks.clear();
        }
        pendingCallbacks = null;
        super.o0();
    }
}
