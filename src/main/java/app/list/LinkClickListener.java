package app.list;

import android.view.View;

import com.sollator.fragment.block.BlockListFragment;

public class LinkClickListener implements View.OnClickListener {

    public final ScheduleListAdapter2 adapter;

    public LinkClickListener(ScheduleListAdapter2 scheduleListAdapter2) {
        this.adapter = scheduleListAdapter2;
    }

    /**
     * Needs the adapter callback to be a BlockListFragment; a tap calls the controller's
     * onManageClick.
     */
    @Override
    public void onClick(View v) {
        ((BlockListFragment)adapter.callback).scheduleController.onManageClick();
    }
}
