/*
 * Reads the current block rules of one app or one device from LocalDatabase. It shows them as a
 * mode text, a block-always switch, a daily time limit and a checklist of schedules. The working
 * state is blockAlways, timeLimitEnabled with limitHours and limitMinutes, and enabledScheduleIds;
 * blockingEnabled and scheduleEnabled are derived from these and recomputed after each change.
 * Dialogs and click listeners from app.schedule.ui receive this fragment and call its public
 * methods. submitChanges writes the rules into the local record, passes them to SyncManager, then
 * clears hasChanges and redraws the mode.
 */
package com.sollator.fragment.block;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollator.family.R;
import com.sollator.fragment.SubAdminListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.data.ApplicationRecord;
import app.data.BlockScheduleRecord;
import app.data.model.DeviceRecord;
import app.database.LocalDatabase;
import app.device.SyncManager;
import app.family.ui.BaseFragment;
import app.list.ScheduleChoiceAdapter;
import app.location.AppUtils;
import app.location.TimeUtils;
import app.picker.BaseWarningDialog;
import app.picker.TimePickerDialog;
import app.schedule.ui.BlockClickListener;
import app.schedule.ui.BlockToggleClickListener;
import app.schedule.ui.DialogCancelListener;
import app.schedule.ui.DialogDismissListener;
import app.schedule.ui.DialogPositiveListener;
import app.schedule.ui.DialogUnblockListener;
import app.schedule.ui.FragmentRef;
import app.schedule.ui.ManualEntryClickListener;
import app.lock.LockHelper;

/**
 * Blocks an app (extra_application_id) or the whole device (extra_device_id): always, for a daily
 * time, or by schedules (SubAdminActivity screen 11). The rules go to the backend with the next
 * sync; blocking a device asks first.
 */
public class BlockListFragment extends BaseFragment implements ScheduleChoiceAdapter.ScheduleCallback {
    /** 1 an app, 2 the device. */
    public int blockType;
    /**
     * Starts true only in device mode; setConfirmed(true) clears it.
     */
    public boolean needsConfirmation;
    /**
     * unblockApp and setConfirmed set this before submitting, and submitChanges clears it, so
     * hasUnsavedChanges reports it.
     */
    public boolean hasChanges;
    public boolean blockAlways;
    public boolean blockingEnabled;
    public boolean scheduleEnabled;
    public boolean timeLimitEnabled;
    /**
     * The limit is kept as hours and minutes here but stored in the records as a total number of
     * seconds.
     */
    public int limitHours;
    public int limitMinutes;
    /** The limit as it was when the picker opened, for its cancel button. */
    public int shownHours;
    public int shownMinutes;
    public ApplicationRecord application;
    public DeviceRecord device;
    public Context context;
    public TextView timeLimitLabel;
    public TextView modeText;
    public CompoundButton blockAlwaysSwitch;
    public View unblockButton;
    public View noSchedulesText;
    public RecyclerView scheduleList;
    /**
     * Reloaded from LocalDatabase on every onResume.
     */
    public List<BlockScheduleRecord> schedules = new ArrayList<>();
    /**
     * Held as strings; onResume matches each schedule with String.valueOf(schedule.id), and
     * submitChanges writes them as they are.
     */
    public List<String> enabledScheduleIds = new ArrayList<>();
    public List<String> changedScheduleIds = new ArrayList<>();
    /**
     * Each click casts the context to ScheduleListener, so the host activity must implement it.
     */
    public final ScheduleController scheduleController = new ScheduleController();

    /** The schedule rows' add and manage links. */
    public class ScheduleController {
        public void onManageClick() {
            ((ScheduleListener) context).showSchedulesList();
        }

        public void onAddClick() {
            ((ScheduleListener) context).showScheduleEditor();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is kept for database calls, dialogs and the listener casts made on clicks.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_block_list, container, false);
        // getLong returns 0 for a missing key. Any non-zero app id selects app mode; otherwise the
        // screen is in device mode, even with a device id of 0.
        long applicationId = getArguments() == null ? 0 : getArguments().getLong("extra_application_id");
        long deviceId = getArguments() == null ? 0 : getArguments().getLong("extra_device_id");
        blockType = applicationId != 0 ? 1 : 2;
        needsConfirmation = blockType == 2;
        // The device is loaded in both modes, because submitChanges can fall back to it.
        device = LocalDatabase.getDevice(context, deviceId);
        int limitSeconds = 0;
        String range = null;
        if (blockType == 1) {
            application = LocalDatabase.getApplicationById(context, applicationId);
            if (application != null) {
                blockAlways = application.blocked;
                limitSeconds = application.blockedLimitHours;
                range = application.blockedRange;
            }
        } else if (device != null) {
            // Boolean.TRUE.equals treats a null blocked flag as false, and a null limit counts as
            // 0.
            blockAlways = Boolean.TRUE.equals(device.blocked);
            limitSeconds = device.blockedLimitHour == null ? 0 : device.blockedLimitHour;
            range = device.blockedData;
        }
        // The stored range string is parsed into schedule ids. Any id at all turns schedule
        // blocking on.
        enabledScheduleIds = LockHelper.parseBlockIds(range);
        scheduleEnabled = !enabledScheduleIds.isEmpty();
        // The stored limit is in seconds. For example, 5400 gives limitHours 5400/3600 = 1 and
        // limitMinutes (5400 % 3600)/60 = 30.
        limitHours = limitSeconds / 3600;
        limitMinutes = limitSeconds % 3600 / 60;
        timeLimitEnabled = limitSeconds > 0;
        // Blocking counts as on when any of the three rule kinds is active; this decides whether
        // the unblock button is shown.
        blockingEnabled = blockAlways || timeLimitEnabled || scheduleEnabled;

        modeText = (TextView) view.findViewById(R.id.block_list_mode_tv);
        timeLimitLabel = (TextView) view.findViewById(R.id.block_list_time_limit_tv);
        blockAlwaysSwitch = (CompoundButton) view.findViewById(R.id.block_list_always_sw);
        unblockButton = view.findViewById(R.id.block_list_unblock_b);
        noSchedulesText = view.findViewById(R.id.block_list_no_schedules_tv);
        scheduleList = (RecyclerView) view.findViewById(R.id.block_list_schedules_rv);
        scheduleList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        blockAlwaysSwitch.setChecked(blockAlways);
        blockAlwaysSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling the switch updates the state and redraws the mode but stores nothing;
                // only submitChanges writes.
                blockAlways = isChecked;
                blockingEnabled = isChecked || timeLimitEnabled || scheduleEnabled;
                showMode();
            }
        });
        // BlockToggleClickListener handles taps in addition to the checked-change listener above.
        blockAlwaysSwitch.setOnClickListener(new BlockToggleClickListener(this));
        view.findViewById(R.id.block_list_save_b).setOnClickListener(new BlockClickListener(this));
        noSchedulesText.setOnClickListener(new ManualEntryClickListener(this));
        view.findViewById(R.id.block_list_time_limit_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current limit is saved before the picker opens, so that
                // restoreTimeLimitSelection can put it back if the picker is cancelled.
                shownHours = limitHours;
                shownMinutes = limitMinutes;
                new TimePickerDialog(context, new FragmentRef(BlockListFragment.this), limitHours, limitMinutes).show();
            }
        });
        unblockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unblocking asks first; the dialog's buttons are wired to listeners that hold
                // both this fragment and the dialog.
                BaseWarningDialog dialog = new BaseWarningDialog(BlockListFragment.this, R.string.unblock_confirmation);
                dialog.setPositiveButton(R.string.unblock, new DialogUnblockListener(BlockListFragment.this, dialog));
                dialog.setNegativeButton(R.string.cancel, new DialogDismissListener(BlockListFragment.this, dialog));
                dialog.show();
            }
        });
        // The formatted limit is shown only when the limit is on; otherwise the "no time limit"
        // text is shown.
        if (timeLimitEnabled) {
            timeLimitLabel.setText(AppUtils.formatBlockTimeLimit(context, limitHours, limitMinutes));
        } else {
            resetTimeLimitLabel();
        }
        showMode();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding the list and adapter on each resume makes schedules created in the editor
        // appear after returning. Checked rows are the ones whose id is in enabledScheduleIds.
        schedules = LocalDatabase.getBlockSchedules(context);
        List<ScheduleChoiceAdapter.ScheduleItem> items = new ArrayList<>();
        for (BlockScheduleRecord schedule : schedules) {
            ScheduleChoiceAdapter.ScheduleItem item = new ScheduleChoiceAdapter.ScheduleItem(schedule.id, schedule.name,
                    TimeUtils.describeSchedule(context, schedule), 3);
            item.checked = enabledScheduleIds.contains(String.valueOf(schedule.id));
            items.add(item);
        }
        // Two extra rows with no id, for adding and managing schedules, always come after the
        // stored schedules.
        items.add(new ScheduleChoiceAdapter.ScheduleItem(null, getString(R.string.add_schedule), null, 4));
        items.add(new ScheduleChoiceAdapter.ScheduleItem(null, getString(R.string.manage_schedules), null, 5));
        scheduleList.setAdapter(new ScheduleChoiceAdapter(context, items, this));
        // The empty-state text appears only when no schedules are stored.
        noSchedulesText.setVisibility(schedules.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Only one mode text is shown, in this order of priority: always blocked, then time limit,
     * then schedules, then not blocked. The unblock button follows blockingEnabled whatever text
     * is chosen.
     */
    private void showMode() {
        if (blockAlways) {
            showBlockAlwaysMode();
        } else if (timeLimitEnabled) {
            showTimeLimitMode();
        } else if (scheduleEnabled) {
            modeText.setText(R.string.blocked_by_schedules);
        } else {
            showUnblockedMode();
        }
        unblockButton.setVisibility(blockingEnabled ? View.VISIBLE : View.GONE);
    }

    public void showBlockAlwaysMode() {
        modeText.setText(R.string.blocked_always);
        blockAlwaysSwitch.setChecked(true);
    }

    public void showTimeLimitMode() {
        modeText.setText(R.string.blocked_after_time_limit);
        blockAlwaysSwitch.setChecked(false);
    }

    public void showUnblockedMode() {
        modeText.setText(R.string.not_blocked);
        blockAlwaysSwitch.setChecked(false);
    }

    public void resetTimeLimitLabel() {
        timeLimitLabel.setText(R.string.no_time_limit);
    }

    public void resetTimeLimitSelection() {
        // Used by unblockApp to turn the limit off; the label is not changed here.
        limitHours = 0;
        limitMinutes = 0;
    }

    public void restoreTimeLimitSelection() {
        // Puts back the limit saved when the picker opened.
        limitHours = shownHours;
        limitMinutes = shownMinutes;
    }

    /**
     * Static so that the dialog listeners can call it with any owner. Block confirms through
     * DialogPositiveListener, and Cancel goes through DialogCancelListener.
     */
    public static void showConfirmation(BlockListFragment owner) {
        BaseWarningDialog dialog = new BaseWarningDialog(owner, R.string.block_device_confirmation);
        dialog.setPositiveButton(R.string.block, new DialogPositiveListener(owner, dialog));
        dialog.setNegativeButton(R.string.cancel, new DialogCancelListener(owner, dialog));
        dialog.show();
    }

    /** A confirmed device block is sent at once. */
    public void setConfirmed(boolean confirmed) {
        // A false value leaves needsConfirmation true and sends nothing.
        needsConfirmation = !confirmed;
        if (confirmed) {
            hasChanges = true;
            submitChanges(this);
        }
    }

    /** Stores the rules here and queues them for the backend. */
    public static void submitChanges(BlockListFragment owner) {
        // The derived flags are recomputed from the working state first, so the stored values and
        // the redrawn mode agree.
        owner.scheduleEnabled = !owner.enabledScheduleIds.isEmpty();
        owner.blockingEnabled = owner.blockAlways || owner.timeLimitEnabled || owner.scheduleEnabled;
        // For example, 1 h 30 min gives 3600 + 1800 = 5400 seconds. When the limit is off, 0 is
        // stored whatever the hours and minutes hold.
        int limitSeconds = owner.timeLimitEnabled ? owner.limitHours * 3600 + owner.limitMinutes * 60 : 0;
        JSONArray range = new JSONArray();
        try {
            // Each id becomes an object; ids "4" and "7" give
            // [{"blockScheduleId":"4"},{"blockScheduleId":"7"}].
            for (String id : owner.enabledScheduleIds) range.put(new JSONObject().put("blockScheduleId", id));
            JSONObject rules = new JSONObject().put("blocked", owner.blockAlways);
            // Apps use the keys blockedLimitHours and blockedRange. Otherwise the loaded device is
            // updated with blockedLimitHour and blockedData. Both the local record and the queued
            // rules carry the same values.
            if (owner.blockType == 1 && owner.application != null) {
                owner.application.blocked = owner.blockAlways;
                owner.application.blockedLimitHours = limitSeconds;
                owner.application.blockedRange = range.toString();
                LocalDatabase.updateApplication(owner.context, owner.application);
                SyncManager.updateBlockRules(owner.context, "applications", owner.application.id,
                        rules.put("blockedLimitHours", limitSeconds).put("blockedRange", range.toString()));
            } else if (owner.device != null) {
                owner.device.blocked = owner.blockAlways;
                owner.device.blockedLimitHour = limitSeconds;
                owner.device.blockedData = range.toString();
                LocalDatabase.updateDevice(owner.context, owner.device);
                SyncManager.updateBlockRules(owner.context, "devices", owner.device.id,
                        rules.put("blockedLimitHour", limitSeconds).put("blockedData", range.toString()));
            }
        } catch (JSONException e) {
            // A JSON error is only printed; the reset below still runs.
            e.printStackTrace();
        }
        // After submitting, nothing counts as unsaved, the changed ids are cleared and the mode
        // text is redrawn.
        owner.hasChanges = false;
        owner.changedScheduleIds.clear();
        owner.showMode();
    }

    public void unblockApp() {
        // Clears all three kinds of rule, for an app or a device alike, and submits at once
        // without a confirmation step.
        blockAlways = false;
        timeLimitEnabled = false;
        resetTimeLimitSelection();
        enabledScheduleIds.clear();
        hasChanges = true;
        submitChanges(this);
    }

    /** Opens the schedule editor for a new schedule. */
    public void handleManualEntry() {
        ((app.schedule.ui.ScheduleEditListener) context).onManualCreate();
    }

    /**
     * The context must implement SubAdminListener.
     */
    public void close() {
        ((SubAdminListener) context).goBack();
    }

    public BlockType getBlockType() {
        // Type 1 maps to APPLICATION, and any other value maps to DEVICE.
        return blockType == 1 ? BlockType.APPLICATION : BlockType.DEVICE;
    }

    public boolean hasUnsavedChanges() {
        return hasChanges;
    }

    @Override
    public String getScreenName() {
        return "BlockListFragment";
    }
}
