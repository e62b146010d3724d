/*
 * Base fragment that logs its screen name to analytics on each resume unless a subclass clears
 * trackScreen; subclasses supply the name through getScreenName. It also forwards in-app billing
 * confirmations to the host activity when that activity implements the billing listener.
 */
package app.family.ui;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import app.picker.InAppBillingDialog;
import app.analytics.Analytics;

public abstract class ScreenTrackingFragment extends Fragment implements InAppBillingDialog.InAppBillingListener {

    public InAppBillingDialog.InAppBillingListener hostListener;

    public boolean trackScreen = true;

    public abstract String getScreenName();

    @Override
    public void onInAppBillingConfirmed() {
        if (hostListener != null) {
            hostListener.onInAppBillingConfirmed();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = null;
        if (context instanceof Activity){
            activity=(Activity) context;
            // A host that does not implement the listener leaves hostListener unset, and
            // onInAppBillingConfirmed then does nothing.
            try {
                hostListener = (InAppBillingDialog.InAppBillingListener) activity;
            } catch (ClassCastException e) {
                // hostListener must be optional
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(this.trackScreen) {
            String customName = this.getScreenName();
            Analytics.logScreen(this.getActivity(), customName);
        }
    }

}
