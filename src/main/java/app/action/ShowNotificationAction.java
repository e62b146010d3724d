/*
 * Starts SupervisedNotificationActivity directly, passing the type and title it was built with as
 * the extras "type" and "title".
 */
package app.action;

import com.sollator.notification.supervised.view.SupervisedNotificationActivity;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the list of one type of notification (SupervisedNotificationActivity, extras type and
 * title).
 */
public class ShowNotificationAction implements Action {
    public final Context context;
    public final String type;
    public final String title;

    public ShowNotificationAction(Context context, String type, String title) {
        this.context = context;
        this.type = type;
        this.title = title;
    }

    @Override
    public void handle() {
        // Values are put as given, nulls included; NEW_TASK is required when the context is not an
        // Activity.
        context.startActivity(new Intent(context, SupervisedNotificationActivity.class)
                .putExtra("type", type).putExtra("title", title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
