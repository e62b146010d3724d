package event.category;

import android.content.Context;
import android.text.SpannableString;

import app.notice.ContentItem;
import model.ConfigData;

/**
 * Builds the card that shows a notification.
 */
public class EventFactory {

    public static ContentItem createHandler(Context context, ConfigData notification, int kind) {
        ContentItem item = new ContentItem();
        item.timestamp = notification.id;
        item.expiry = notification.deviceId;
        item.styledTitle = new SpannableString(notification.type);
        item.pinned = Boolean.TRUE.equals(notification.pinned);
        item.selected = item.pinned;
        return item;
    }
}
