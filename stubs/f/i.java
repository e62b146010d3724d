// Stand-in for androidx.appcompat.app.AppCompatActivity (AndroidX AppCompat, shrunk name f.i,
// not served by Maven Central), a FragmentActivity with the members the code calls.
package f;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class i extends FragmentActivity {
    /** The back dispatcher (OnBackPressedDispatcher): pops the fragment back stack or finishes. */
    public final Dispatcher p = new Dispatcher();

    /** setSupportActionBar: the framework toolbar becomes the action bar. */
    public void C0(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** getSupportActionBar */
    public a_2 A0() {
        return getActionBar() == null ? null : new a_2(getActionBar());
    }

    public androidx.fragment.app.FragmentManager getSupportFragmentManager() {
        return v0();
    }

    /** invalidateOptionsMenu */
    public void h() {
        invalidateOptionsMenu();
    }

    public class Dispatcher {
        /** onBackPressed */
        public void b() {
            if (!getFragmentManager().popBackStackImmediate()) {
                finish();
            }
        }
    }
}
