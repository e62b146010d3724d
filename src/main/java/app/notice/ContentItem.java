package app.notice;

import android.net.Uri;
import android.text.SpannableString;

import app.action.Action;
import app.view.ItemType;

import factory.NoOpAction;

/**
 * Defaults are unpinned, visible, unselected, SIMPLE type and a NoOpAction handler.
 */
public class ContentItem {
    public Uri iconUri;
    public String body;
    public String title;
    public SpannableString styledBody;
    public SpannableString styledTitle;
    public String tag;
    public Long expiry;
    public Long timestamp;
    public boolean pinned = false;
    public boolean hidden = false;
    public boolean selected = false;
    public Action handler = new NoOpAction();
    public ItemType type = ItemType.SIMPLE;

    public ContentItem() {
    }

    public ContentItem(long timestamp, String titleText, SpannableString bodyText, String tag, Long expiry, String iconUri, String obj, ItemType type) {
        this.timestamp = timestamp;
        // The plain title text is wrapped so it can carry styling later.
        this.styledTitle = new SpannableString(titleText);
        this.styledBody = bodyText;
        this.tag = tag;
        this.expiry = expiry;
        this.type = type;
    }

    /**
     * The plain title and body arguments are not stored here; callers set those fields directly.
     */
    public ContentItem(long timestamp, SpannableString styledTitle, SpannableString styledBody, String tag, Long expiry, String title, String body, ItemType type, Uri iconUri) {
        this.timestamp = timestamp;
        this.styledTitle = styledTitle;
        this.styledBody = styledBody;
        this.tag = tag;
        this.expiry = expiry;
        this.type = type;
        this.iconUri = iconUri;
    }
}
