/*
 * Handles cancel in the time-limit dialog: with a time limit on, the owner's previous selection is
 * restored, otherwise the selection is reset. Both paths close the dialog.
 */
package app.picker;

import android.view.View;

import app.schedule.ui.FragmentRef;
import com.sollator.fragment.block.BlockListFragment;

public class ToggleClickListener implements View.OnClickListener {
    public final TimePickerDialog dialog;

    public ToggleClickListener(TimePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        BlockListFragment owner = ((FragmentRef) this.dialog.listener) . owner;
        if (owner . timeLimitEnabled) {
            owner . restoreTimeLimitSelection() ;
        } else {
            owner . resetTimeLimitSelection();
        }
        this.dialog.dismiss();
    }
}
