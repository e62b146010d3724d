/*
 * Applies the time chosen in the dialog's picker as the owning fragment's time limit and switches
 * the fragment into time-limit mode.
 */
package app.picker;

import android.view.View;

import app.location.AppUtils;
import app.schedule.ui.FragmentRef;
import com.sollator.fragment.block.BlockListFragment;

public class SetClickListener implements View.OnClickListener {
    public final TimePickerDialog dialog;

    public SetClickListener(TimePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        FragmentRef fr= (FragmentRef) this.dialog.listener;
        int hourSelected = this.dialog.picker.getHourSelected( );
        int minuteSelected = this.dialog.picker.getMinutesSelected( );
        BlockListFragment owner = fr.owner;
        owner.limitHours = hourSelected;
        owner.limitMinutes = minuteSelected;
        owner.timeLimitEnabled=true;
        owner.blockingEnabled = true;
        // A time limit and always-block are kept exclusive: setting a limit turns blockAlways off.
        owner.blockAlways = false;
        owner .  showTimeLimitMode();
        // A zero selection (0 h 0 min) resets the label instead of formatting it; for example, 1 h
        // 30 min shows formatBlockTimeLimit(context, 1, 30).
        if (hourSelected > 0 || minuteSelected > 0) {
           owner. timeLimitLabel.setText( AppUtils.formatBlockTimeLimit ( owner.getContext ( ) , hourSelected , minuteSelected) );
        } else {
            owner. resetTimeLimitLabel();
        }
        this.dialog.dismiss();
    }
}
