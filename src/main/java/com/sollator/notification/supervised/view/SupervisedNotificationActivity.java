package com.sollator.notification.supervised.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollator.activity.SubAdminActivity;
import com.sollator.family.R;
import com.sollator.notification.icon.view.NotificationIcon;

import java.util.ArrayList;
import java.util.Objects;

import app.location.BackgroundTask;
import badge.BadgeNotificationSource;
import app.notifications.NotificationSource;
import app.ui.BaseActivity;
import app.cache.CachedBitmap;
import app.cache.MemoryCache;
import app.database.LocalDatabase;
import app.family.ui.BitmapCacheFragment;
import app.rules.RuleStore;
import app.image.BitmapCache;
import app.notifications.NotificationsFragment.NotificationsRefreshListener;
import notification.NotificationListPresenter;
import notification.SecurityPresenter;
import notification.ContextProvider;
import app.status.cache.StatusCacheManager;
import supervised.notifications.ShowUsageAlertsListener;
import supervised.notifications.SupervisedNotificationsFragment;

/**
 * Hosts the security notification list and, after a notification intent, a second list stacked on
 * top. It also serves as the bitmap cache for its fragments.
 */
public class SupervisedNotificationActivity
        extends BaseActivity
        implements BitmapCache, NotificationsRefreshListener {

    public static final int DEFAULT_INDEX = 0;

    /**
     * Reloads the unread count on each "new_notification" broadcast. It is registered in onResume
     * and unregistered in onPause.
     */
    public BroadcastReceiver newNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("new_notification")) {
                    loadNotificationCount();
                }
            }
        }
    };

    public BackgroundTask deviceIdTask;
    public TextView toolbarTitle;
    public RuleStore menuHelper;
    public NotificationIcon notificationIcon;
    public BackgroundTask notificationTask;
    public MemoryCache<String, CachedBitmap> bitmapCache;
    public Long selectedDeviceId = null;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_supervised_notification);
        toolbar = findViewById(R.id.activity_supervised_notification_toolbar);
        toolbarTitle = findViewById(R.id.activity_supervised_notification_toolbar_title);
        toolbarTitle.setText(R.string.security);
        setSupportActionBar(toolbar);
        setTitle(null);
        setupHomeIcon();
        menuHelper = new RuleStore(24, null);
        notificationIcon = findViewById(R.id.activity_supervised_notification_toolbar_notification_iv);
        // The toolbar bell starts hidden. setCount only changes the badge inside it, not the
        // bell's own visibility.
        notificationIcon.setVisibility(8);
        menuHelper.notificationIcon = notificationIcon;
        menuHelper.notificationSource = new BadgeNotificationSource(menuHelper);
        notificationIcon.setOnClickListener(new ShowUsageAlertsListener(this));
        FragmentManager fragmentManager = getSupportFragmentManager();

        // The first list is tagged "security"; hasUsageAlerts looks for the "usage_alerts" tag
        // instead.
        String tag = "security";
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        SupervisedNotificationsFragment securityFragment = new SupervisedNotificationsFragment();
        securityFragment.presenter = new SecurityPresenter();
        securityFragment.showingUsageAlerts = false;
        int id = R.id.activity_supervised_notification_container;
        transaction.replace(id, securityFragment, tag);
        transaction.commit();

        // A lookup starts only when there is no task or the current one is in state 1.
        // selectedDeviceId stays null until it finishes.
        if (deviceIdTask == null || deviceIdTask.state == 1) {
            deviceIdTask = new BackgroundTask();
            deviceIdTask.execute(new DeviceIdLoader());
        }
    }

    /**
     * Uses the same guard as the device id task. It is called from onResume, refresh and each
     * broadcast.
     */
    public final void loadNotificationCount() {
        if (notificationTask == null || notificationTask.state == 1) {
            notificationTask = new BackgroundTask();
            notificationTask.execute(new NotificationCountLoader());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The cached bitmap map is cleared and the fragment holding it removed, so neither is
        // reused afterwards.
        BitmapCacheFragment callbackFragment = (BitmapCacheFragment) fragmentManager.findFragmentByTag(BitmapCacheFragment.fragmentTag);
        if (bitmapCache != null) {
            bitmapCache.clear();
            bitmapCache = null;
        }
        if (callbackFragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(callbackFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        // Only intents carrying both "type" and "title" extras open a list; all others are
        // ignored.
        if (extras != null) {
            String type = intent.getExtras().getString("type");
            String title = intent.getExtras().getString("title");
            if (type != null && title != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                SupervisedNotificationsFragment notificationsFragment = new SupervisedNotificationsFragment();
                notificationsFragment.presenter = new NotificationListPresenter(type, title);
                notificationsFragment.showingUsageAlerts = true;
                String tag;
                // The check runs before the new fragment is added. The first such intent therefore
                // tags it "security", and only later ones get "usage_alerts".
                if (hasUsageAlerts()) {
                    toolbarTitle.setText(R.string.usage_alerts);
                    tag = "usage_alerts";
                } else {
                    toolbarTitle.setText(R.string.security);
                    tag = "security";
                }
                int id = R.id.activity_supervised_notification_container;
                transaction.replace(id, notificationsFragment, tag);
                getSupportActionBar().setHomeAsUpIndicator(null);
                String backStateName = null;
                // Adds the list to the back stack, so Back returns to the previous list.
                transaction.addToBackStack(backStateName);
                transaction.commit();
                hideNotificationBadge();
            }
        }
    }

    @Override
    public void refresh() {
        loadNotificationCount();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        // While paused, stops listening and cancels any running count task. onResume registers
        // again and reloads.
        broadcastManager.unregisterReceiver(newNotificationReceiver);
        if (notificationTask != null) {
            notificationTask.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        IntentFilter filter = new IntentFilter("new_notification");
        broadcastManager.registerReceiver(newNotificationReceiver, filter);
        loadNotificationCount();
    }

    public final void hideNotificationBadge() {
        notificationIcon.setVisibility(8);
    }

    /**
     * Points bitmapCache at the map held by the callback fragment, creating the map on first use.
     * put and get dereference bitmapCache without a null check, so this must run before them.
     */
    @Override
    public void clear() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        BitmapCacheFragment callbackFragment =
                BitmapCacheFragment.ensureAttached(fragmentManager);
        MemoryCache<String, CachedBitmap> cache = callbackFragment.bitmapCache;

        if (cache == null) {
            cache = new MemoryCache<>();
            callbackFragment.bitmapCache = cache;
        }

        bitmapCache = cache;
    }

    @Override
    public void put(String s, Bitmap image) {
        CachedBitmap callback = new CachedBitmap(image);
        MemoryCache<String, CachedBitmap> callbackCallbackMap = bitmapCache;
        // The first bitmap stored for a key wins; later puts for that key are ignored.
        if (callbackCallbackMap.cache.get(s) == null) {
            callbackCallbackMap.cache.put(s, callback);
        }
    }

    public final boolean hasUsageAlerts() {
        return getSupportFragmentManager().findFragmentByTag("usage_alerts") != null;
    }

    public final void setupHomeIcon() {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            Resources resources = getResources();
            int iconId = R.drawable.ic_settings;
            BitmapDrawable settingsDrawable = (BitmapDrawable) resources.getDrawable(iconId);
            Bitmap bitmap = settingsDrawable.getBitmap();
            int size = (int) resources.getDimension(R.dimen.navigation_bar_icon);
            bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
            Drawable bitmapDrawable = new BitmapDrawable(this.getResources(), bitmap);
            Context applicationContext = this.getApplicationContext();
            int colorId = android.R.color.white;
            int color = ContextCompat.getColor(applicationContext, colorId);
            PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
            bitmapDrawable.setColorFilter(color, mode);
            actionBar.setHomeAsUpIndicator(bitmapDrawable);
        }
    }

    /**
     * With an empty back stack, the title stays "security" and the bell is hidden. Otherwise the
     * usage-alerts title is used when that fragment exists.
     */
    public void updateToolbarTitle() {
        toolbarTitle.setText(R.string.security);
        int count = getSupportFragmentManager().getBackStackEntryCount();
        int noBackStack = 0;
        if (count <= 0) {
            noBackStack = 1;
        }
        if (noBackStack == 0) {
            if (hasUsageAlerts()) {
                toolbarTitle.setText(R.string.usage_alerts);
            }
        } else {
            hideNotificationBadge();
        }
    }

    @Override
    public Bitmap get(String s) {
        CachedBitmap callback = (CachedBitmap) bitmapCache.cache.get(s);
        if (callback != null) {
            return callback.bitmap;
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Pops one fragment if any exist; otherwise falls through to p.
        if (handleBackPress()) {
            updateToolbarTitle();
        } else {
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    /**
     * Returns true only after a pop. When one entry is left, the home icon is reset before
     * popping.
     */
    public final boolean handleBackPress() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        int back = 0;
        if (count > 0) {
            if (count == 1) {
                setupHomeIcon();
            } else if (hasUsageAlerts()) {
                toolbarTitle.setText(R.string.usage_alerts);
            }
            fragmentManager.popBackStackImmediate();
            back = 1;
        }

        return back != 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == 16908332) {
            if (handleBackPress()) {
                updateToolbarTitle();
                // Returns right after a pop, so SubAdminActivity is not opened as well.
                return super.onOptionsItemSelected(menuItem);
            } else if (selectedDeviceId != null) {
                Intent intent = new Intent(this, SubAdminActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("fragment_id", 8);
                bundle.putLong("extra_device_id", selectedDeviceId);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            }
        }

        return super.onOptionsItemSelected(menuItem);
    }

    public class DeviceIdLoader implements BackgroundTask.Callback {
        @Override
        public void onPreExecute() {
        }

        @Override
        public Object doInBackground() {
            // Runs on the background task, off the main thread.
            return StatusCacheManager.getInstance(SupervisedNotificationActivity.this)
                    .getStatusId();
        }

        @Override
        public void onPostExecute(Object o) {
            Long statusId = (Long) o;
            SupervisedNotificationActivity.this.selectedDeviceId = statusId;
        }
    }

    public class NotificationCountLoader implements BackgroundTask.Callback {
        @Override
        public void onPreExecute() {
        }

        @Override
        public Object doInBackground() {
            // Counts unread, undeleted, unarchived notifications in the Usage:Data and
            // Usage:Roaming categories.
            RuleStore menuHelper = SupervisedNotificationActivity.this.menuHelper;
            Objects.requireNonNull(menuHelper);
            ArrayList list = new ArrayList<>();
            list.add("Usage:Data");
            list.add("Usage:Roaming");
            new ArrayList<>().add((ContextProvider) menuHelper.notificationIcon);
            LocalDatabase.openDatabase(SupervisedNotificationActivity.this);
            int size = list.size();
            int defaultCount = 0;
            // Quoted, comma separated category list for the IN clause
            String categories;
            if (size > 0) {
                categories = "";
                int next;
                for (int index = 0; index < list.size(); index = next) {
                    next = index + 1;
                    // Only the element appended last gets no trailing comma, which keeps the IN
                    // list valid.
                    if (next < list.size()) {
                        categories = categories + "'" + (String) list.get(index) + "',";
                    } else {
                        categories = categories + "'" + (String) list.get(index) + "'";
                    }
                }
            } else {
                categories = null;
            }
            String[] columns = {"Count(1)"};
            String selection = "Read = 0 AND DeletionTime IS NULL AND (Archived IS NULL OR Archived= 0) AND Category IN("
                    + categories + ") ";
            Cursor cursor = LocalDatabase.database.query("Notification", columns, selection, null, null, null,
                    "Pinned DESC, EventTime DESC, Id DESC ");
            // An empty cursor yields a count of 0.
            int count = cursor.moveToNext() ? cursor.getInt(0) : defaultCount;
            cursor.close();
            // The database is opened and closed on every run.
            LocalDatabase.closeDatabase();
            return count;
        }

        @Override
        public void onPostExecute(Object o) {
            Integer count = (Integer) o;
            // Updates the badge with the count; values above 50 show plus_fifty.
            notificationIcon.setCount(count.intValue());
        }
    }
}
