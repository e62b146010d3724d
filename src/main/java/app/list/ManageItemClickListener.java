package app.list;

import android.view.View;

import com.sollator.fragment.block.BlockListFragment;

/**
 * Forwards a row tap to the schedule controller's add action; the position argument is not stored.
 */
public class ManageItemClickListener implements View.OnClickListener {
    public final ScheduleListAdapter2 adapter;

    public ManageItemClickListener(ScheduleListAdapter2 scheduleListAdapter2, int position) {
        this.adapter = scheduleListAdapter2;
    }

    /**
     * Needs the adapter callback to be a BlockListFragment, or the cast throws
     * ClassCastException.
     */
    @Override
    public void onClick(View v) {
        ((BlockListFragment)adapter.callback).scheduleController.onAddClick();
    }
}
