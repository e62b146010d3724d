// Stand-in for androidx.fragment.app.FragmentActivity (AndroidX Fragment, not served by Maven
// Central): an Activity whose fragments run on the framework's fragment manager.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    private FragmentManager manager;

    /** getSupportFragmentManager */
    public FragmentManager getSupportFragmentManager() {
        if (manager == null) {
            manager = new FragmentManager(getFragmentManager());
        }
        return manager;
    }
}
