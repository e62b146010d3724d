/*
 * Satisfies NotificationSource only by holding the RuleStore passed in, and declares no methods of
 * its own.
 */
package badge;

import app.notifications.NotificationSource;
import app.rules.RuleStore;

/**
 * The notifications counted on the toolbar bell's badge.
 */
public class BadgeNotificationSource implements NotificationSource {
    public final RuleStore host;

    public BadgeNotificationSource(RuleStore host) {
        this.host = host;
    }
}
