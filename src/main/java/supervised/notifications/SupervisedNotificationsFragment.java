/*
 * Shows a notification list in a RecyclerView whose adapter hands every call to a presenter
 * injected before the fragment is added. onActivityCreated wires that presenter to the host
 * activity's bitmap cache. onResume registers a local broadcast receiver and starts a background
 * load, and onPause cancels the load along with the clear and delete-all tasks. The options menu
 * offers a Clear action whose state follows filterType; confirming its dialog runs a delete-all
 * task that refreshes the adapter, menu and empty view. In usage-alerts mode, onPause also marks
 * every item read and notifies the attached refresh listener.
 */
package supervised.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.app.Activity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollator.family.R;

import java.lang.ref.WeakReference;

import app.notifications.NotificationRepository;
import app.picker.BaseWarningDialog;
import app.picker.SwipeDeleteCallback;
import app.notifications.NotificationsFragment;
import app.image.BitmapCache;
import app.loader.ImageLoader;
import notification.BaseNotificationAdapter;
import notification.NotificationListContract;
import app.family.ui.ScreenTrackingFragment;
import app.location.BackgroundTask;

public class SupervisedNotificationsFragment extends ScreenTrackingFragment implements NotificationsHost, SwipeDeleteCallback.SwipeActionListener {

    public static final String TAG = SupervisedNotificationsFragment.class.getSimpleName();

    public RecyclerView recyclerView;
    public NotificationsAdapter adapter;
    /**
     * Set from presenter in onActivityCreated. The adapter and every background task read it, so
     * it has to be set before onResume starts a load.
     */
    public NotificationListContract adapterPresenter;
    /**
     * Injected by the caller before the fragment is added, as ShowUsageAlertsListener does.
     */
    public BaseNotificationAdapter presenter;
    public TextView emptyView;
    public MenuItem deleteMenuItem;
    /**
     * Kept so onPause can cancel it and loadNotifications can tell whether the previous load's
     * state allows a new one.
     */
    public BackgroundTask loadTask;
    public BackgroundTask clearAllTask;
    public BackgroundTask deleteAllTask;
    public boolean showingUsageAlerts = false;
    /**
     * Starts at 3, the value that hides the Clear menu item in updateDeleteMenuItem; nothing in
     * this class assigns it.
     */
    public int filterType = 3;
    /**
     * Created by DeleteClickListener; onPause dismisses it if it is still showing.
     */
    public BaseWarningDialog confirmDialog;
    /**
     * Held weakly so the fragment does not keep the attached context reachable; set only when that
     * context implements the refresh listener.
     */
    public WeakReference<NotificationsFragment.NotificationsRefreshListener> listener;

    /**
     * Reloads on each local "new_notification" broadcast. It is registered in onResume and
     * unregistered in onPause, so it only reacts between those calls.
     */
    public BroadcastReceiver newNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("new_notification")) {
                loadNotifications();
            }
        }
    };

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Null when the host activity is not a BitmapCache, in which case the presenter is left
        // unwired and adapterPresenter stays null.
        BitmapCache imageCache = getHostActivity();
        if (imageCache != null) {
            imageCache.clear();

            if (presenter != null) {
                // Gives the presenter an image loader, a back-reference to this fragment and a
                // repository built around the presenter itself.
                presenter.imageLoader = new ImageLoader();
                presenter.fragment = this;
                var repository = new NotificationRepository(presenter);
                presenter.repository = repository;

                presenter.imageCache = imageCache;
                presenter.imageCache = getHostActivity();
                adapterPresenter = presenter;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof NotificationsFragment.NotificationsRefreshListener) {
            listener = new WeakReference<>((NotificationsFragment.NotificationsRefreshListener)context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not resolved against
        // container; the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_supervised_notifications, null, false);

        recyclerView = view.findViewById(R.id.fragment_supervised_notification_rv);
        // The adapter reads adapterPresenter on each call, so it can be created here even though
        // onActivityCreated sets the presenter later.
        adapter = new NotificationsAdapter();
        recyclerView.setAdapter(adapter);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Passes this fragment as the listener for swipe actions detected on the list.
        SwipeDeleteCallback swipeCallback = new SwipeDeleteCallback(getContext(), this);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        emptyView = view.findViewById(R.id.fragment_supervised_notification_no_notifications_tv);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_notification, menu);
        // Kept so updateDeleteMenuItem can replace its action view; until the menu is created it
        // is null, and the update then does nothing.
        deleteMenuItem = menu.findItem(R.id.menu_fragment_notification_delete);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        updateDeleteMenuItem();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with unregisterReceiver in onPause, so broadcasts trigger reloads only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(newNotificationReceiver, new IntentFilter("new_notification"));
        loadNotifications();
    }

    @Override
    public void onPause() {
        // Unregisters first, so no broadcast can start a new load after the running tasks are
        // cancelled below.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(newNotificationReceiver);

        if (loadTask != null) {
            loadTask.cancel();
        }

        if (clearAllTask != null) {
            clearAllTask.cancel();
        }

        if (deleteAllTask != null) {
            deleteAllTask.cancel();
        }

        // Marking read runs in a new task that is not stored, so it is never cancelled and can
        // keep running after this pause.
        if (showingUsageAlerts) {
            var bgTask = new BackgroundTask();
            bgTask.execute(new ClearReadTask(adapterPresenter));
        }

        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }

        // The refresh call happens right after the mark-read task is started, so that task may not
        // have finished yet.
        if (listener != null && showingUsageAlerts) {
            listener.get().refresh();
        }

        super.onPause();
    }

    /**
     * Returns the host activity as a BitmapCache, or null when the fragment is detached or the
     * activity does not implement it.
     */
    public final BitmapCache getHostActivity() {
        BitmapCache returnObject = null;
        Activity activity = getActivity();
        if (activity != null && activity instanceof BitmapCache) {
            returnObject = (BitmapCache)getActivity();
        }
        return returnObject;
    }

    public final void loadNotifications() {
        // a new load starts only when no task exists yet or the previous one is in state 1
        if (loadTask == null || loadTask.state == 1) {
            loadTask = new BackgroundTask();
            // The background step of ClearAllTask calls loadItems on the presenter.
            loadTask.execute(new ClearAllTask(adapterPresenter, adapter));
        }
    }

    public final void updateDeleteMenuItem() {
        if (deleteMenuItem != null) {
            // A fresh custom view is inflated on every call, and its click opens the delete
            // confirmation through DeleteClickListener.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.menu_top_custom, null);
            view.setOnClickListener(new DeleteClickListener(this));
            ViewGroup container = (ViewGroup)view;
            // The layout's first child is taken to be the label TextView; a layout with a
            // different first child would fail this cast.
            TextView tv = (TextView)container.getChildAt(0);
            tv.setText(R.string.clear);
            deleteMenuItem.setActionView(view);
            // filter type 3 hides the clear action, only filter type 1 enables it
            deleteMenuItem.setVisible(filterType != 3);

            // Worked values: filterType 1 shows an enabled item at full alpha, 3 hides it, and any
            // other value such as 2 shows it disabled at half alpha.
            boolean enable = filterType == 1;
            view.setEnabled(enable);
            tv.setAlpha(enable ? 1.0f : 0.5f);
        }
    }

    public static class ClearAllTask implements BackgroundTask.Callback {

        /**
         * Held weakly so a pending task does not keep the presenter reachable; if the presenter
         * has been collected, the work is skipped.
         */
        public WeakReference<NotificationListContract> presenter;

        public ClearAllTask(NotificationListContract presenter, NotificationsAdapter adapter) {
            this.presenter = new WeakReference<>(presenter);
            new WeakReference<>(adapter);
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public Object doInBackground() {
            if (presenter.get() != null) {
                presenter.get().loadItems();
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {

        }
    }

    /**
     * Marks all items read. It is started from onPause only when this screen shows usage alerts.
     */
    public static class ClearReadTask implements BackgroundTask.Callback {

        public WeakReference<NotificationListContract> presenter;

        public ClearReadTask(NotificationListContract presenter) {
            this.presenter = new WeakReference<>(presenter);
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public Object doInBackground() {
            if (presenter.get() != null) {
                presenter.get().markAllRead();
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {

        }
    }

    public static class DeleteNotificationTask implements BackgroundTask.Callback {

        /**
         * Adapter position of the item to remove, passed to dismissItem unchanged.
         */
        public int position;
        public WeakReference<NotificationListContract> presenter;
        public WeakReference<NotificationsAdapter> adapter;

        public DeleteNotificationTask(int position, NotificationListContract notificationueriesPresenter, NotificationsAdapter adapter) {
            this.position = position;
            this.presenter = new WeakReference<>(notificationueriesPresenter);
            this.adapter = new WeakReference<>(adapter);
        }


        @Override
        public void onPreExecute() {

        }

        @Override
        public Object doInBackground() {
            if (presenter.get() != null) {
                presenter.get().dismissItem(position);
            }
            return null;
        }

        /**
         * Runs after doInBackground; notifyDataSetChanged rebinds every row, not just the removed
         * one.
         */
        @Override
        public void onPostExecute(Object result) {

            if (adapter.get() != null) {
                adapter.get().notifyDataSetChanged();
            }
        }
    }

    /**
     * Started by ConfirmDeleteClickListener after the user confirms; clears all notifications
     * through the presenter in the background.
     */
    public static class DeleteAllTask implements BackgroundTask.Callback {

        public WeakReference<NotificationListContract> presenter;
        public WeakReference<NotificationsAdapter> adapter;

        public DeleteAllTask(NotificationListContract presenter, NotificationsAdapter adapter) {
            this.presenter = new WeakReference<>(presenter);
            this.adapter = new WeakReference<>(adapter);
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public Object doInBackground() {
            if (presenter.get() != null) {
                presenter.get().clearNotifications();
            }
            return null;
        }

        /**
         * After clearing, refreshes the list and then has the presenter update the menu and the
         * empty view; each step is skipped if its target has been collected.
         */
        @Override
        public void onPostExecute(Object result) {

            if (adapter.get() != null) {
                adapter.get().notifyDataSetChanged();
            }

            if (presenter.get() != null) {
                presenter.get().updateMenu();
                presenter.get().updateEmptyView();
            }
        }
    }

    /**
     * An inner class, so every call reads the fragment's current adapterPresenter, and each method
     * needs that field to be set.
     */
    public class NotificationsAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return adapterPresenter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds as long as the presenter's onCreateViewHolder returns
            // NotificationViewHolder instances.
            adapterPresenter.onBindViewHolder((NotificationViewHolder) holder, position);
        }

        @Override
        public int getItemViewType(int position) {
            return adapterPresenter.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            return adapterPresenter.getItemCount();
        }
    }
}
