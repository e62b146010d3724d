/*
 * Abstract base for the builders that turn one stored notification into a card. Subclasses supply
 * buildCard, and the base keeps a context object, offers string lookups, shows every record by
 * default and judges expiry and enablement from the read flag. Expiry uses NtpClock's time rather
 * than the device clock.
 */
package app.notify;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import app.notice.ContentItem;

import model.NotificationRecord;

import ntp.NtpClock;

/**
 * Builds the card that shows a notification of one kind.
 */
public abstract class NotificationCardBuilder {

    /**
     * Typed as Object, and each use casts it to the type it needs, so the instance must be of that
     * type.
     */
    public Object context;

    public NotificationCardBuilder(Object context) {
        this.context = context;
    }

    public abstract ContentItem buildCard(Context context, NotificationRecord notification, int index);

    public String getString(int rid) {
        return ((Context)context).getString(rid);
    }

    public String getString(int rid, String formatArg) {
        return ((Context)this.context).getString(rid, formatArg);
    }

    public boolean shouldShow(NotificationRecord notification) {
        return true;
    }

    /**
     * With the NTP clock at day 100, an unread record from day 69 is expired and one from day 70
     * is not; a read record never expires.
     */
    public boolean isExpired(NotificationRecord notification) {
        // Expired only when unread and its event lies more than 30 days before the NTP-based
        // current time.
        return notification.eventTime < NtpClock.getInstance((Context)this.context).readTime() - TimeUnit.DAYS.toMillis(30) && !notification.read;
    }

    public boolean isEnabled(NotificationRecord notification) {
        // True when notification.read is false.
        return !notification.read;
    }
}
