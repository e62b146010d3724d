/*
 * Switches the supervised notification activity to the usage alerts list when its view is clicked.
 * It retitles the toolbar and builds a notifications fragment set up for usage alerts. It then
 * swaps that fragment into the activity's container under the tag "usage_alerts" and adds the swap
 * to the back stack, so Back returns to the previous screen. Last, it hides the notification
 * badge.
 */
package supervised.notifications;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sollator.family.R;
import com.sollator.notification.supervised.view.SupervisedNotificationActivity;

import notification.UsageAlertsPresenter;

public class ShowUsageAlertsListener implements View.OnClickListener {

    public final SupervisedNotificationActivity activity;

    public ShowUsageAlertsListener(SupervisedNotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        activity.toolbarTitle.setText(R.string.usage_alerts);
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        int containerId = R.id.activity_supervised_notification_container;

        SupervisedNotificationsFragment notificationsFragment = new SupervisedNotificationsFragment();
        // Both must be set before the fragment is added. onActivityCreated wires the presenter only
        // if it is non-null, and onPause reads the flag.
        notificationsFragment.presenter = new UsageAlertsPresenter();
        notificationsFragment.showingUsageAlerts = true;

        ft.replace(containerId, notificationsFragment, "usage_alerts");
        // Passing null clears any custom Up indicator, so the action bar falls back to its theme's
        // default icon.
        activity.getSupportActionBar().setHomeAsUpIndicator(null);
        ft.addToBackStack(null);
        ft.commit();
        activity.hideNotificationBadge();
    }
}
