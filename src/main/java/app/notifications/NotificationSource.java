package app.notifications;

/**
 * Where a notification list or badge reads its notifications from.
 */
public interface NotificationSource {
}
