package app.list;

import android.view.View;

import com.sollator.fragment.block.BlockListFragment;

/**
 * Forwards a row tap to the schedule controller's add action; the position argument is not stored.
 */
public class ManageItemClickListener implements View.OnClickListener {
    public final ScheduleChoiceAdapter adapter;

    public ManageItemClickListener(ScheduleChoiceAdapter adapter, int position) {
        this.adapter = adapter;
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
