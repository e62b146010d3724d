/*
 * Background callback that deletes one notification by its id and then asks the fragment to reload
 * its list. Its pre- and post-execute steps do nothing.
 */
package app.notifications;

import app.database.LocalDatabase;
import app.location.BackgroundTask;

public
class DeleteNotificationTask
  implements BackgroundTask.Callback{

  public final
  NotificationsFragment fragment;

  public final
  long notificationId;

  public
  DeleteNotificationTask(NotificationsFragment fragment, long notificationId){

    this.fragment = fragment;
    this.notificationId = notificationId;
  }

  @Override
  public
  Object doInBackground(){

    LocalDatabase.deleteNotificationById(fragment.getContext(), notificationId);
    // The reload comes after the delete, so the list it builds no longer holds the removed row.
    fragment.reloadNotifications();

    return null;
  }

  @Override
  public void onPostExecute(Object result){

  }

  @Override
  public void onPreExecute(){}

}
