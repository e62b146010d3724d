package notification2;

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

/**
 * Usage alerts list covering the data and roaming categories only.
 */
public class UsageAlertsPresenter extends BaseNotificationAdapter
{
  @Override
  public void loadItems()
  {
    ArrayList newItems = new ArrayList();
    newItems.add(AppUtils.createSectionItem(((Fragment)this.fragment).getContext(), R.string.usage_alerts));
    NotificationRepository notificationRepository = (NotificationRepository)this.repository;
    ArrayList localArrayList = new ArrayList();
    localArrayList.add("Usage:Data");
    localArrayList.add("Usage:Roaming");
    newItems.addAll(notificationRepository.loadNotifications(localArrayList));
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
    ArrayList localArrayList = new ArrayList();
    localArrayList.add("Usage:Data");
    localArrayList.add("Usage:Roaming");
    NotificationRepository notificationRepository = (NotificationRepository)this.repository;
    
    Context context = notificationRepository.oneLoader.host.context;
	AtomicInteger openCount = LocalDatabase.openCount;
	ContentValues contentValues = new ContentValues();
	contentValues.put("Read", Integer.valueOf(1));
	String str1 = null;
	// Builds a quoted list with commas only between entries, for example
	// 'Usage:Data','Usage:Roaming'.
	if (localArrayList.size() > 0) {
	  str1 = "";
	  for (int j = 0; j < localArrayList.size(); j++)
		if (j + 1 < localArrayList.size()) {
		  str1 = str1 + "'" + (String)localArrayList.get(j) + "',";
		} else {
		  str1 = str1 + "'" + (String)localArrayList.get(j) + "'";
		} 
	} 
	StringBuilder stringBuilder2 = new StringBuilder();
	stringBuilder2.append("DeletionTime IS NULL AND ");
	stringBuilder2.append("Category");
	stringBuilder2.append(" IN(");
	stringBuilder2.append(str1);
	stringBuilder2.append(") ");
	// For example: DeletionTime IS NULL AND Category IN('Usage:Data','Usage:Roaming').
	String str2 = stringBuilder2.toString();
  
	// Marks every non-deleted row in these categories as read, opening the database first and
	// closing it afterwards.
	LocalDatabase.openDatabase(context);
	LocalDatabase.database.update("Notification", contentValues, str2, null);
	LocalDatabase.closeDatabase();
  }
}
