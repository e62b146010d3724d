/*
 * Background callback that sets Read to 1 on every notification row. It uses the fragment's
 * activity as the database context, and it does not reload the list afterwards.
 */
package app.notifications;

import android.content.ContentValues;

import android.app.Activity;

import app.database.LocalDatabase;
import app.location.BackgroundTask;

public
class MarkAllReadTask
  implements BackgroundTask.Callback{

  public final
  NotificationsFragment fragment;

  public
  MarkAllReadTask(NotificationsFragment fragment){

    this.fragment = fragment;
  }

  @Override
  public
  Object doInBackground(){

    Activity activity = fragment.getActivity();
    ContentValues values = new ContentValues();
    values.put("Read", Integer.valueOf(1));
    LocalDatabase.openDatabase(activity);
    // A null where clause updates all rows, pinned ones included, so the next load puts them in
    // the read group.
    LocalDatabase.database.update("Notification", values, null, null);
    LocalDatabase.closeDatabase();

    return null;
  }

  @Override
  public void onPostExecute(Object result){

  }

  @Override
  public void onPreExecute(){}

}
