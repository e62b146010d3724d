/*
 * Shows a block schedule's name, its start and end on two 24-hour TimePickers, and seven day
 * checkboxes starting with Monday. It saves the schedule with a BlockScheduleTask run on a
 * BackgroundTask. onCreateView picks either the stored schedule or a preset as initial. current()
 * reads the screen back into a new record; hasUnsavedChanges compares that record with initial,
 * and save sends it. Times are milliseconds from midnight, and the task reports back through
 * onScheduleSaved or onBlockScheduleFailed.
 */
package com.sollator.fragment.block;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sollator.family.R;
import com.sollator.fragment.SubAdminListener;

import java.util.concurrent.TimeUnit;

import app.data.BlockScheduleRecord;
import app.database.LocalDatabase;
import app.family.ui.BaseFragment;
import app.location.BackgroundTask;
import app.schedule.ui.BlockScheduleTask;

/**
 * Creates or edits a block schedule (schedule_id) (SubAdminActivity screen 10). A preset id, or an
 * id with no stored schedule, is one of AddScheduleFragment's presets (1 bed time, 2 dinner, 3
 * school), whose values it starts from.
 */
public class EditBlockScheduleFragment extends BaseFragment implements BlockScheduleTask.OnBlockScheduleProcessedListener {
    public Context context;
    /** The stored schedule being edited, null for a new one. */
    public BlockScheduleRecord schedule;
    /** The values the screen opened with. */
    public BlockScheduleRecord initial;
    public EditText nameInput;
    public TimePicker fromPicker;
    public TimePicker toPicker;
    public CheckBox[] dayBoxes;
    public TextView statusText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_block_schedule, container, false);
        long id = getArguments() == null ? 0 : getArguments().getLong("schedule_id");
        for (BlockScheduleRecord item : LocalDatabase.getBlockSchedules(context)) {
            // If several stored schedules match, the last one wins. With the "preset" flag set,
            // schedule stays null even when a stored record has this id, so the screen starts from
            // the preset and saves as new.
            if (item.id == id && !getArguments().getBoolean("preset")) schedule = item;
        }
        // For example, id 1 with no stored schedule starts as bed time, from 21:00 to 07:00 on
        // every day.
        initial = schedule != null ? schedule : preset(id);
        nameInput = (EditText) view.findViewById(R.id.edit_schedule_name_et);
        fromPicker = (TimePicker) view.findViewById(R.id.edit_schedule_from_tp);
        toPicker = (TimePicker) view.findViewById(R.id.edit_schedule_to_tp);
        statusText = (TextView) view.findViewById(R.id.edit_schedule_status_tv);
        int[] dayIds = {R.id.edit_schedule_monday_cb, R.id.edit_schedule_tuesday_cb, R.id.edit_schedule_wednesday_cb,
                R.id.edit_schedule_thursday_cb, R.id.edit_schedule_friday_cb, R.id.edit_schedule_saturday_cb, R.id.edit_schedule_sunday_cb};
        dayBoxes = new CheckBox[7];
        // The order of dayIds must match days() and current(): index 0 is Monday and index 6 is
        // Sunday. Changing one order means changing all three.
        for (int i = 0; i < 7; i++) dayBoxes[i] = (CheckBox) view.findViewById(dayIds[i]);
        nameInput.setText(initial.name);
        setTime(fromPicker, initial.fromTime);
        setTime(toPicker, initial.toTime);
        boolean[] days = days(initial);
        for (int i = 0; i < 7; i++) dayBoxes[i].setChecked(days[i]);
        view.findViewById(R.id.edit_schedule_save_b).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return view;
    }

    public BlockScheduleRecord preset(long id) {
        BlockScheduleRecord item = new BlockScheduleRecord();
        item.name = "";
        // The default end is 23 × 60 + 59 = 1439 minutes, which is 86,340,000 ms. Ids other than 1
        // to 3 keep this end, an empty name and all days checked.
        item.toTime = TimeUnit.MINUTES.toMillis(23 * 60 + 59);
        item.monday = item.tuesday = item.wednesday = item.thursday = item.friday = item.saturday = item.sunday = true;
        if (id == 1) {
            item.name = getString(R.string.bed_time);
            item.fromTime = TimeUnit.HOURS.toMillis(21);
            // This preset ends before it starts (21:00 to 07:00), so it spans midnight.
            item.toTime = TimeUnit.HOURS.toMillis(7);
        } else if (id == 2) {
            item.name = getString(R.string.dinner_time);
            item.fromTime = TimeUnit.HOURS.toMillis(20);
            item.toTime = TimeUnit.HOURS.toMillis(21);
        } else if (id == 3) {
            item.name = getString(R.string.college);
            item.fromTime = TimeUnit.HOURS.toMillis(8);
            item.toTime = TimeUnit.HOURS.toMillis(14);
            // This preset keeps only the weekdays.
            item.saturday = item.sunday = false;
        }
        return item;
    }

    private static void setTime(TimePicker picker, long millisOfDay) {
        picker.setIs24HourView(true);
        // For example, 75,600,000 ms gives hour 21, and the minute is the total minutes modulo 60,
        // here 0.
        picker.setHour((int) TimeUnit.MILLISECONDS.toHours(millisOfDay));
        picker.setMinute((int) (TimeUnit.MILLISECONDS.toMinutes(millisOfDay) % 60));
    }

    private static long time(TimePicker picker) {
        // The inverse of setTime. The 60L keeps the arithmetic in long; for example, 8:30 gives
        // 510 minutes, which is 30,600,000 ms.
        return TimeUnit.MINUTES.toMillis(picker.getHour() * 60L + picker.getMinute());
    }

    private static boolean[] days(BlockScheduleRecord item) {
        return new boolean[]{item.monday, item.tuesday, item.wednesday, item.thursday, item.friday, item.saturday, item.sunday};
    }

    /** The schedule as the screen shows it now. */
    public BlockScheduleRecord current() {
        BlockScheduleRecord item = new BlockScheduleRecord();
        // The id is 0 for a new schedule; otherwise it is the stored schedule's id.
        item.id = schedule == null ? 0 : schedule.id;
        item.name = nameInput.getText().toString().trim();
        item.fromTime = time(fromPicker);
        item.toTime = time(toPicker);
        item.monday = dayBoxes[0].isChecked();
        item.tuesday = dayBoxes[1].isChecked();
        item.wednesday = dayBoxes[2].isChecked();
        item.thursday = dayBoxes[3].isChecked();
        item.friday = dayBoxes[4].isChecked();
        item.saturday = dayBoxes[5].isChecked();
        item.sunday = dayBoxes[6].isChecked();
        return item;
    }

    public boolean hasUnsavedChanges() {
        BlockScheduleRecord now = current();
        // Compares the name, both times and all seven days; the id is not compared.
        return !now.name.equals(initial.name) || now.fromTime != initial.fromTime || now.toTime != initial.toTime
                || !java.util.Arrays.equals(days(now), days(initial));
    }

    public void save() {
        BlockScheduleRecord request = current();
        // A name that is empty after trimming stops the save with a message, and nothing is sent.
        if (request.name.isEmpty()) {
            statusText.setText(R.string.schedule_name_required);
            return;
        }
        // The task gets 1 when there is no stored schedule and 2 when there is one, with this
        // fragment as its listener.
        new BackgroundTask().execute(new BlockScheduleTask(context, request, this, schedule == null ? 1 : 2));
    }

    @Override
    public void onScheduleSaved(Long itemId) {
        // initial is reset to the saved values before goBack runs, so hasUnsavedChanges returns
        // false from then on.
        initial = current();
        ((SubAdminListener) context).goBack();
    }

    @Override
    public void onBlockScheduleFailed(int resultCode) {
        // The task's result code is shown inside the failure message, and the screen stays open.
        statusText.setText(getString(R.string.schedule_save_failed, resultCode));
    }

    @Override
    public String getScreenName() {
        return "EditBlockScheduleFragment";
    }
}
