package app.schedule.ui;

import app.picker.TimePickerDialog.TimePickerDialogListener;

/**
 * Time picker listener bound to the schedule editor
 *
 */
public class FragmentRef implements TimePickerDialogListener {

    // Host screen
    public final ScheduleEditActivity owner;

    /**
     * Holds the schedule editor that this time picker listener is bound to.
     */
    public FragmentRef(ScheduleEditActivity activity) {
        owner = activity;
    }
}
