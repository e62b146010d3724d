/*
 * Shows the stored notifications in a RecyclerView, ordered pinned first, with section headers for
 * new and old items, and offers a clear action and swipe deletion. Each reload runs
 * LoadNotificationsTask on a BackgroundTask: doInBackground queries the rows and builds cards and
 * group indices, then onPostExecute refills the adapter, inserts headers, switches the empty view
 * and sets the clear action's state. Reloads happen on every resume and on local broadcasts, which
 * are registered in onResume and unregistered in onPause. A static reloadPending flag, shared by
 * all loads, queues one extra reload while a load is running. Pausing marks all notifications read
 * and tells an optional refresh listener.
 */
package app.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.LocalDatabase;
import app.loader.ImageLoader;
import app.family.ui.ScreenTrackingFragment;
import app.image.BitmapCache;
import app.list.NotificationAdapter;
import app.location.BackgroundTask;
import app.notice.ContentItem;
import app.picker.BaseWarningDialog;
import encoding.LocalDatabaseHelpers;
import app.view.ItemType;
import event.category.EventFactory;
import model.NotificationRecord;

import com.sollator.activity.SubAdminActivity;
import com.sollator.family.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public
class NotificationsFragment
extends ScreenTrackingFragment
implements NotificationAdapter.NotificationCallback{

  public static String TAG = NotificationsFragment.class.getSimpleName();

  /**
   * Notified from onPause, right after the mark-all-read task has been queued.
   */
  public
  interface NotificationsRefreshListener{

    void refresh();
  }

  /**
   * Held weakly. onPause checks both for an unset reference and for a cleared one.
   */
  public WeakReference<NotificationsRefreshListener> refreshListenerRef;

  public
  RecyclerView recyclerView;
  public
  TextView emptyView;

  public
  NotificationAdapter adapter;
  /**
   * Latest load. reloadNotifications starts a new one only when this is null or its state is 1,
   * and onDestroyView cancels it.
   */
  public
  BackgroundTask loadTask;

  /**
   * Replaced on each tap of the clear action, and dismissed in onDestroyView if set.
   */
  public BaseWarningDialog deleteDialog;

  /**
   * Menu item that shows the clear action
   */
  public
  MenuItem deleteMenuItem;

  /**
   * Handed to the adapter when the view is created.
   */
  public
  List<ContentItem> notifications = new ArrayList<>();

  /**
   * Holds the clear action's state inverted while deleteMenuItem does not exist yet.
   * onPrepareOptionsMenu reads it and then resets it to false, so with nothing stored the action
   * ends up enabled.
   */
  public
  boolean deleteEnabled = false;

  @Override
  public
  String getScreenName(){

    return NotificationsFragment.class.getSimpleName();
  }

  /**
   * Builds an intent for SubAdminActivity that carries the title, a fragment_id of 13 and one
   * caller-chosen string extra, all in a single Bundle.
   */
  public static
  Intent createIntent(Context context, String title, String extraKey, String extraContent){

    Intent intent = new Intent(context, SubAdminActivity.class);
    Bundle args = new Bundle();
    args.putString("title", title);
    args.putInt("fragment_id", 13);
    args.putString(extraKey, extraContent);
    intent.putExtras(args);
    return intent;
  }


  /**
   * Shows the clear action in the menu, enabled or not. If the menu is not created yet,
   * the state is kept until the menu is prepared.
   */
  public final void updateDeleteAction(boolean dialogOpen){

    // The parameter acts as the enabled flag. Stored inverted here, it is restored by
    // onPrepareOptionsMenu's updateDeleteAction(!deleteEnabled). Example: a call with false stores
    // true, and the later call passes false again.
    if(deleteMenuItem == null){

      deleteEnabled = !dialogOpen;
    }
    else{

      // Once applied, the stored value is reset, so a later onPrepareOptionsMenu passes true.
      deleteEnabled = false;

      // When the fragment has no context, the current action view is left unchanged.
      if(getContext() != null){

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new action view is inflated on every call and replaces the previous one on the menu
        // item.
        View deleteActionView = inflater.inflate(R.layout.menu_top_custom, null);
        deleteActionView.setOnClickListener(new View.OnClickListener(){

          @Override
          public
          void onClick(View view){

            // Each tap builds a new dialog. Confirming it runs ConfirmDeleteClickListener, which
            // deletes all unpinned notifications.
            deleteDialog = new BaseWarningDialog(NotificationsFragment.this, R.string.confirm_notification_delete_dialog_description);
            deleteDialog.setPositiveButton(R.string.yes, new ConfirmDeleteClickListener(NotificationsFragment.this, deleteDialog));
            deleteDialog.setNegativeText(R.string.no);
            deleteDialog.show();
          }
        });
        ViewGroup viewGroup = (ViewGroup)deleteActionView;
        // The layout's first child is cast to the TextView that shows the label.
        TextView textView = (TextView)viewGroup.getChildAt(0);
        textView.setText(R.string.clear);

        deleteMenuItem.setActionView(deleteActionView);
        // A disabled view takes no taps, and its label is drawn at half opacity to match.
        deleteActionView.setEnabled(dialogOpen);
        textView.setAlpha(dialogOpen ? 1F : 0.5F);
      }
    }
  }

  @Override
  public
  void onAttach(Context context){

    super.onAttach(context);

    // Cached bitmaps are cleared on each attach, but only when the host activity implements
    // BitmapCache.
    BitmapCache bitmapCache = getActivity() instanceof BitmapCache ? (BitmapCache)getActivity() : null;
    if(bitmapCache != null){

      bitmapCache.clear();
    }
  }

  @Override
  public
  void onCreate(Bundle savedInstanceState){

    super.onCreate(savedInstanceState);

    // this fragment has an options menu
    setHasOptionsMenu(true);
  }

  @Override
  public
  void onCreateOptionsMenu(Menu menu, MenuInflater inflater){

    inflater.inflate(R.menu.fragment_notification, menu);
    // Kept so that updateDeleteAction can install its custom action view on this item.
    deleteMenuItem = menu.findItem(R.id.menu_fragment_notification_delete);
  }

  @Override
  public
  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

    View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);

    recyclerView = (RecyclerView)rootView.findViewById(R.id.fragment_notification_rv);
    emptyView = (TextView)rootView.findViewById(R.id.fragment_notification_tv);

    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(mLayoutManager);
    ImageLoader divider = new ImageLoader(1);

    BitmapCache bitmapCache = getActivity() instanceof BitmapCache ? (BitmapCache)getActivity() : null;
    // This fragment is passed as the callback. SwipeToDeleteCallback later casts adapter.callback
    // back to NotificationsFragment.
    adapter = new NotificationAdapter(getContext(), divider, bitmapCache, notifications, this);
    recyclerView.setAdapter(adapter);

    // Swipes are handled by SwipeToDeleteCallback, which blocks pinned rows and section headers.
    SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(getContext(), adapter);
    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeToDeleteCallback);
    itemTouchHelper.attachToRecyclerView(recyclerView);

    return rootView;
  }

  @Override
  public
  void onDestroyView(){

    // Cancels any current load and dismisses an open clear dialog before the views are destroyed.
    if(loadTask != null){

      loadTask.cancel();
    }

    if(deleteDialog != null){

      deleteDialog.dismiss();
    }

    super.onDestroyView();
  }

  @Override
  public
  void onPause(){

    // Marks every notification read on each pause, so the cards seen now fall into the old group
    // on the next load.
    new BackgroundTask().execute(new MarkAllReadTask(this));

    // The listener is refreshed right after the task is queued, which may be before that task
    // finishes.
    if(refreshListenerRef != null && refreshListenerRef.get() != null){

      refreshListenerRef.get().refresh();
    }

    super.onPause();

    // Unregistered after super.onPause, pairing with the registration in onResume. Broadcasts sent
    // while paused cause no reload.
    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(notificationReceiver);
  }

  @Override
  public
  void onPrepareOptionsMenu(Menu menu){

    // Applies a state that was stored before the menu existed (see updateDeleteAction), then
    // clears it.
    updateDeleteAction(!deleteEnabled);
    deleteEnabled = false;
  }

  @Override
  public
  void onResume(){

    super.onResume();

    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
    IntentFilter filter = new IntentFilter();
    // Any of these five actions triggers a reload of the list.
    filter.addAction("new_notification");
    filter.addAction("member_synchronized");
    filter.addAction("device_configuration_synchronized");
    filter.addAction("waypoint_synchronized");
    filter.addAction("location_synchronized");
    localBroadcastManager.registerReceiver(notificationReceiver, filter);

    // Reloads on every resume, because broadcasts are not received while the screen is paused.
    reloadNotifications();
  }


  public BroadcastReceiver notificationReceiver = new BroadcastReceiver(){

    @Override
    public
    void onReceive(Context context, Intent intent){

      // member_synchronized and the four other registered actions each lead to a reload. Any other
      // action is ignored.
      if(intent.getAction().equals("member_synchronized")){

        reloadNotifications();
      }
      else if(
        intent.getAction().equals("new_notification") ||
        intent.getAction().equals("device_configuration_synchronized") ||
        intent.getAction().equals("waypoint_synchronized") ||
        intent.getAction().equals("location_synchronized")
      ){

        reloadNotifications();
      }
    }

  };


  /**
   * Loads the notification list again
   */
  public final void reloadNotifications(){

    // A load that is still running reloads again once it has finished
    if(loadTask == null || loadTask.state == 1){

      loadTask = new BackgroundTask();
      loadTask.execute(new LoadNotificationsTask(this, adapter));
    }
    else{

      // The flag is static, so several calls during one load collapse into a single extra reload.
      LoadNotificationsTask.reloadPending = true;
    }
  }

  /**
   * Chooses between the empty text and the list by the adapter's item count, and that count
   * includes section headers.
   */
  public final void updateEmptyView(){

    if(adapter.getItemCount() == 0){
      emptyView.setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.GONE);
    }
    else{
      emptyView.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Queries the rows in doInBackground and turns them into cards and group indices, which
   * onPostExecute applies to the adapter. Weak references keep a running load from holding the
   * fragment and adapter alive.
   */
  public static
  class LoadNotificationsTask
  implements BackgroundTask.Callback{

    public static
    boolean reloadPending;

    public
    WeakReference<NotificationsFragment> fragmentRef;
    public
    WeakReference<NotificationAdapter> adapterRef;

    /**
     * Cards in query order. Dropped records leave no gap, so the indices match positions in this
     * list.
     */
    public List<ContentItem> notifications = new ArrayList<>();

    /**
     * Index of the last pinned notification, -1 if there is none
     */
    public int lastPinnedIndex = -1;

    /**
     * Index of the first unread notification, -1 if there is none
     */
    public int firstUnreadIndex = -1;

    /**
     * Index of the first read notification, -1 if there is none
     */
    public int firstReadIndex = -1;

    public
    LoadNotificationsTask(NotificationsFragment fragment, NotificationAdapter adapter){

      fragmentRef = new WeakReference<>(fragment);
      adapterRef = new WeakReference<>(adapter);
    }

    @Override
    public
    Object doInBackground(){

      // A collected fragment means nothing is loaded, and onPostExecute then returns early as
      // well.
      if(fragmentRef.get() != null){

        Context context = fragmentRef.get().getContext();

        // The records list comes from prepareList, and the query below appends its rows to it.
        ArrayList<NotificationRecord> records = LocalDatabaseHelpers.prepareList(context);
        // Rows with a DeletionTime are left out. The rest come pinned first, then newest event
        // time, with Id breaking ties.
        Cursor cursor = LocalDatabase.database.query(
          "Notification", LocalDatabase.notificationColumns, "DeletionTime IS NULL", null, null, null,
          "Pinned DESC, EventTime DESC, Id DESC "
        );
        while(cursor.moveToNext()){

          try{

            // A row whose JSON fails to parse is logged and skipped, and the remaining rows still
            // load.
            records.add(LocalDatabase.readNotification(cursor));
          }
          catch(JSONException e){

            e.printStackTrace();
          }
        }
        cursor.close();
        LocalDatabase.closeDatabase();

        int eventIndex = 0;
        for(NotificationRecord notification : records){

          // Records for which createCard returns null are dropped and do not advance eventIndex.
          ContentItem contentItem = EventFactory.createCard(context, notification, 1);

          if(contentItem == null){
            continue;
          }

          // Each item updates at most one index. Example: pinned, pinned, read false, read
          // true gives lastPinnedIndex 1, firstUnreadIndex 2, firstReadIndex 3.
          if(contentItem.pinned && eventIndex > lastPinnedIndex){

            lastPinnedIndex = eventIndex;
          }
          else if(!contentItem.read && firstUnreadIndex == -1){

            // The pinned branch is tried first, so a pinned card never sets the unread or read
            // index.
            firstUnreadIndex = eventIndex;
          }
          else if(contentItem.read && firstReadIndex == -1){

            firstReadIndex = eventIndex;
          }

          notifications.add(contentItem);
          eventIndex++;
        }
      }

      return null;
    }

    @Override
    public void onPostExecute(Object result){

      NotificationAdapter adapter = adapterRef.get();
      NotificationsFragment fragment = fragmentRef.get();
      if(fragment == null || adapter == null){
        return;
      }

      // The new header appears only when pinned cards sit above unread ones. Without pins, the
      // unread cards lead the list and need no header.
      boolean showUnreadSection =
        firstUnreadIndex != -1 &&
        lastPinnedIndex != -1
      ;

      // The old header appears only when pinned or unread cards come before the read ones.
      // Example: unread at 0 and 1 with read from 2 gives readSectionIndex 2, while a list of read
      // cards only gets no header.
      boolean showRead =
        firstReadIndex != -1 &&
        (lastPinnedIndex != -1 || firstUnreadIndex != -1)
      ;

      boolean onlyPinnedItems =
        lastPinnedIndex != -1 &&
        firstReadIndex == -1 &&
        firstUnreadIndex == -1
        ;

      // Clear deletes only unpinned rows, so it is offered only when at least one unpinned card
      // exists. Example: three pinned cards alone give onlyPinnedItems true, so the action is
      // disabled.
      boolean deleteEnabled = !notifications.isEmpty() && !onlyPinnedItems;

      fragment.updateDeleteAction(deleteEnabled);

      if(showRead){
        adapter.readSectionIndex = firstReadIndex;
      }
      else{
        adapter.readSectionIndex = -1;
      }

      if(showUnreadSection){
        adapter.unreadSectionIndex = firstUnreadIndex;
      }
      else{
        adapter.unreadSectionIndex = -1;
      }

      // The adapter's list is rebuilt in place from this load's cards.
      adapter.items.clear();
      adapter.items.addAll(notifications);

      // section headers
      if(adapter.readSectionIndex != -1){

        // The old header goes in first. The new header then goes in at a smaller index and shifts
        // it down by one. Example: unread from 2 and read from 5 puts the old header at 5, then
        // the new header at 2 moves it to 6, right above the first read card at 7.
        ContentItem section = new ContentItem();
        section.styledTitle = new SpannableString(adapter.context.getResources().getString(R.string.old_notifications));
        section.type = ItemType.SECTION;
        adapter.items.add(adapter.readSectionIndex, section);
      }

      if(adapter.unreadSectionIndex != -1){

        ContentItem section = new ContentItem();
        section.styledTitle = new SpannableString(adapter.context.getResources().getString(R.string.new_notifications));
        section.type = ItemType.SECTION;
        adapter.items.add(adapter.unreadSectionIndex, section);
      }

      // A full change notice is used because the whole list was replaced.
      adapter.notifyDataSetChanged();
      fragment.updateEmptyView();

      // Acts on a reload that was asked for while this load ran, then clears the shared flag.
      if(reloadPending){

        fragment.reloadNotifications();
        LoadNotificationsTask.reloadPending = false;
      }
    }

    @Override
    public void onPreExecute(){}

  }
}
