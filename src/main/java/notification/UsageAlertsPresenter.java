/*
 * Presents usage alerts for the data and roaming categories. loadItems puts a section header
 * first, adds the repository's notifications for those two categories, and swaps the result into
 * items on the UI thread. markAllRead sets Read to 1 directly in the local database on every
 * undeleted notification row in the same categories.
 */
package notification;

import android.content.ContentValues;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.sollator.family.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import app.database.LocalDatabase;
import app.notifications.NotificationRepository;
import common.AppUtils;
import supervised.notifications.SupervisedNotificationsFragment;

public class UsageAlertsPresenter extends BaseNotificationAdapter
{
  @Override
  public void loadItems()
  {
    ArrayList newItems = new ArrayList();
    // The header goes first, so it sits at index 0, as in the other presenters.
    newItems.add(AppUtils.createSectionItem(((Fragment)this.fragment).getContext(), R.string.usage_alerts));
    NotificationRepository notificationRepository = (NotificationRepository)this.repository;
    ArrayList categories = new ArrayList();
    categories.add("Usage:Data");
    categories.add("Usage:Roaming");
    newItems.addAll(notificationRepository.loadNotifications(categories));
    // items changes only on the UI thread, as in the other presenters, and the list is redrawn.
    SupervisedNotificationsFragment fragment = (SupervisedNotificationsFragment) this.fragment;
    if (fragment.isAdded() && fragment.getActivity() != null) {
      fragment.getActivity().runOnUiThread(new Runnable() {
        public void run() {
          items.clear();
          items.addAll(newItems);
          fragment.adapter.notifyDataSetChanged();
        }
      });
    }
  }
  
  @Override
  public void markAllRead()
  {
    ArrayList categories = new ArrayList();
    categories.add("Usage:Data");
    categories.add("Usage:Roaming");
    NotificationRepository notificationRepository = (NotificationRepository)this.repository;
    
    Context context = notificationRepository.oneLoader.host.context;
	AtomicInteger openCount = LocalDatabase.openCount;
	ContentValues contentValues = new ContentValues();
	contentValues.put("Read", Integer.valueOf(1));
	String quotedCategories = null;
	// Each category is wrapped in single quotes, with a comma after all but the last one.
	// ["Usage:Data", "Usage:Roaming"] becomes 'Usage:Data','Usage:Roaming', giving the selection
	// DeletionTime IS NULL AND Category IN('Usage:Data','Usage:Roaming').
	if (categories.size() > 0) {
	  quotedCategories = "";
	  for (int j = 0; j < categories.size(); j++)
		if (j + 1 < categories.size()) {
		  quotedCategories = quotedCategories + "'" + (String)categories.get(j) + "',";
		} else {
		  quotedCategories = quotedCategories + "'" + (String)categories.get(j) + "'";
		} 
	} 
	StringBuilder selectionBuilder = new StringBuilder();
	selectionBuilder.append("DeletionTime IS NULL AND ");
	selectionBuilder.append("Category");
	selectionBuilder.append(" IN(");
	selectionBuilder.append(quotedCategories);
	selectionBuilder.append(") ");
	String selection = selectionBuilder.toString();
  
	// The database is opened with the loader host's context and closed after the update. The
	// selection args are null because the categories are written into the selection string itself.
	LocalDatabase.openDatabase(context);
	LocalDatabase.database.update("Notification", contentValues, selection, null);
	LocalDatabase.closeDatabase();
  }
}
