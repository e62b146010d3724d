/*
 * Shows one device's web history for a single day, which the user picks through a
 * HistoryNavigation header bar, and shows a warning when that device's accessibility setting is
 * disabled. loadHeaders builds one header per day of the plan's history length. Each header change
 * reloads that day's records from the local database into the shared items list and starts a
 * FaviconTask for every entry that has no cached icon. An AccessibilityTask runs on start and on
 * each device configuration sync to show or hide the warning layout. The broadcast receiver and
 * the favicon downloads follow resume and pause, while the accessibility task and the billing
 * dialog are released in onDestroy.
 */
package app.family.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.analytics.Analytics;
import app.data.DeviceConfigurationRecord;
import app.data.WebActivityRecord;
import app.data.model.DeviceRecord;
import app.database.LocalDatabase;
import app.list.ContactEntry;
import app.list.WebActivityAdapter;
import app.location.AppPreferences;
import app.location.AppUtils;
import app.location.BackgroundTask;
import app.picker.InAppBillingDialog;
import com.sollator.family.R;
import com.sollator.ui.HistoryNavigation;
import database.ApiClient;
import database.ApiException;
import ntp.NtpClock;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChildWebActivityFragment extends BaseFragment
    implements HistoryNavigation.HistoryListener
{
    /**
     * Set in onAttach and used for database, adapter and broadcast calls; onCreate builds the
     * adapter from it, so attach must come first.
     */
    public Context context;

    public ListView listView;
    /**
     * This same list instance is given to the adapter, so onHeaderChanged refills it in place
     * instead of replacing it.
     */
    public List<ContactEntry> items = new ArrayList<>();
    public WebActivityAdapter adapter;

    public LinearLayout disabledLayout;
    public TextView disabledText;

    public HistoryNavigation historyNavigation;
    public TextView noActivityText;

    /**
     * The current accessibility check. A new check starts only when none exists or this one has
     * state 1.
     */
    public BackgroundTask task;
    public InAppBillingDialog dialog;
    public long deviceId = 0L;
    /**
     * Favicon downloads for the day being shown; they are cancelled on pause and on every header
     * change.
     */
    public List<BackgroundTask> tasks = new ArrayList<>();
    /**
     * Written by AccessibilityTask in the background and read in its onPostExecute.
     */
    public boolean accessibilityDisabled = false;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        trackScreen = false;

        if (getArguments() != null)
        {
            Bundle args = getArguments();
            // With no argument, deviceId stays 0.
            deviceId = args.getLong("extra_device_id");
        }

        adapter = new WebActivityAdapter(context, 0, items);
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Returns no view when there is no parent to attach it to.
        if (container == null)
        {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_child_web_activity, container, false);

        listView = (ListView) view.findViewById(R.id.child_web_activity_list);
        disabledLayout = (LinearLayout) view.findViewById(R.id.child_web_activity_disabled_ll);
        disabledText = (TextView) view.findViewById(R.id.child_web_activity_disabled_tv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                String url = items.get(position).detail;

                String formattedUrl = url;

                if (!formattedUrl.startsWith("http://") && !formattedUrl.startsWith("https://"))
                {
                    formattedUrl = "http://" + formattedUrl;
                }

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(formattedUrl));
                startActivity(browserIntent);

                Analytics.logEvent("Open web page");
            }
        });

        historyNavigation = (HistoryNavigation) view.findViewById(R.id.child_web_activity_hn);
        historyNavigation.setListener(this);
        historyNavigation.setGoogleAnalyticsLog("Navigate Web Activity History");

        noActivityText = (TextView) view.findViewById(R.id.child_web_activity_no_web_activity);
        listView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The guard keeps repeated starts from stacking checks while one is still running.
        if (task == null || task.state == 1)
        {
            task = new BackgroundTask();
            task.execute(new AccessibilityTask());
        }
    };

    @Override
    public void onResume()
    {
        super.onResume();

        // Registered here and removed in onPause, so sync broadcasts are handled only while the
        // fragment is resumed.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);

        IntentFilter filter = new IntentFilter();
        filter.addAction("web_activity_synchronized");
        filter.addAction("device_configuration_synchronized");
        manager.registerReceiver(syncReceiver, filter);

        historyNavigation.refreshHeaders();

        // Picks the header that is PhoneUsageFragment.fragmentCount steps back from the newest.
        // For example, 7 headers and a count of 2 give index 7-2-1 = 4. If the count is not below
        // the header count, the newest header, index 6, is chosen and the shared count is reset to
        // 0.
        if (historyNavigation.getHistoryHeaderList() != null)
        {
            if (PhoneUsageFragment.fragmentCount < historyNavigation.getHistoryHeaderList().size())
            {
                int historyHeaderIndex = historyNavigation.getHistoryHeaderList().size() -
                    PhoneUsageFragment.fragmentCount - 1;
                historyNavigation.setHistoryHeaderIndex(historyHeaderIndex);
            }
            else
            {
                int historyHeaderIndex = historyNavigation.getHistoryHeaderList().size() - 1;
                historyNavigation.setHistoryHeaderIndex(historyHeaderIndex);
                PhoneUsageFragment.fragmentCount = 0;
            }
        }

        historyNavigation.updateNavigationState(getContext());
    };

    @Override
    public void onPause()
    {
        // Unregisters the receiver registered in onResume and cancels outstanding favicon downloads
        // before calling super.onPause.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(syncReceiver);

        for (BackgroundTask task : tasks)
        {
            task.cancel();
        }

        super.onPause();
    };

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Dismisses the billing dialog opened in onReachedStart and stops the accessibility check;
        // favicon tasks are already cancelled in onPause.
        if (dialog != null)
        {
            dialog.dismiss();
        }

        if (task != null)
        {
            task.cancel();
        }
    };

    public BroadcastReceiver syncReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A web sync only reloads the headers. A configuration sync re-runs the accessibility
            // check under the same guard used in onStart.
            if (intent.getAction().equals("web_activity_synchronized"))
            {
                historyNavigation.refreshHeaders();
                historyNavigation.updateNavigationState(getContext());
            }
            else if (intent.getAction().equals("device_configuration_synchronized"))
            {
                if (task == null || task.state == 1)
                {
                    task = new BackgroundTask();
                    task.execute(new AccessibilityTask());
                }
            }
        }
    };

    @Override
    public void onReachedStart()
    {
        // An order count of 4 selects the early-adopters wording. The dialog is kept in a field so
        // onDestroy can dismiss it.
        if (AppPreferences.getPlan(context).count == 4)
        {
            dialog = new InAppBillingDialog(ChildWebActivityFragment.this, R.string.premium, R.string.history_limit_early_adopters_popup);
        }
        else
        {
            dialog = new InAppBillingDialog(ChildWebActivityFragment.this, R.string.premium, R.string.history_limit_popup);
        }

        dialog.show();
    };

    @Override
    public void onHeaderChanged()
    {
        // The selected header's date key, the yyyy-MM-dd string built in loadHeaders.
        String date = historyNavigation.getHistoryHeaderList().get(historyNavigation.getHistoryHeaderIndex()).date;

        // Downloads for the previous day are cancelled and forgotten before new ones start, so
        // tasks only ever holds the current day's work.
        for (BackgroundTask task : tasks)
        {
            task.cancel();
        }
        tasks.clear();

        final List<ContactEntry> webActivity = new ArrayList<>();

        // The records are read directly from the local database for the selected date and this
        // device.
        List<WebActivityRecord> records = LocalDatabase.getWebActivityRecordsForDateAndDevice(context, date, deviceId);

        for (int i = 0; i < records.size(); i++)
        {
            WebActivityRecord record = records.get(i);

            // record.creationTime is parsed as UTC and shown in the device's time pattern.
            long creationTime = AppUtils.parseUtcDateTime(record.creationTime);
            String formattedCreationTime = AppUtils.formatDate(creationTime, AppUtils.getTimePattern(context));

            final ContactEntry entry = new ContactEntry(record.title, record.domain, record.url, formattedCreationTime, null, record.blocked);

            boolean faviconInCache = LocalDatabase.faviconExistsInCache(context, record.domain);

            byte[] favicon = null;

            // A cache entry that returns null bytes is deleted, so the icon is downloaded again
            // below.
            if (faviconInCache)
            {
                favicon = LocalDatabase.getFavicon(context, record.domain);

                if (favicon != null)
                {
                    Drawable drawable = AppUtils.decodeDrawable(context, favicon);
                    entry.icon = drawable;
                }
                else
                {
                    LocalDatabase.deleteFavicon(context, record.domain);
                }
            }

            // With no usable cached icon, the icon is downloaded from record.faviconUrl and cached
            // under record.domain, the same key looked up above.
            if (entry.icon == null)
            {
                FaviconTask task = new FaviconTask(new String[]
                {
                    record.faviconUrl, record.domain
                });
                task.item = entry;
                // Each download runs on its own task and is added to tasks so that pause or the
                // next header change can cancel it.
                BackgroundTask task2 = new BackgroundTask();
                task2.execute(task);
                tasks.add(task2);
            }

            webActivity.add(entry);
        }

        // A day with no records hides the list and shows the no-activity text in its place.
        if (webActivity.size() == 0)
        {
            noActivityText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        else
        {
            // Change list's background color to white.

            listView.setBackgroundResource(android.R.color.white);

            noActivityText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            // Refilled in place because the adapter holds a reference to this list.
            items.clear();
            items.addAll(0, webActivity);

            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public List<HistoryNavigation.HistoryHeader> loadHeaders()
    {
        // The NTP clock, not the device clock, decides what counts as today.
        long currentTime = NtpClock.getInstance(context).readTime();
        // The plan's count sets how many days get headers; a count of 0 gives an empty list.
        int maxDaysCount = AppPreferences.getPlan(context).count;

        List<HistoryNavigation.HistoryHeader> headerList = new ArrayList<>();

        // One header per day, oldest first.
        for (int t = maxDaysCount - 1; t >= 0; t--)
        {
            // For example, a count of 3 gives today minus 2 days, today minus 1 day, then today.
            // date is the lookup key and formattedDate is the label.
            long time = currentTime - t * AppUtils.dayMillis;

            String date = AppUtils.formatDateInDefaultZone(time, "yyyy-MM-dd");
            String formattedDate = AppUtils.formatDayLabel(context, time);
            headerList.add(new HistoryNavigation.HistoryHeader(formattedDate, date));
        }

        return headerList;
    }

    /**
     * Downloads one favicon and sets it on item. urls holds the favicon URL and then the domain
     * used as the cache key, and item must be set before the task runs.
     */
    public class FaviconTask implements BackgroundTask.Callback<Drawable>
    {
        public ContactEntry item;
        public String[] urls;

        public FaviconTask(String[] urls)
        {
            this.urls = urls;
        }

        @Override
        public void onPreExecute()
        {

        }

        @Override
        public Drawable doInBackground()
        {
            String url = urls[0];
            String domain = urls[1];

            Drawable icon = null;

            try
            {
                // A downloaded icon is cached under the domain before it is decoded, so the next
                // load of this day finds it in the cache.
                byte[] favicon = ApiClient.getInstance(context).downloadBytes(context, url);

                if (favicon != null)
                {
                    LocalDatabase.addFavicon(context, domain, favicon);

                    Drawable _icon = AppUtils.decodeDrawable(context, favicon);

                    icon = _icon;
                }
            }
            catch (ApiException e)
            {
                // On an ApiException the default favicon is used only when isAdded() is true.
                // Otherwise the icon stays null.
                if (isAdded())
                {
                    icon = getResources().getDrawable(R.drawable.default_favicon);
                }
            }

            return icon;
        }

        @Override
        public void onPostExecute(Drawable icon)
        {
            // A null icon leaves the entry without an image; the adapter redraws in either case.
            item.icon = icon;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * In the background, decides whether the accessibility warning is shown and which member name
     * goes into it.
     */
    public class AccessibilityTask implements BackgroundTask.Callback
    {
        public boolean accessibilityWarning = false;
        public String warningText;

        @Override
        public void onPreExecute()
        {

        }

        @Override
        public Object doInBackground()
        {
            DeviceRecord phone = LocalDatabase.getDevice(getContext(), deviceId);

            if (phone != null)
            {
                // The warning applies only to "android" devices whose phone.userAgentVersion
                // version is 1.71.1 or above.
                if (phone.userAgentPlatform.equalsIgnoreCase("android") &&
                    !AppUtils.isVersionBelow(phone.userAgentVersion, "1.71.1"))
                {
                    accessibilityWarning = true;
                }
            }

            // This device's member name fills the placeholder of the warning string in
            // onPostExecute.
            warningText = LocalDatabase.getMemberByDeviceId(deviceId, context).name;

            // The Accessibility record counts only when the warning applies. accessibilityDisabled
            // is then true only for the value Disabled, ignoring case, and a missing record counts
            // as not disabled.
            DeviceConfigurationRecord record = LocalDatabase.getDeviceConfiguration(context, deviceId, "Accessibility");

            if (accessibilityWarning)
            {
                // If warning was true.

                accessibilityDisabled = false;

                if (record != null && record.value.equalsIgnoreCase("Disabled"))
                {
                    accessibilityDisabled = true;
                }
            }
            else
            {
                accessibilityDisabled = false;
            }

            return null;
        }

        @Override
        public void onPostExecute(Object result)
        {
            if (accessibilityDisabled)
            {
                // Accessibility is disabled.

                disabledLayout.setVisibility(View.VISIBLE);
                disabledText.setText(String.format(context.getResources().getString(R.string.accessibility_warning_web_activity), warningText));
            }
            else
            {
                // disabledLayout must be hidden. Hide it!

                disabledLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public String getScreenName()
    {
        return "ChildWebActivityFragment";
    };
}
