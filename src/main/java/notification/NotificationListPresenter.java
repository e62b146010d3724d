/*
 * Builds a single notification section for one notification type. loadItems reads unarchived,
 * undeleted rows of that type from the local database, turns each record into a card through
 * EventFactory, and puts a header titled sectionTitle first. It also folds the card severities
 * into severitySummary, which colors the header when it is bound, and sets hasAlerts, which
 * updateMenu uses to choose the fragment's filter type and whether the delete item shows. The
 * rebuilt list goes into items on the UI thread, and only while the fragment is added. fragment
 * must hold a SupervisedNotificationsFragment and repository a NotificationRepository.
 */
package notification;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.SpannableString;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import app.database.LocalDatabase;
import app.notice.ContentItem;
import app.notifications.NotificationRepository;
import app.view.ItemType;
import common.AppUtils;
import event.category.EventFactory;
import model.NotificationRecord;
import org.json.JSONException;
import encoding.LocalDatabaseHelpers;
import supervised.notifications.NotificationViewHolder;
import supervised.notifications.NotificationsHost;
import supervised.notifications.SupervisedNotificationsFragment;
import text.StringUtils;

public class NotificationListPresenter  extends BaseNotificationAdapter{

    public boolean hasAlerts = false;
    public String notificationType = null;
    public String sectionTitle = null;
    public String severitySummary;

    /**
     * notificationType filters the query in loadItems and picks the path in clearNotifications.
     * sectionTitle becomes the header text.
     */
    public NotificationListPresenter(String notificationType, String sectionTitle) {
        this.notificationType = notificationType;
        this.sectionTitle = sectionTitle;
    }

    @Override
    public void onBindViewHolder(final NotificationViewHolder paramNotificationViewHolder, int paramInt) {
        // The header background follows the folded summary. For example, a summary of "medium"
        // gives a severity_medium background with white text. super returns right after setting
        // the section text, so these colors stay.
        if (paramNotificationViewHolder.viewType == ItemType.SECTION) {
            paramNotificationViewHolder.sectionTitle.setBackgroundResource(severityColor(this.severitySummary));
            paramNotificationViewHolder.sectionTitle.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        }
        super.onBindViewHolder(paramNotificationViewHolder, paramInt);
    }

    @Override
    public void updateEmptyView() {
        // Index 0 is always the section header, so a size of 1 means no notifications and the
        // empty view shows instead of the list.
        if (this.items.size() > 1) {
            ((SupervisedNotificationsFragment) this.fragment).emptyView.setVisibility(8);
            ((SupervisedNotificationsFragment) this.fragment).recyclerView.setVisibility(0);
        } else {
            ((SupervisedNotificationsFragment) this.fragment).emptyView.setVisibility(0);
            ((SupervisedNotificationsFragment) this.fragment).recyclerView.setVisibility(8);
        }
    }

    @Override
    public void loadItems() {
        final List<ContentItem> newItems = new ArrayList<ContentItem>();
        NotificationRepository notificationRepository = (NotificationRepository) this.repository;

        String notificationType = this.notificationType;
        Context databaseContext = notificationRepository.sevenLoader.host.context;
        AtomicInteger openCount = LocalDatabase.openCount;
        // sourceItems begins with whatever prepareList returns, and the query rows are appended
        // after it.
        ArrayList<NotificationRecord> sourceItems = LocalDatabaseHelpers.prepareList(databaseContext);
        SQLiteDatabase database = LocalDatabase.database;
        String[] columns = LocalDatabase.notificationColumns;
        // The type is bound through the ? placeholder. Pinned rows come first, then later event
        // times, then higher ids.
        Cursor cursor = database.query("Notification", columns,
                "DeletionTime IS NULL AND Type = ? AND (Archived IS NULL OR Archived= 0 )", new String[] {notificationType},
                null, null, "Pinned DESC, EventTime DESC, Id DESC ");
        // A row that fails JSON parsing is logged and skipped, and the remaining rows are still
        // read.
        while (cursor.moveToNext()) {
            try {
                sourceItems.add(LocalDatabase.readNotification(cursor));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The cursor is closed before the database is closed.
        cursor.close();
        LocalDatabase.closeDatabase();

        Context cardContext = notificationRepository.context;
        // The host's context is preferred for building cards when a host is set.
        if (notificationRepository.host != null) {
            cardContext = notificationRepository.host.getContext();
        }

        List<ContentItem> notificationItems = new ArrayList<ContentItem>();

        for (NotificationRecord notification : sourceItems) {
            String type = notification.type;
            ContentItem item = null;

            // Blocked web category and domain events never appear in this list. Events for which
            // createCard returns null are dropped.
            if ((!type.equals("BlockedWebCategories")) &&
                    (!type.equals("BlockedWebDomains"))) {

                item = EventFactory.createCard(cardContext, notification, 1);


                if (item != null) {
                    notificationItems.add(item);
                }
            }
        }

        // True only when the first item is not already pinned. updateMenu reads this flag.
        this.hasAlerts = ((!notificationItems.isEmpty()) && (!notificationItems.get(0).pinned));

        String title =  this.sectionTitle;
        // The header is pinned so that isItemSelectable rejects it, and it always sits at index 0.
        ContentItem section = new ContentItem();
        section.styledTitle = new SpannableString(title);
        section.pinned = true;
        section.type = ItemType.SECTION;

        newItems.add(section);

        // Reset before folding: the summary starts at the first item's severity and keeps the most
        // severe one after it. With no items it stays null, which gives the ok color.
        this.severitySummary = null;

        for (ContentItem item : notificationItems) {
            String summary = this.severitySummary;

            // The body moves into the title slot so it shows as the main text. severity keeps the
            // severity string used for the icon and color.
            this.severitySummary = (summary == null ? item.severity : StringUtils.mostSevere(summary, item.severity));
            item.styledTitle = item.styledBody;
            item.styledBody = null;
            newItems.add(item);
        }

        NotificationsHost fragment = this.fragment;

        // Clearing and refilling items before notifyDataSetChanged makes the redraw read the new
        // rows. updateMenu runs last so that it sees the new hasAlerts.
        Runnable updateListTask = new Runnable() {
            public void run() {
                items.clear();
                items.addAll(newItems);
                ((SupervisedNotificationsFragment) NotificationListPresenter.this.fragment).adapter.notifyDataSetChanged();
                updateMenu();
            }
        };

        // If the fragment is detached or has no activity, the rebuilt list is discarded and items
        // keeps its old contents.
        if (((SupervisedNotificationsFragment) fragment).isAdded()) {
            Activity activity = ((SupervisedNotificationsFragment) fragment).getActivity();
            if (activity != null)
            {
                activity.runOnUiThread(updateListTask);
            }
        }
    }

    @Override
    public void updateMenu() {
        // With alerts, the filter type becomes 1 and the fragment refreshes its delete item.
        // Otherwise the filter type becomes 3 and the delete item is hidden.
        if (this.hasAlerts) {
            ((SupervisedNotificationsFragment)this.fragment).filterType = 1;
            ((SupervisedNotificationsFragment)this.fragment).updateDeleteMenuItem();
        }
        else {
            ((SupervisedNotificationsFragment)this.fragment).filterType = 3;
            // The fragment may have no delete menu item, so it is hidden only when one exists.
            if (((SupervisedNotificationsFragment) this.fragment).deleteMenuItem != null) {
                ((SupervisedNotificationsFragment) this.fragment).deleteMenuItem.setVisible(false);
            }

        }

    }

    @Override
    public void clearNotifications() {
        NotificationRepository notificationRepository = (NotificationRepository)this.repository;
        String notificationType = this.notificationType;
        Objects.requireNonNull(notificationRepository);
        // Special types are archived by type and all other types go through byTypeDeleter. Both
        // paths then reload the list.
        if (AppUtils.isSpecialType(notificationType)) {
            notificationRepository.byTypeArchiver.archiveByType(notificationType);
        }
        else {
            notificationRepository.byTypeDeleter.archiveByType(notificationType);
        }
        loadItems();
    }
}
