/*
 * Runs the handler of one notification on a tap; NotificationAdapter attaches it to rows with an
 * icon URI or a body.
 */
package app.list;

import android.view.View;

import app.notice.ContentItem;
import app.notifications.NotificationsFragment;

public class NotificationClickListener implements View.OnClickListener {

    public final NotificationAdapter adapter;
    public final ContentItem item;

    public NotificationClickListener(NotificationAdapter notificationAdapter, ContentItem item) {
        this.adapter = notificationAdapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        NotificationAdapter.NotificationCallback callback = adapter.callback;
        ContentItem item = this.item;
        // The callback must be a NotificationsFragment, or this cast throws ClassCastException
        // before the handler runs.
        NotificationsFragment notificationsFragment = (NotificationsFragment)callback;
        item.handler.handle();
    }
}
