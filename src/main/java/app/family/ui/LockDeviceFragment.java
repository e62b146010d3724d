/*
 * Shows the lock status of one child device: unlocked, locked by the parent, locked by schedules,
 * unlocked for a limited time, or not lockable until the child's app is upgraded or enrolled.
 * loadDeviceState copies the device, its schedules and its configuration from the local database
 * into fields, and refreshStatus renders those fields into the views, so a load must come before
 * each render. Both run at once when the view is created. They also run through SyncCallback,
 * which loads in the background and renders in onPostExecute, on resume and on sync broadcasts
 * received between onResume and onPause. The block button opens another screen to change the lock.
 */
package app.family.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.data.DeviceConfigurationRecord;
import app.data.BlockScheduleRecord;
import app.data.model.DeviceRecord;
import app.database.LocalDatabase;
import app.location.AppUtils;
import app.location.BackgroundTask;
import app.lock.LockHelper;
import ntp.NtpClock;

import com.sollator.activity.SubAdminActivity;
import com.sollator.family.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LockDeviceFragment extends BaseFragment {

    public final static int DEFAULT_INDEX = 0;

    public ImageView updateStatusImageView;
    public LinearLayout updateStatusLinearLayout;
    public TextView updateAppTextView;
    public TextView descriptionTextView;
    public TextView infoTextView1;
    public TextView infoTextView2;
    public Button blockButton;
    public LinearLayout warningLinearLayout;
    public TextView warningTextView;

    public String deviceName = null;
    public boolean locked = false;
    public boolean blockedByAdmin = false;
    public boolean unlockedUntilSet = false;
    /**
     * Remaining unlock seconds copied from the device. refreshStatus reads it only when
     * unlockedUntilSet is true.
     */
    public Integer unlockSeconds = null;
    public boolean scheduleLocked;
    public boolean scheduleActive = false;

    /**
     * Maps schedule id to name for every stored block schedule. It is created in onCreate and
     * refilled by loadDeviceState while a schedule lock applies.
     */
    public Map<Long, String> scheduleNames;
    /**
     * Raw blockedData of the device, a JSON array of objects that carry "blockScheduleId".
     */
    public String scheduleJson;
    /**
     * Sorted, comma-separated names of every schedule assigned to the device, whether or not it is
     * blocking at the moment.
     */
    public String activeScheduleNames;

    public boolean iosDevice = false;
    public boolean needsUpgrade = false;
    public boolean legacyAppVersion;
    public long deviceId = 0;
    public boolean appUsageDisabled = false;
    public boolean autoTimeDisabled = false;

    public Context context;

    public BackgroundTask syncTask;

    /**
     * Only the two device actions start a reload. "application_synchronized" is also registered in
     * onResume but is ignored here. Each matching broadcast replaces syncTask with a new task.
     */
    public BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("device_configuration_synchronized") || intent.getAction().equals("device_synchronized")) {
                syncTask = new BackgroundTask();
                syncTask.execute(new SyncCallback());
            }
        }
    };

    /**
     * Runs the database load off the main thread and the view update after it, so the fields are
     * written in the background and read on the main thread.
     */
    public class SyncCallback implements BackgroundTask.Callback {
        @Override
        public void onPreExecute() {
        }

        @Override
        public Object doInBackground() {
            loadDeviceState();
            return null;
        }

        @Override
        public void onPostExecute(Object res) {
            refreshStatus();
        }
    }

    /**
     * Renders only the current fields and reads nothing from the database. The status panel is
     * shown unless the device needs an upgrade or runs an old app version.
     */
    public final void refreshStatus() {
        if (!needsUpgrade && !legacyAppVersion) {
            infoTextView1.setVisibility(View.GONE);
            updateAppTextView.setVisibility(View.GONE);
            updateStatusLinearLayout.setVisibility(View.VISIBLE);
            // Because && binds tighter than ||, this reads as (not iOS and app usage disabled) or
            // auto time disabled.
            if ((!iosDevice && appUsageDisabled || autoTimeDisabled)) {
                // The warning text changes only when a device name is known, but the warning panel
                // is shown either way. When both flags are set, the app-usage message wins.
                if (deviceName != null) {
                    String warningMessage = null;
                    if (appUsageDisabled) {
                        warningMessage = getString(R.string.application_list_warning, deviceName);
                    } else {
                        warningMessage = getString(R.string.lock_apps_warning_auto_time_disabled, deviceName);
                    }
                    warningTextView.setText(warningMessage);
                }
                warningLinearLayout.setVisibility(View.VISIBLE);
            } else {
                warningLinearLayout.setVisibility(View.GONE);
            }

            // Timed unlock. For 5400 seconds, hours = 1 and minutes = (5400 % 3600) / 60 = 30.
            // Leftover seconds are dropped.
            if (unlockedUntilSet && unlockSeconds != null) {
                showUnlockedIcon();
                updateStatusLinearLayout.setBackgroundResource(R.color.okLight);
                int hours = unlockSeconds / 3600;
                int minutes = (unlockSeconds % (3600)) / 60;
                Resources resources = getResources();
                float topPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, resources.getDisplayMetrics());
                float bottomPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, resources.getDisplayMetrics());
                infoTextView2.setPadding(0, (int) topPadding, 0, (int) bottomPadding);
                String untilMessage = AppUtils.formatBlockTimeLimit(context, hours, minutes);
                descriptionTextView.setText(R.string.device_unlocked);
                infoTextView1.setText(untilMessage);
                infoTextView1.setVisibility(View.VISIBLE);
                topPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, resources.getDisplayMetrics());
                infoTextView2.setPadding(0, (int) topPadding, 0, (int) bottomPadding);
                infoTextView2.setText(R.string.unlocked_device_info);
                descriptionTextView.setText(R.string.device_unlocked);
            }

            // The branches run after the timed-unlock block and overwrite its texts, icon and
            // background, while infoTextView1 keeps the until message. A schedule lock is checked
            // before the parent block, so it wins when both are set.
            if (scheduleLocked) {
                updateStatusLinearLayout.setBackgroundResource(R.color.warningLight);
                String message10;
                if (scheduleActive) {
                    message10 = getString(R.string.device_locked_schedule_active_info);
                    descriptionTextView.setText(R.string.device_locked_schedule);
                    message10 += "\n" + activeScheduleNames;
                    updateStatusImageView.setImageResource(R.drawable.scheduled_lock);
                    updateStatusImageView.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.warning, null));
                } else {
                    message10 = getString(R.string.device_locked_schedule_inactive_info);
                    descriptionTextView.setText(R.string.device_unlocked);
                    List<String> scheduleNamesToShow = new ArrayList<>();
                    try {
                        // Each schedule id in the raw JSON is looked up in scheduleNames. Unknown
                        // ids and repeated names are skipped, and a parse error keeps the names
                        // gathered so far.
                        JSONArray scheduleArr = new JSONArray(scheduleJson);
                        for (int k = 0; k < scheduleArr.length(); k++) {
                            JSONObject blockObject = scheduleArr.getJSONObject(k);
                            String scheduleId = blockObject.getString("blockScheduleId");
                            String scheduleName = scheduleNames.get(Long.valueOf(scheduleId));
                            if (scheduleName != null && !scheduleNamesToShow.contains(scheduleName)) {
                                scheduleNamesToShow.add(scheduleName);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A line break is added only when there are names. For example, Night and
                    // Bedtime become "\nBedtime, Night" after sorting.
                    message10 += scheduleNamesToShow.size() > 0 ? "\n" : "";
                    Collections.sort(scheduleNamesToShow);
                    for (int k = 0; k < scheduleNamesToShow.size(); k++) {
                        String scheduleName = scheduleNamesToShow.get(k);
                        message10 += scheduleName;
                        if (k < scheduleNamesToShow.size() - 1) {
                            message10 += ", ";
                        }
                    }
                    updateStatusImageView.setImageResource(R.drawable.no_block);
                    updateStatusImageView.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.ok, null));
                }
                infoTextView2.setText(message10);
            } else if (blockedByAdmin) {
                descriptionTextView.setText(R.string.device_locked);
                infoTextView2.setText(getString(R.string.locked_device_info));
                updateStatusImageView.setImageResource(R.drawable.ic_block);
                updateStatusLinearLayout.setBackgroundResource(R.color.warningLight);
                updateStatusImageView.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.warning, null));
            } else if (locked) {
                showUnlockedIcon();
                updateStatusLinearLayout.setBackgroundResource(R.color.okLight);
                descriptionTextView.setText(R.string.device_unlocked);
                infoTextView2.setText(R.string.unlocked_device_info);
            }
        } else {
            // needsUpgrade is set only for an iOS device not enrolled in MDM and picks the enroll
            // message. Otherwise the old app version picks the upgrade message.
            updateAppTextView.setText(needsUpgrade ? R.string.enroll_supervised_to_lock_device : R.string.upgrade_supervised_to_lock_device);
            updateAppTextView.setVisibility(View.VISIBLE);
            updateStatusLinearLayout.setVisibility(View.GONE);
            warningLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called on the main thread from onCreateView and on a background thread from SyncCallback. If
     * the device is not found, every field keeps its earlier value.
     */
    public void loadDeviceState() {
        DeviceRecord device = LocalDatabase.getDevice(getContext(), deviceId);
        if (device != null) {
            deviceName = LocalDatabase.getMemberByDeviceId(deviceId, context).name;
            blockedByAdmin = Boolean.TRUE.equals(device.blocked);
            // A schedule lock applies when blockedData lists at least one block id.
            scheduleLocked = !LockHelper.parseBlockIds(device.blockedData).isEmpty();
            // locked holds when neither the parent nor an assigned schedule locks the device.
            locked = !blockedByAdmin && !scheduleLocked;
            // blockedLimitHour holds the remaining unlock seconds. A timed unlock counts only while
            // the device is active and the count is positive. unlockSeconds is copied even when it
            // does not count.
            unlockedUntilSet = !locked && device.blockedLimitHour != null && device.blockedLimitHour > 0;
            unlockSeconds = device.blockedLimitHour;
            scheduleActive = false;
            if (scheduleLocked) {
                scheduleJson = device.blockedData;
                activeScheduleNames = null;
                List<String> activeScheduleNamesList = new ArrayList<>();
                List<BlockScheduleRecord> schedules = LocalDatabase.getBlockSchedules(getContext());
                List<String> scheduleIds = LockHelper.parseBlockIds(device.blockedData);
                // The map is cleared and refilled from all stored schedules, not only the assigned
                // ones.
                scheduleNames.clear();
                for (BlockScheduleRecord schedule : schedules) {
                    scheduleNames.put(schedule.id, schedule.name);
                    String scheduledId = String.valueOf(schedule.id);
                    // Assigned ids are strings, so each schedule id is turned into a string before
                    // the comparison.
                    if (scheduleIds.contains(scheduledId)) {
                        // Checked against the NTP clock's current time. scheduleActive becomes
                        // true if any assigned schedule is blocking now.
                        boolean active = LockHelper.isBlockedAt(schedule, NtpClock.getInstance(context).now());
                        // The name is added whether or not the schedule is active, so
                        // activeScheduleNames lists all assigned schedules.
                        activeScheduleNamesList.add(schedule.name);
                        if (active) {
                            scheduleActive = true;
                        }
                    }
                }
                // For assigned schedules Night and Bedtime, the result is "Bedtime, Night".
                activeScheduleNames = "";
                Collections.sort(activeScheduleNamesList);
                for (int i = 0; i < activeScheduleNamesList.size(); i++) {
                    String scheduleName = activeScheduleNamesList.get(i);
                    activeScheduleNames += scheduleName;
                    if (i < activeScheduleNamesList.size() - 1) {
                        activeScheduleNames += ", ";
                    }
                }
            }
            needsUpgrade = false;
            legacyAppVersion = false;
            // An os containing "iOS" marks the device as iOS, and it needs an upgrade unless
            // device.appleMdmEnrolled is set. The configuration flags below are not re-read for iOS
            // and keep their earlier values.
            if (device.os.contains("iOS")) {
                needsUpgrade = !Boolean.TRUE.equals(device.appleMdmEnrolled);
                iosDevice = true;
            } else {
                DeviceConfigurationRecord record = LocalDatabase.getDeviceConfiguration(context, deviceId, "AppUsage");
                appUsageDisabled = (record != null && record.value.equalsIgnoreCase("Disabled"));
                record = LocalDatabase.getDeviceConfiguration(context, deviceId, "AutoTimeZone");
                autoTimeDisabled = (record != null && record.value.equalsIgnoreCase("Disabled"));
                // Non-iOS devices whose app version is below 1.69.1 are marked legacy, which hides
                // the status panel in refreshStatus.
                if (AppUtils.isVersionBelow(device.userAgentVersion, "1.69.1")) {
                    legacyAppVersion = true;
                }
            }
        }
    }

    public final void showUnlockedIcon() {
        updateStatusImageView.setImageResource(R.drawable.ic_no_block);
        updateStatusImageView.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.ok, null));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Without arguments, deviceId stays 0.
        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getLong also returns 0 when the bundle lacks the key.
            deviceId = args.getLong("extra_device_id");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so that it exists before onCreateView calls loadDeviceState.
        scheduleNames = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lock_device, container, false);
        updateStatusImageView = (ImageView) view.findViewById(R.id.fragment_lock_device_iv);
        updateStatusLinearLayout = (LinearLayout) view.findViewById(R.id.fragment_lock_device_ll);
        updateAppTextView = (TextView) view.findViewById(R.id.fragment_lock_device_update_app_tv);
        descriptionTextView = (TextView) view.findViewById(R.id.fragment_lock_device_desc_tv);
        infoTextView1 = (TextView) view.findViewById(R.id.fragment_lock_device_info_1_tv);
        infoTextView2 = (TextView) view.findViewById(R.id.fragment_lock_device_info_2_tv);
        blockButton = (Button) view.findViewById(R.id.fragment_lock_device_block_bt);
        warningLinearLayout = (LinearLayout) view.findViewById(R.id.fragment_lock_device_warning_ll);
        warningTextView = (TextView) view.findViewById(R.id.fragment_lock_device_warning_tv);
        // Opens SubAdminActivity with fragment_id 11 and this device's id, using request code 0.
        blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), SubAdminActivity.class);
                Bundle args = new Bundle();
                args.putInt("fragment_id", 11);
                args.putLong("device_id", deviceId);
                intent.putExtras(args);
                startActivityForResult(intent, 0);
            }
        });
        // The first load and render run at once on the main thread, so the views show the stored
        // state before any background sync.
        loadDeviceState();
        refreshStatus();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (syncTask != null) {
            syncTask.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the running sync when the views are destroyed. onDestroy repeats the same check
        // later.
        if (syncTask != null) {
            syncTask.cancel();
        }
    }

    @Override
    public void onPause() {
        // Pairs with the registration done in onResume.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(syncReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new load starts only when there is no task or the current task's state is 1. Otherwise
        // the task already running is kept.
        if (syncTask == null || syncTask.state == 1) {
            syncTask = new BackgroundTask();
            syncTask.execute(new SyncCallback());
        }
        // Registered on every onResume call and removed in onPause.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("application_synchronized");
        intentFilter.addAction("device_configuration_synchronized");
        intentFilter.addAction("device_synchronized");
        broadcastManager.registerReceiver(syncReceiver, intentFilter);
    }

    @Override
    public String getScreenName() {
        return "LockDeviceFragment";
    }
}
