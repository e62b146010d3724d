/*
 * Shows how one device used its applications on a chosen day, and on a tap lists each single use
 * of an application. HistoryNavigation holds the day headers built by loadHeaders. onHeaderChanged
 * queries the local database for the selected header's date and sums use time per application. It
 * fills appUseItems, the list the adapter wraps, so changing that list and calling
 * notifyDataSetChanged redraws the rows. onResume registers for sync broadcasts, picks the
 * starting header from PhoneUsageFragment.fragmentCount and refreshes the disabled warning, and
 * onPause unregisters the receiver.
 */
package app.family.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollator.family.R;
import com.sollator.ui.HistoryNavigation;

import app.list.AppUsageAdapter;
import app.list.AppUsageInfo;
import app.list.UsageSegment;
import app.analytics.Analytics;
import ntp.NtpClock;
import app.database.LocalDatabase;
import app.picker.InAppBillingDialog;
import app.data.ApplicationUseRecord;
import app.data.ApplicationRecord;
import app.data.Child;
import app.data.DeviceConfigurationRecord;
import encoding.LocalDatabaseHelpers;
import app.location.AppPreferences;
import app.location.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AppUseHistoryFragment extends BaseFragment implements HistoryNavigation.HistoryListener
{
    public ListView appUseList;
    public TextView emptyView;
    public LinearLayout disabledLayout;
    public HistoryNavigation historyNavigation;

    /**
     * Shared with appUseAdapter from onCreate onward; its contents are replaced in place and never
     * the list object itself, so the adapter keeps seeing the current rows.
     */
    public List<AppUsageInfo> appUseItems = new ArrayList<>();
    public AppUsageAdapter appUseAdapter;
    public Context context;
    public InAppBillingDialog infoDialog;
    /**
     * Stays 0 when the fragment has no arguments; every query, the child lookup and the
     * configuration check use this id.
     */
    public long deviceId = 0L;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Kept for onCreate, which builds the adapter with it; the fragment lifecycle runs
        // onAttach before onCreate, so it is set by then.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState);

        trackScreen = false;

        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getLong returns 0 when the key is absent, so a missing id gives the same
            // value as no arguments at all.
            this.deviceId = args.getLong("extra_device_id");
        }

        this.appUseAdapter = new AppUsageAdapter(this.context, 0, this.appUseItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_child_app_use, container, false);
        appUseList = ((ListView) view.findViewById(R.id.child_app_use_list));
        appUseList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Each row keeps its view holder under this tag, and the selected state of its
                // detailButton records whether that row is expanded.
                AppUsageAdapter.AppUsageViewHolder vh = (AppUsageAdapter.AppUsageViewHolder)view.getTag(R.id.application_use_list_holder_tag);

                if (!vh.detailButton.isSelected())
                {
                    // Single uses are loaded at most once per item and then kept in segments, so
                    // collapsing and expanding again reuses them; an empty result is queried again
                    // on the next expand.
                    if ((appUseItems.get(position).segments == null) || (appUseItems.get(position).segments.isEmpty()))
                    {
                        long applicationId = appUseItems.get(position).totalUsage;
                        List<UsageSegment> segments = new ArrayList<>();
                        // This is the currently selected day as yyyy-MM-dd, the same form SQLite's
                        // date(FromDate, 'localtime') returns, so the two strings compare
                        // directly.
                        String date = ((HistoryNavigation.HistoryHeader)historyNavigation.getHistoryHeaderList().get(historyNavigation.getHistoryHeaderIndex())).date;

                        // single uses of the application on the selected day
                        ArrayList uses = LocalDatabaseHelpers.prepareList(context);
                        // Rows come back ordered by FromDate, so the segments appear in time
                        // order; the cursor is read by column index 0 to 4, so
                        // applicationUseColumns must keep that column order.
                        Cursor cursor = LocalDatabase.database.query("ApplicationUse", LocalDatabase.applicationUseColumns,
                                "ApplicationId = ? AND date(FromDate, 'localtime') = ?",
                                new String[]{String.valueOf(applicationId), date}, null, null, "FromDate ASC");
                        while (cursor.moveToNext()) {
                            ApplicationUseRecord use = new ApplicationUseRecord();
                            use.id = cursor.getLong(0);
                            use.applicationId = cursor.getLong(1);
                            use.creationTime = cursor.getString(2);
                            use.fromDate = cursor.getString(3);
                            use.thruDate = cursor.getString(4);
                            uses.add(use);
                        }
                        cursor.close();
                        LocalDatabase.closeDatabase();

                        for (ApplicationUseRecord use : (ArrayList<ApplicationUseRecord>) uses) {
                            long from = AppUtils.parseDate(use.fromDate);
                            long thru = AppUtils.parseDate(use.thruDate);
                            String time = AppUtils.formatDate(from, AppUtils.getTimePattern(context));
                            // The length is split into whole hours, the minutes left over and the
                            // seconds left over; for example 3,725,000 ms gives 1 hour, 62 - 60 =
                            // 2 minutes and 3725 - 120 - 3600 = 5 seconds.
                            long length = thru - from;
                            int hours = (int) TimeUnit.MILLISECONDS.toHours(length);
                            int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(length) - TimeUnit.HOURS.toMinutes(hours));
                            int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(length) - TimeUnit.MINUTES.toSeconds(minutes) - TimeUnit.HOURS.toSeconds(hours));

                            String duration;
                            // A length under one second gives an empty duration, 45,000 ms gives
                            // the seconds-only text, 120,000 ms the minutes-only text and 125,000
                            // ms the minutes-and-seconds text.
                            if (seconds == 0 && minutes == 0 && hours == 0) {
                                duration = "";
                            } else if (hours == 0) {
                                if (seconds != 0 && minutes == 0) {
                                    duration = context.getResources().getString(R.string.duration_sec_only, Integer.valueOf(seconds));
                                } else if (seconds == 0) {
                                    duration = context.getResources().getString(R.string.duration_min_only, Integer.valueOf(minutes));
                                } else {
                                    duration = context.getResources().getString(R.string.duration_min_sec, Integer.valueOf(minutes), Integer.valueOf(seconds));
                                }
                            } else {
                                // Any length of an hour or more uses the plural resource, with the
                                // hour count choosing the quantity form and hours, minutes and
                                // seconds as its arguments.
                                duration = context.getResources().getQuantityString(R.plurals.duration_hour_min_sec, hours,
                                        Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds));
                            }
                            segments.add(new UsageSegment(time, duration));
                        }

                        appUseItems.get(position).segments = segments;
                    }
                    // Both branches update the item flag and the button state together, and the
                    // adapter is notified after either one so the row redraws expanded or
                    // collapsed.
                    appUseItems.get(position).expanded = true;
                    vh.detailButton.setSelected(true);
                } else {
                    appUseItems.get(position).expanded = false;
                    vh.detailButton.setSelected(false);
                }
                appUseAdapter.notifyDataSetChanged();
                // Logged on every tap, collapse as well as expand.
                Analytics.logEvent("Show App Use Detail");
            }
        });
        this.historyNavigation = ((HistoryNavigation)view.findViewById(R.id.child_app_use_hn));
        this.historyNavigation.setListener(this);
        this.historyNavigation.setGoogleAnalyticsLog("Navigate App Use History");
        this.emptyView = ((TextView)view.findViewById(R.id.child_app_use_no_app_use));
        this.emptyView.setVisibility(View.GONE);
        this.disabledLayout = ((LinearLayout)view.findViewById(R.id.child_app_use_disabled_ll));
        TextView warningTxv = (TextView)view.findViewById(R.id.child_app_use_disabled_tv);
        // If no child matches the device id, the warning text keeps whatever the layout gives it.
        Child child = LocalDatabase.getMemberByDeviceId(this.deviceId, this.context);
        if (child != null) {
            warningTxv.setText(getResources().getString(R.string.application_use_warning, new Object[] { child.name }));
        }
        // The adapter was created in onCreate and already holds appUseItems, so rows loaded before
        // this view existed show at once.
        appUseList.setAdapter(this.appUseAdapter);

        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (this.infoDialog != null) {
            this.infoDialog.dismiss();
        }
    }

    @Override
    public void onReachedStart()
    {
        // A plan whose historyDays equals 4 gets the early-adopter message; every other plan gets
        // the general history limit message.
        if (AppPreferences.getPlan(this.context).historyDays == 4) {
            this.infoDialog = new InAppBillingDialog(this,
                    R.string.premium,
                    R.string.history_limit_early_adopters_popup);
        } else {
            this.infoDialog = new InAppBillingDialog(this,
                    R.string.premium,
                    R.string.history_limit_popup);
        }

        // Each call replaces infoDialog, so onDestroy dismisses only the most recently shown
        // dialog.
        this.infoDialog.show();
    }

    @Override
    public void onHeaderChanged()
    {
        HistoryNavigation.HistoryHeader header = (HistoryNavigation.HistoryHeader) historyNavigation.getHistoryHeaderList().get(historyNavigation.getHistoryHeaderIndex());
        String dateUtcStr = header.date;

        List<AppUsageInfo> applicationUseInfoList = new ArrayList<>();

        // total use time per application on the selected day, longest first
        ArrayList applicationTimeRanges = LocalDatabaseHelpers.prepareList(this.context);
        // The join limits rows to applications of this device, and the local-time date matches the
        // header's date string. strftime('%s') gives seconds, so the sum is total seconds per
        // application; for example uses from 10:00:00 to 10:05:00 and from 11:00:00 to 11:01:30
        // give 390. Rows come longest first, with ties ordered by application name ignoring case.
        Cursor cursor = LocalDatabase.database.rawQuery("SELECT ApplicationId, sum(strftime('%s', ThruDate) - strftime('%s', FromDate)) AS sum FROM ApplicationUse au LEFT JOIN Application a ON au.ApplicationId=a.Id WHERE a.DeviceId= ? AND date(au.FromDate, 'localtime') = ? AND au.ThruDate > 0 GROUP BY ApplicationId ORDER BY sum DESC, a.Name COLLATE NOCASE ASC",
                new String[]{String.valueOf(this.deviceId), dateUtcStr});
        while (cursor.moveToNext()) {
            long applicationId = cursor.getLong(0);
            long usageSum = cursor.getLong(1);
            applicationTimeRanges.add(new LocalDatabase.TimeRange(applicationId, usageSum));
        }
        cursor.close();
        LocalDatabase.closeDatabase();

        Map<Long, ApplicationRecord> applicationMap = new HashMap<>();

        for (int i = 0; i < applicationTimeRanges.size(); i++) {
            LocalDatabase.TimeRange timeRange = (LocalDatabase.TimeRange) applicationTimeRanges.get(i);
            ApplicationRecord application;

            if (applicationMap.containsKey(Long.valueOf(timeRange.start))) {
                application = applicationMap.get(Long.valueOf(timeRange.start));
            } else {
                application = LocalDatabase.getApplicationById(this.context, timeRange.start);
                if (application != null) {
                    applicationMap.put(Long.valueOf(application.id), application);
                }
            }
            // An application id with no record is skipped, so its usage does not appear in the
            // list.
            if (application != null) {
                Drawable icon = null;
                byte[] applicationIconData = application.info.image;
                // Without stored image bytes the icon stays null.
                if (applicationIconData != null) {
                    icon = AppUtils.decodeDrawable(this.context, applicationIconData);
                }

                String name = application.info.name;
                long usage = timeRange.end;

                String usagePretty = AppUtils.formatDuration(this.context, usage, false);
                applicationUseInfoList.add(new AppUsageInfo(usagePretty, usage, null, name, application.id, icon));
            }
        }

        // On a day with no usage the list is hidden and the empty view shown instead.
        if (applicationUseInfoList.size() == 0) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.appUseList.setBackgroundResource(R.color.emptyView);
            this.appUseList.setVisibility(View.GONE);
        }
        else {
            this.appUseList.setBackgroundResource(android.R.color.white);
            this.emptyView.setVisibility(View.GONE);
            this.appUseList.setVisibility(View.VISIBLE);
            // Clearing and refilling the shared list keeps the query's order: longest total first.
            this.appUseItems.clear();
            this.appUseItems.addAll(0, applicationUseInfoList);
            this.appUseAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getScreenName()
    {
        return "ChildAppUseFragment";
    }

    @Override
    public void onPause()
    {
        // Unregistering here balances the registration made in onResume.
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(syncReceiver);

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this.context);

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("application_use_synchronized");
        intentFilter.addAction("device_configuration_synchronized");
        localBroadcastManager.registerReceiver(syncReceiver, intentFilter);

        // Headers are rebuilt on each resume so the day labels follow the current clock and plan
        // length before an index is chosen.
        this.historyNavigation.refreshHeaders();

        if (this.historyNavigation.getHistoryHeaderList() != null) {
            // fragmentCount counts back from the newest, last header. With 7 headers, an
            // offset of 2 gives index 4. An offset beyond the list falls back to the newest header
            // and resets the offset to 0.
            if (PhoneUsageFragment.fragmentCount < this.historyNavigation.getHistoryHeaderList().size()) {
                this.historyNavigation.setHistoryHeaderIndex(this.historyNavigation.getHistoryHeaderList().size() - PhoneUsageFragment.fragmentCount - 1);
            } else {
                this.historyNavigation.setHistoryHeaderIndex(this.historyNavigation.getHistoryHeaderList().size() - 1);
                PhoneUsageFragment.fragmentCount = 0;
            }
        }
        this.historyNavigation.updateNavigationState(getContext());

        // Rechecked on each resume because a configuration change may have arrived while the
        // receiver was unregistered.
        updateDisabledWarning();
    }

    public BroadcastReceiver syncReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // New usage data only rebuilds the day headers and navigation state; a configuration
            // sync only rechecks whether usage tracking is shown as disabled.
            if (intent.getAction().equals("application_use_synchronized")) {
                AppUseHistoryFragment.this.historyNavigation.refreshHeaders();
                AppUseHistoryFragment.this.historyNavigation.updateNavigationState(context);
            } else if (intent.getAction().equals("device_configuration_synchronized")) {
                AppUseHistoryFragment.this.updateDisabledWarning();
            }
        }
    };

    public final void updateDisabledWarning() {
        DeviceConfigurationRecord rec = LocalDatabase.getDeviceConfiguration(context, this.deviceId, "AppUsage");
        // The warning shows only when the AppUsage setting for this device reads Disabled in any
        // letter case; a missing record hides it.
        if ((rec != null) && (rec.value.equalsIgnoreCase("Disabled"))) {
            disabledLayout.setVisibility(View.VISIBLE);
        } else {
            disabledLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public List<HistoryNavigation.HistoryHeader> loadHeaders()
    {
        long endDate = NtpClock.getInstance(AppUseHistoryFragment.this.context).readTime();

        // historyDays sets how many day headers are built, one per day.
        int order = AppPreferences.getPlan(AppUseHistoryFragment.this.context).historyDays;

        ArrayList headerList = new ArrayList<>();

        // Headers run oldest first and end with the day of endDate. With historyDays 7 there are 7
        // headers: index 0 is six days before endDate and index 6 is that day itself, which is why
        // onResume counts back from the last index.
        for (int dayNr = order - 1; dayNr >= 0; dayNr--) {
            // The date is formatted in the default time zone as yyyy-MM-dd so it matches the
            // local-time date strings that both queries compare against.
            String date = AppUtils.formatDateInDefaultZone(endDate - AppUtils.dayMillis * dayNr, "yyyy-MM-dd");
            String label = AppUtils.formatDayLabel(AppUseHistoryFragment.this.context, endDate - AppUtils.dayMillis * dayNr);

            headerList.add(new HistoryNavigation.HistoryHeader(label, date));
        }
        return headerList;
    }

    public static final int DEFAULT_ZERO_ID = 0;
}
