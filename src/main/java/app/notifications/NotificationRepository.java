/*
 * Builds the notification list for a set of categories. loadNotifications starts from the records
 * LocalDatabaseHelpers.prepareList supplies, appends the matching rows from the local Notification
 * table, and then walks the combined list once. On that walk it drops the web-block types, keeps
 * each AppUsedFirstTime record on its own, and collapses every other type into the first record of
 * that type. That record's url gathers the others and its card carries their count.
 */
package app.notifications;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import text.StringUtils;

import notification.ContextProvider;

import notification.NotificationArchiver;

import model.NotificationRecord;

import event.category.EventFactory;

import app.notice.ContentItem;

import app.database.LocalDatabase;

import app.status.DeviceStatusProvider;

import encoding.LocalDatabaseHelpers;

import org.json.JSONException;

/**
 * Loads stored notifications for the given categories and merges entries of the same type into one
 * item with a count.
 */
public class NotificationRepository implements NotificationSource {
    /**
     * Captured once at construction; AppUsedFirstTime cards always use it, and other cards use it
     * only when host is null.
     */
    public Context context;
    public NotificationArchiver byIdDeleter;
    public NotificationArchiver byTypeDeleter;
    public ContextProvider host;
    public NotificationArchiver oneLoader;
    public NotificationArchiver sevenLoader;
    public NotificationArchiver sixLoader;
    public NotificationArchiver byIdArchiver;
    public NotificationArchiver byTypeArchiver;
    public NotificationArchiver zeroLoader;

    public NotificationRepository(ContextProvider contextProvider) {
        this.host = contextProvider;
        this.context = this.host.getContext();
        DeviceStatusProvider deviceStatusProvider = new DeviceStatusProvider(this.context, 17);
        // All eight loaders share one status provider.
        this.sevenLoader = new NotificationArchiver(deviceStatusProvider, 7);
        this.byIdDeleter = new NotificationArchiver(deviceStatusProvider, 5);
        this.zeroLoader = new NotificationArchiver(deviceStatusProvider, 0);
        this.oneLoader = new NotificationArchiver(deviceStatusProvider, 1);
        this.sixLoader = new NotificationArchiver(deviceStatusProvider, 6);
        this.byTypeDeleter = new NotificationArchiver(deviceStatusProvider, 4);
        this.byTypeArchiver = new NotificationArchiver(deviceStatusProvider, 2);
        this.byIdArchiver = new NotificationArchiver(deviceStatusProvider, 3);
    }

    public List<ContentItem> loadNotifications(List<String> list) {
        String categories;
        ArrayList<ContentItem> items = new ArrayList<>();
        // Only the seven loader's host context is used to build the list.
        Context loaderContext = this.sevenLoader.host.context;
        // Any records prepareList returns come before the queried rows, so in merging they become
        // the representative of their type ahead of database rows.
        ArrayList<NotificationRecord> notifications = LocalDatabaseHelpers.prepareList(loaderContext);
        if (list.size() > 0) {
            String joined = "";
            int next;
            for (int i = 0; i < list.size(); i = next) {
                next = i + 1;
                // Every category but the last gets a trailing comma inside its quotes.
                if (next < list.size()) {
                    joined = joined + "'" + list.get(i) + "',";
                } else {
                    // For ["Apps", "Web"] the loop yields 'Apps','Web', which fills the IN list.
                    joined = joined + "'" + list.get(i) + "'";
                }
            }
            categories = joined;
        } else {
            // An empty list leaves categories null before it is placed into the selection.
            categories = null;
        }
        // A row must be undeleted, unarchived (Archived null or 0) and in one of the listed
        // categories.
        String selection = "DeletionTime IS NULL AND (Archived IS NULL OR Archived= 0) AND Category IN(" + categories + ") ";
        // Pinned first, then newest, with Id breaking ties. Merging keeps the first match, so the
        // highest-ranked entry represents its group.
        Cursor cursor = LocalDatabase.database.query("Notification", LocalDatabase.notificationColumns, selection, null, null, null, "Pinned DESC, EventTime DESC, Id DESC ");
        while (cursor.moveToNext()) {
            try {
                notifications.add(LocalDatabase.readNotification(cursor));
            } catch (JSONException e) {
                // Rows that fail to parse are skipped.
                e.printStackTrace();
            }
        }
        // The cursor and the shared database are closed before any card is built, so merging and
        // card creation work only on the in-memory list.
        cursor.close();
        LocalDatabase.closeDatabase();
        // Holds the types that already produced a card, so later records of those types are passed
        // over by the outer loop.
        ArrayList<String> seenTypes = new ArrayList<>();
        for (int i = 0; i < notifications.size(); i++) {
            String type = notifications.get(i).type;
            // Web-block types are dropped entirely. AppUsedFirstTime entries are each kept
            // separately with count 0 and never merged.
            if (!type.equals("BlockedWebCategories") && !type.equals("BlockedWebDomains")) {
                if (type.equals("AppUsedFirstTime")) {
                    items.add(EventFactory.createCard(this.context, notifications.get(i), 0));
                } else if (!seenTypes.contains(type)) {
                    String url = notifications.get(i).url;
                    // For types A, B, A, A in that order, the first A becomes one card with count
                    // 3 and B one card with count 1.
                    int count = 1;
                    // The first unseen entry of a type gathers every later entry of that type.
                    for (int j = i + 1; j < notifications.size(); j++) {
                        if (notifications.get(j).type.equals(type)) {
                            // The urls of later matches are folded into the first entry's url.
                            url = StringUtils.join(notifications.get(j).url, url);
                            count++;
                        }
                    }
                    // The merged url is written back into the record itself before the card is
                    // built from it.
                    notifications.get(i).url = url;
                    Context itemContext = this.context;
                    // Prefers the host's current context and falls back to the one captured at
                    // construction.
                    if (this.host != null) {
                        itemContext = this.host.getContext();
                    }
                    // For a type with no later match the count passed is 1, and createCard may
                    // return null for a record it cannot show.
                    ContentItem card = EventFactory.createCard(itemContext, notifications.get(i), count);
                    if (card != null) {
                        // Merged items clear the time label and are marked pinned.
                        if (count > 1) {
                            card.timeLabel = null;
                            card.pinned = true;
                        }
                        items.add(card);
                        // The type is marked seen only when an item was created. If createCard
                        // returns null, a later entry of that type is tried again with its own
                        // count.
                        seenTypes.add(type);
                    }
                }
            }
        }
        // Cards come out in the order their representative records appear in the combined list.
        return items;
    }
}
