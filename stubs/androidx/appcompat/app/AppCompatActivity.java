// Stand-in for androidx.appcompat.app.AppCompatActivity (AndroidX AppCompat, not served by Maven
// Central), a FragmentActivity with the members the code calls.
package androidx.appcompat.app;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    private final OnBackPressedDispatcher onBackPressedDispatcher = new OnBackPressedDispatcher();

    /** The framework toolbar becomes the action bar. */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return getActionBar() == null ? null : new ActionBar(getActionBar());
    }

    public OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return onBackPressedDispatcher;
    }

    /** The back dispatcher: pops the fragment back stack or finishes. */
    public class OnBackPressedDispatcher {
        public void onBackPressed() {
            if (!getFragmentManager().popBackStackImmediate()) {
                finish();
            }
        }
    }
}
