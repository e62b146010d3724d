package app.family.ui;

/**
 * Sign in (extra_access_mode 0) or sign up (1) with an e-mail and a password.
 */
public class AccessModeFragment extends BaseFragment {
    public static final String TAG = "AccessModeFragment";

    public interface OnAccessListener {
        void onSetupSelected();

        void onSignIn();
    }

    @Override
    public String getScreenName() {
        return "AccessModeFragment";
    }
}
