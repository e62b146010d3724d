/*
 * Base for notification builders that turn a NotificationRecord into a ContentItem card. buildCard
 * drives the flow: fields present in the record's JSON payload take precedence, and subclasses
 * fill the gaps through createTitle, createInfo and hasDetails. After title and body are set, an
 * "html", "link" or "externalLink" payload key, checked in that order, replaces the tap handler.
 * For the two link keys it also replaces the body.
 */
package app.notify;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import com.sollator.family.R;

import app.action.OpenHtmlAction;
import app.action.OpenUriAction;
import app.action.OpenUriDataAction;
import app.action.ShowNotificationAction;
import app.location.AppUtils;
import app.notice.ContentItem;
import factory.NoOpAction;
import app.view.ItemType;
import model.NotificationRecord;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseNotificationBuilder extends NotificationCardBuilder {
    public BaseNotificationBuilder(Context context) {
        super(context);
    }

    /**
     * Called from buildCard only when the payload has no "info" key and the group count i is at
     * most 1. A null result leaves the card body null.
     */
    public abstract SpannableString createInfo(NotificationRecord notification) throws JSONException;

    /**
     * Called from buildCard only when the payload has no "title" key.
     */
    public abstract SpannableString createTitle(NotificationRecord notification);

    public SpannableString createExtra(NotificationRecord notification) {
        return null;
    }

    /**
     * Its result becomes the card's hidden flag; this default leaves the card visible.
     */
    public boolean hasDetails(NotificationRecord notification) {
        return false;
    }

    @Override
    public boolean isEnabled(NotificationRecord notification) {
        // Read notifications are reported as not enabled.
        return !notification.read;
    }

    @Override
    public ContentItem buildCard(Context context, NotificationRecord notification, int i) {
        // Stored before any create* call, so subclass methods that use this.context see the
        // caller's context.
        this.context = context;
        ContentItem contentItem = new ContentItem();
        JSONObject payload = notification.info;
        try {
            SpannableString title;
            if (payload.has("title")) {
                title = new SpannableString(payload.getString("title"));
            } else {
                title = createTitle(notification);
            }
            contentItem.styledTitle = title;
            String info;
            // Body precedence: the payload "info" first, then a count with a list action when i >
            // 1, then the subclass text with a NoOpAction handler.
            if (payload.has("info")) {
                info = payload.getString("info");
                contentItem.styledBody = new SpannableString(info);
            } else if (i > 1) {
                info = null;
                contentItem.styledBody = new SpannableString(((Context) this.context).getString(R.string.args_notifications, Integer.valueOf(i)));
                contentItem.handler = new ShowNotificationAction(context, notification.type, title.toString());
            } else {
                contentItem.handler = new NoOpAction();
                info = null;
                contentItem.styledBody = createInfo(notification);
            }
            createExtra(notification);
            // Only the first matching key among html, link and externalLink applies. For link and
            // externalLink the body is rebuilt from the payload "info" text alone. A count body or
            // subclass body therefore gives way to the more_info link text on its own, with its
            // leading space.
            if (payload.has("html")) {
                contentItem.body = payload.getString("html");
                contentItem.handler = new OpenHtmlAction(context, contentItem.styledTitle.toString(), contentItem.body);
            } else if (payload.has("link")) {
                String link = payload.getString("link");
                String infoText = info != null ? info : "";
                contentItem.styledBody = new SpannableString(createInfoLink(context, infoText, context.getString(R.string.more_info)));
                // The parsed link is kept in iconUri and the same Uri is handed to the action.
                contentItem.iconUri = Uri.parse(link);
                contentItem.handler = new OpenUriDataAction(context, contentItem.styledTitle.toString(), contentItem.iconUri);
            } else if (payload.has("externalLink")) {
                String externalLink = payload.getString("externalLink");
                String infoText = info != null ? info : "";
                contentItem.styledBody = new SpannableString(createInfoLink(context, infoText, context.getString(R.string.more_info)));
                contentItem.iconUri = Uri.parse(externalLink);
                contentItem.handler = new OpenUriAction(context, Uri.parse(externalLink));
            }
            // These common fields are set last, so a JSON error earlier in the block leaves them
            // unset.
            contentItem.notificationId = notification.id;
            contentItem.timeLabel = AppUtils.formatRelativeTime(context, notification.eventTime);
            contentItem.deviceId = notification.deviceId;
            contentItem.type = ItemType.SIMPLE;
            contentItem.hidden = hasDetails(notification);
        } catch (JSONException e) {
            // On a JSON error the partly filled card is still returned rather than null.
            e.printStackTrace();
        }
        return contentItem;
    }

    /**
     * Appends linkText after a space and colours only linkText. For "Details" and "More info", the
     * text is "Details More info" and the span runs from 8 to 17. An empty info gives a span from
     * 1.
     */
    public final SpannableString createInfoLink(Context context, String info, String linkText) {
        String text = info.concat(" " + linkText);
        SpannableString spannableString = new SpannableString(text);
        int color = context.getResources().getColor(R.color.colorAccent);
        // The +1 skips the joining space, so neither span covers it.
        int linkStart = info.length() + 1;
        spannableString.setSpan(new ForegroundColorSpan(color), linkStart, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), linkStart, text.length(), 0);
        return spannableString;
    }
}
