/*
 * Handles the time-limit dialog's disable button by clearing the time limit on the owning block
 * list fragment and choosing which mode to show in its place.
 */
package app.picker;

import android.view.View;

import app.schedule.ui.FragmentRef;
import com.sollator.fragment.block.BlockListFragment;

public class DisableClickListener implements View.OnClickListener {
    public final TimePickerDialog dialog;

    public DisableClickListener(TimePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog's listener must be a FragmentRef; otherwise this cast throws
        // ClassCastException.
        FragmentRef fr= (FragmentRef) this.dialog.listener;
        BlockListFragment owner = fr.owner;
        owner.limitHours = 0;
        owner.limitMinutes = 0;
        owner.resetTimeLimitSelection();
        owner.timeLimitEnabled =  false;
        // Always-block keeps blocking on. Otherwise blocking turns off only when no schedule is
        // enabled; with a schedule, the blocking flags are left unchanged.
        if (owner.blockAlways) {
            owner.blockingEnabled = true;
            owner.blockAlways = true;
            owner.showBlockAlwaysMode();
        }
        else {
            if (!owner.scheduleEnabled) {
                owner.blockingEnabled = false;
                owner.blockAlways = false;
                owner.showUnblockedMode();
            }
        }
        owner. resetTimeLimitLabel();
        this.dialog.dismiss();
    }
}
