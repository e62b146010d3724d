package app.notify;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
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

/**
 * Base for cards built from a notification payload; subclasses supply the fallback title and info
 * text.
 */
public abstract class BaseNotificationBuilder extends NotificationCardBuilder {
    public BaseNotificationBuilder(Context context) {
        super(context);
    }

    public abstract SpannableString createInfo(NotificationRecord configData) throws JSONException;

    public abstract SpannableString createTitle(NotificationRecord configData);

    public SpannableString createExtra(NotificationRecord configData) {
        return null;
    }

    public boolean hasDetails(NotificationRecord configData) {
        return false;
    }

    @Override
    public boolean isEnabled(NotificationRecord configData) {
        return !configData.read;
    }

    @Override
    public ContentItem buildCard(Context context, NotificationRecord configData, int i) {
        this.context = context;
        ContentItem contentItem = new ContentItem();
        // The payload must be non-null. It is dereferenced without a check, and only JSONException
        // is caught below.
        JSONObject jSONObject = configData.info;
        try {
            SpannableString spannableString2;
            // A payload title takes precedence over the subclass title.
            if (jSONObject.has("title")) {
                spannableString2 = new SpannableString(jSONObject.getString("title"));
            } else {
                spannableString2 = createTitle(configData);
            }
            contentItem.styledTitle = spannableString2;
            String info;
            // Body precedence: the payload "info" first, then a count with a list action when i >
            // 1, then the subclass text with a NoOpAction handler.
            if (jSONObject.has("info")) {
                info = jSONObject.getString("info");
                contentItem.styledBody = new SpannableString(info);
            } else if (i > 1) {
                info = null;
                contentItem.styledBody = new SpannableString(((Context) this.context).getString(R.string.args_notifications, Integer.valueOf(i)));
                contentItem.handler = new ShowNotificationAction(context, configData.type, spannableString2.toString());
            } else {
                contentItem.handler = new NoOpAction();
                info = null;
                contentItem.styledBody = createInfo(configData);
            }
            createExtra(configData);
            // Only one of html, link or externalLink applies, in that order, and each replaces the
            // handler set above. The link variants rebuild the body from the payload "info" alone,
            // or an empty string.
            if (jSONObject.has("html")) {
                contentItem.body = jSONObject.getString("html");
                contentItem.handler = new OpenHtmlAction(context, contentItem.styledTitle.toString(), contentItem.body);
            } else if (jSONObject.has("link")) {
                String link = jSONObject.getString("link");
                String str = info != null ? info : "";
                contentItem.styledBody = new SpannableString(createInfoLink(context, str, context.getString(R.string.more_info)));
                contentItem.iconUri = Uri.parse(link);
                contentItem.handler = new OpenUriDataAction(context, contentItem.styledTitle.toString(), contentItem.iconUri);
            } else if (jSONObject.has("externalLink")) {
                String externalLink = jSONObject.getString("externalLink");
                String str = info != null ? info : "";
                contentItem.styledBody = new SpannableString(createInfoLink(context, str, context.getString(R.string.more_info)));
                contentItem.iconUri = Uri.parse(externalLink);
                contentItem.handler = new OpenUriAction(context, Uri.parse(externalLink));
            }
            contentItem.timestamp = configData.id;
            contentItem.tag = AppUtils.formatRelativeTime(context, configData.eventTime);
            contentItem.expiry = configData.deviceId;
            contentItem.type = ItemType.SIMPLE;
            contentItem.hidden = hasDetails(configData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contentItem;
    }

    /**
     * Appends str2 after a space and colours only str2. For "Details" and "More info", the text is
     * "Details More info" and the span runs from 8 to 17. An empty str gives a span from 1.
     */
    public final SpannableString createInfoLink(Context context, String str, String str2) {
        String text = str.concat(" " + str2);
        SpannableString spannableString = new SpannableString(text);
        int color = context.getResources().getColor(R.color.colorAccent);
        int length = str.length() + 1;
        spannableString.setSpan(new ForegroundColorSpan(color), length, text.length(), 33);
        spannableString.setSpan(new UnderlineSpan(), length, text.length(), 0);
        return spannableString;
    }
}
