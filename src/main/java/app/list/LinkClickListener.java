package app.list;

import android.view.View;

import com.sollator.fragment.block.BlockListFragment;

public class LinkClickListener implements View.OnClickListener {

    public final ScheduleChoiceAdapter adapter;

    public LinkClickListener(ScheduleChoiceAdapter adapter) {
        this.adapter = adapter;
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
