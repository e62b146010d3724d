package app.list;

import android.view.View;

import app.schedule.ui.ScheduleEditActivity;

/**
 * Forwards a row tap to the schedule controller's add action; the position argument is not stored.
 */
public class ManageItemClickListener implements View.OnClickListener {
    public final ScheduleListAdapter2 adapter;

    public ManageItemClickListener(ScheduleListAdapter2 scheduleListAdapter2, int position) {
        this.adapter = scheduleListAdapter2;
    }

    /**
     * Needs the adapter callback to be a ScheduleEditActivity, or the cast throws
     * ClassCastException.
     */
    @Override
    public void onClick(View v) {
        ((ScheduleEditActivity)adapter.callback).scheduleController.onAddClick();
    }
}
