/*
 * Archives notifications in the local database either by marking rows or by deleting them, chosen
 * by the type fixed at construction. Each marking path opens the database, sets the Archived
 * column to 1 on matching rows, closes it, and reports whether any row changed. Other types hand
 * off to LocalDatabase delete helpers.
 */
package notification;

import android.content.ContentValues;

import app.database.LocalDatabase;
import app.status.DeviceStatusProvider;

public class NotificationArchiver {
	public final int type;
	public DeviceStatusProvider host;

	public NotificationArchiver (DeviceStatusProvider device, int type) {
		this.type = type;
		this.host = device;
	}

	public boolean archiveById (long id) {
		switch (type) {
			// Only type 3 marks by id; every other type, type 2 included, deletes the row.
			case 3: {
				LocalDatabase.openDatabase (host.context);
                                  ContentValues values = new ContentValues ();
                                  values.put ("Archived", 1);
                                  // True when at least one row with this id was updated.
                                  boolean archived = LocalDatabase.database.update ("Notification", values, "Id = ?", new String[] { String.valueOf (id) }) != 0;
                                LocalDatabase.closeDatabase ();
				return archived;
			}
			default: {
				return LocalDatabase.deleteNotificationById (host.context, id);
			}
		}
	}
	public boolean archiveByType (String notificationType) {
		switch (type) {
			// Only type 2 marks by notification type; every other type, type 3 included, deletes
			// the matching rows.
			case 2: {
				LocalDatabase.openDatabase (host.context);
                                  ContentValues values = new ContentValues ();
                                  values.put ("Archived", 1);
                                  boolean archived = LocalDatabase.database.update ("Notification", values, "Type = ?", new String[] { notificationType }) > 0;
                                LocalDatabase.closeDatabase ();
				return archived;
			}
			default: {
				return LocalDatabase.deleteNotificationsByType (this.host.context, notificationType);
			}
		}
	}
}
