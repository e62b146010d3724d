/*
 * Holds one notice entry for display: a styled title and body, a time label, device and
 * notification ids, an icon URI, read, hidden and pinned flags, an item type and an Action
 * handler. Every field is public and mutable, so callers fill or change it directly after building
 * it with one of the three constructors.
 */
package app.notice;

import android.net.Uri;
import android.text.SpannableString;

import app.action.Action;
import app.view.ItemType;

import factory.NoOpAction;

/**
 * Defaults are unread, visible, unpinned, SIMPLE type and a NoOpAction handler.
 */
public class ContentItem {
    public Uri iconUri;
    public String body;
    public String severity;
    public SpannableString styledBody;
    public SpannableString styledTitle;
    public String timeLabel;
    public Long deviceId;
    public Long notificationId;
    public boolean read = false;
    public boolean hidden = false;
    public boolean pinned = false;
    public Action handler = new NoOpAction();
    public ItemType type = ItemType.SIMPLE;

    public ContentItem() {
    }

    /**
     * Wraps the plain titleText in a new SpannableString and takes the body already styled;
     * iconUri is left as it was.
     */
    public ContentItem(long notificationId, String titleText, SpannableString bodyText, String timeLabel, Long deviceId, String iconUri, String obj, ItemType type) {
        this.notificationId = notificationId;
        this.styledTitle = new SpannableString(titleText);
        this.styledBody = bodyText;
        this.timeLabel = timeLabel;
        this.deviceId = deviceId;
        this.type = type;
    }

    /**
     * Takes an already styled title and, unlike the other constructor, also sets iconUri.
     */
    public ContentItem(long notificationId, SpannableString styledTitle, SpannableString styledBody, String timeLabel, Long deviceId, String title, String body, ItemType type, Uri iconUri) {
        this.notificationId = notificationId;
        this.styledTitle = styledTitle;
        this.styledBody = styledBody;
        this.timeLabel = timeLabel;
        this.deviceId = deviceId;
        this.type = type;
        this.iconUri = iconUri;
    }
}
