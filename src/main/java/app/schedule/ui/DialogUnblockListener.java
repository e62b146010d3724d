package app.schedule.ui;

import com.sollator.fragment.block.BlockListFragment;
import android.view.View;

import app.analytics.Analytics;
import app.device.SyncManager;
import app.picker.BaseWarningDialog;
import app.picker.BaseWarningDialog.DefaultDismissListener;

/**
 * Dialog listener that confirms an unblock action.
 *
 */
public class DialogUnblockListener extends DefaultDismissListener {

    // Host screen
    public final BlockListFragment owner;

    /**
     * Create unblock dialog listener instance for schedule edit.
     *
     * @param dialog Dialog object to dismiss
     */
    public DialogUnblockListener(BlockListFragment activity, BaseWarningDialog dialog) {
        dialog.super();
        owner = activity;
    }

    /**
     * The dialog is dismissed before acting. Block type 1 unblocks the app. Any other type queues
     * a device scan, which is skipped when no device is set. The editor closes in every case.
     */
    @Override
    public void onClick(View visibilityCheckedView) {
        // Close dialog
        super.onClick(visibilityCheckedView);
        // Accept unblock action for application
        if (owner.blockType == 1) {
            // Tracking
            Analytics.trackEvent("Unblock App");
            // Unblock the application
            owner.unblockApp();
        }
        // Accept unblock action for device
        else {
            // Tracking
            Analytics.trackEvent("Unblock Device");
            // Queue device request
            if (owner.device != null) SyncManager.queueDeviceScan(owner.getContext(), owner.device);
        }
        // Close the editor
        owner.close();
    }
}
