package app.schedule.ui;

import com.sollator.fragment.block.BlockListFragment;
import app.picker.TimePickerDialog.TimePickerDialogListener;

/**
 * Time picker listener bound to the schedule editor
 *
 */
public class FragmentRef implements TimePickerDialogListener {

    // Host screen
    public final BlockListFragment owner;

    /**
     * Holds the schedule editor that this time picker listener is bound to.
     */
    public FragmentRef(BlockListFragment activity) {
        owner = activity;
    }
}
