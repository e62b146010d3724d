package app.schedule.ui;

import com.sollator.fragment.block.BlockListFragment;
import android.view.View;

/**
 * Click listener for the manual entry button
 *
 */
public class ManualEntryClickListener implements View.OnClickListener {

    // Host screen
    public final BlockListFragment owner;

    /**
     * Create button click listener instance
     *
     * @param activity Schedule edit host
     */
    public ManualEntryClickListener(BlockListFragment activity) {
        owner = activity;
    }

    /**
     * hasChanges is set first, so handleManualEntry already sees the editor as changed.
     */
    @Override
    public void onClick(View v) {
        // Mark the change
        owner.hasChanges = true;
        // Handle manual entry
        owner.handleManualEntry();
    }
}
