/*
 * createCard fills in a missing info object, then picks a builder by category first and by type
 * second. The builder can veto the notification or build the card, and severity, pinned and read
 * are copied onto the card. A null result means the notification is hidden or the builder made no
 * card.
 */
package event.category;

import android.content.Context;

import org.json.JSONObject;

import app.notice.ContentItem;
import app.notify.AppInstallNotificationBuilder;
import app.notify.NotificationFactory;
import app.notify.SecurityNotificationBuilder;
import app.notify.ThreatNotificationBuilder;
import app.notify.NotificationCardBuilder;
import model.NotificationRecord;

/**
 * Builds the card that shows a notification, with the builder for its category or type. count is
 * how many notifications of the type the card stands for.
 */
public class EventFactory {

    public static ContentItem createCard(Context context, NotificationRecord notification, int count) {
        // Set to an empty object so builders can read info without a null check. This changes the
        // record passed in.
        if (notification.info == null) {
            notification.info = new JSONObject();
        }
        NotificationCardBuilder builder = builderFor(context, notification);
        if (!builder.shouldShow(notification)) {
            return null;
        }
        ContentItem item = builder.buildCard(context, notification, count);
        if (item != null) {
            item.severity = notification.severity;
            // A null pinned counts as not pinned.
            item.pinned = Boolean.TRUE.equals(notification.pinned);
            item.read = notification.read;
        }
        return item;
    }

    private static NotificationCardBuilder builderFor(Context context, NotificationRecord notification) {
        // A null category becomes an empty string, since a switch on a null String throws
        // NullPointerException. It then falls through to the type switch.
        String category = notification.category == null ? "" : notification.category;
        switch (category) {
            case "Security:Configuration":
                return new ThreatNotificationBuilder(context, 0);
            case "Usage:Data":
            case "Usage:Roaming":
                return new ThreatNotificationBuilder(context, 1);
            case "Security:Network":
                return new ThreatNotificationBuilder(context, 2);
            case "Security:Device":
                return new ThreatNotificationBuilder(context, 3);
            case "Security:Apps":
                return new AppInstallNotificationBuilder(context);
            case "Usage:Network":
                return new SecurityNotificationBuilder(context);
            default:
                break;
        }
        // Reached only for categories not listed above. Example: a null category with type reach
        // gives NotificationFactory(context, 1). Usage:Roaming ignores the type and gives
        // ThreatNotificationBuilder(context, 1).
        switch (notification.type == null ? "" : notification.type) {
            case "emergency":
            case "reach":
            case "leave":
                return new NotificationFactory(context, 1);
            case "DeviceConfiguration":
                return new NotificationFactory(context, 0);
            // Every other type, null included, takes NotificationFactory(context, 2).
            default:
                return new NotificationFactory(context, 2);
        }
    }
}
