package supervised.notifications;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.sollator.family.R;
import com.sollator.notification.supervised.view.SupervisedNotificationActivity;

import notification2.UsageAlertsPresenter;

/**
 * Replaces the container content with a usage alerts list and adds the change to the back stack.
 */
public class ShowUsageAlertsListener implements View.OnClickListener {

    public final SupervisedNotificationActivity activity;

    public ShowUsageAlertsListener(SupervisedNotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        activity.toolbarTitle.setText(R.string.usage_alerts);
        FragmentManager fm = activity.getSupportFragmentManager();
        androidx.fragment.app.a_2 ft = new androidx.fragment.app.a_2(fm);

        int containerId = R.id.activity_supervised_notification_container;

        SupervisedNotificationsFragment notificationsFragment = new SupervisedNotificationsFragment();
        // Both must be set before the fragment is added. g0 wires the presenter only if it is
        // non-null, and w0 reads the flag.
        notificationsFragment.presenter = new UsageAlertsPresenter();
        notificationsFragment.showingUsageAlerts = true;

        ft.h(containerId, notificationsFragment, "usage_alerts");
        activity.A0().p(null);
        ft.d(null);
        ft.k();
        activity.hideNotificationBadge();
    }
}
