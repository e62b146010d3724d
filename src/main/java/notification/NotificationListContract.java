/*
 * Declares what a notification list adapter provides: creating and binding view holders by view
 * type and position, counting rows and checking whether they are selectable, and reloading,
 * dismissing, clearing or marking items read.
 */
package notification;

import android.view.ViewGroup;

import supervised.notifications.NotificationViewHolder;

public interface NotificationListContract {

    public void onBindViewHolder(NotificationViewHolder paramNotificationViewHolder, int paramInt);

    public void dismissItem(int paramInt);

    public int getItemCount();

    public boolean isItemSelectable(int paramInt);

    public NotificationViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt);

    public int getItemViewType(int paramInt);

    public void updateEmptyView();

    public void loadItems();

    public void updateMenu();

    public void markAllRead();

    public void clearNotifications();
}
