package app.schedule.ui;

import com.sollator.fragment.block.BlockListFragment;
import android.view.View;

/**
 * Click listener that confirms or submits schedule changes
 *
 */
public class BlockToggleClickListener implements View.OnClickListener {

    // Host screen
    public final BlockListFragment owner;

    /**
     * Create listener instance
     *
     * @param activity Schedule edit host
     */
    public BlockToggleClickListener(BlockListFragment activity) {
        owner = activity;
    }

    /**
     * Block type 2 with needsConfirmation shows the dialog and leaves hasChanges untouched. In
     * every other case hasChanges is set before submitChanges runs.
     */
    @Override
    public void onClick(View v) {
        // Block type 2 asks for confirmation when required
        if (owner.blockType == 2 && owner.needsConfirmation) {
            BlockListFragment.showConfirmation(owner);
        }
        // Otherwise apply the change directly
        else {
            // Mark the change
            owner.hasChanges = true;
            // Submit the change
            BlockListFragment.submitChanges(owner);
        }
    }
}
