package supervised.notifications;

/**
 * The screen a notification presenter shows its list in.
 */
public interface NotificationsHost {
}
