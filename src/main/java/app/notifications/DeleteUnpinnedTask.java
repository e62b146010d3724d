/*
 * Background callback that deletes every notification row whose Pinned column is 0 and then asks
 * the fragment to reload. This backs the clear action.
 */
package app.notifications;

import app.database.LocalDatabase;
import app.location.BackgroundTask;

public
class DeleteUnpinnedTask
  implements BackgroundTask.Callback{

  public final
  NotificationsFragment fragment;

  public
  DeleteUnpinnedTask(NotificationsFragment fragment){

    this.fragment = fragment;
  }

  @Override
  public
  Object doInBackground(){

    LocalDatabase.openDatabase(fragment.getContext());
    // Pinned rows are kept. The 0 is passed as a string bind argument for the placeholder.
    LocalDatabase.database.delete(
      "Notification", "Pinned = ?",
      new String[]{String.valueOf(0)}
    );
    LocalDatabase.closeDatabase();


    fragment.reloadNotifications();

    return null;
  }

  @Override
  public void onPostExecute(Object result){

  }

  @Override
  public void onPreExecute(){}

}
